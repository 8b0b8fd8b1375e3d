/*
 * Describes one form field as read from its XML attributes: name, label, data type, default value,
 * list reference and flags. The boolean attributes are optional and default to false. The default
 * value is stored as text and converted to the data type each time it is read.
 */
package com.renveto.droplet.formsmodel;

import java.sql.Date;
import java.util.HashMap;

public class FormField {
  private String name;
  private String defaultValue;
  private String label;
  private String dataType;
  private String listDef;
  private boolean multiSelect = false;
  private boolean listAdd = false;
  private String hierarcySeperator;
  private boolean required = false;

  public FormField() {

  }

  public FormField(HashMap<String, Object> attributes) {
    name = (String) attributes.get("name");
    label = (String) attributes.get("label");
    defaultValue = (String) attributes.get("defaultValue");
    dataType = (String) attributes.get("dataType");
    listDef = (String) attributes.get("listDef");
    hierarcySeperator = (String) attributes.get("hierarcySeperator");
    // multiselect and listAdd count as set only for exactly "true", while required also accepts
    // other casings such as "TRUE".
    if (attributes.containsKey("multiselect")) {
      String s = (String) attributes.get("multiselect");
      multiSelect = s.equals("true");
    }
    if (attributes.containsKey("listAdd")) {
      String s = (String) attributes.get("listAdd");
      listAdd = s.equals("true");
    }
    if (attributes.containsKey("required")) {
      String st = (String) attributes.get("required");
      required = st.equalsIgnoreCase("true");
    }
 }

  public boolean listAdd() {
    return listAdd;
  }

  public void setListAdd(boolean listAdd) {
    this.listAdd = listAdd;
  }

  public boolean isMultiSelect() {
    return multiSelect;
  }

  public void setMultiSelect(boolean multiSelect) {
    this.multiSelect = multiSelect;
  }

  public boolean isRequired() {
    return required;
  }

  public void setRequired(boolean required) {
    this.required = required;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  // Converts the default value to the field's data type; unparsable values fall back to zero
  public Object getDefaultValue() {
    final String fd = defaultValue;
    Object dv = fd;
    // A missing data type is stored as "text" here, so getDataType returns "text" after the first
    // call. Text and unknown types return the raw string, which may be null.
    if (dataType == null) dataType = "text";
    if (dataType.equals("int")) {
      try {
        // parseInt also throws NumberFormatException for a null default, so a missing int default
        // becomes 0.
        dv = Integer.parseInt(fd);
      } catch (NumberFormatException e) {
        dv = 0;
      }
    }
    if (dataType.equals("double")) {
      try {
        dv = Double.parseDouble(fd);
      } catch (NumberFormatException | NullPointerException e) {
        dv = 0.0;
      }
    }
    if (dataType.equals("date")) {
      try {
        // Date.valueOf accepts only the year-month-day form. Anything else, including null, gives
        // new Date(0), the epoch.
        dv = Date.valueOf(fd);
      } catch (Exception e) {
        dv = new Date(0);
      }
    }
    return dv;
  }

  public void setDefaultValue(String defaultValue) {
    this.defaultValue = defaultValue;
  }

  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public String getDataType() {
    return dataType;
  }

  public void setDataType(String dataType) {
    this.dataType = dataType;
  }

  public String getListDef() {
    return listDef;
  }

  public void setListDef(String listDef) {
    this.listDef = listDef;
  }

  public String getHierarcySeperator() {
    return hierarcySeperator;
  }

  public void setHierarcySeperator(String hierarcySeperator) {
    this.hierarcySeperator = hierarcySeperator;
  }

}
