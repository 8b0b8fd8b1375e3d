package com.renveto.droplet.formsmodel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A titled group of fields within a form definition, built from the XML element's attributes.
 */
public class FormSection {
  private String label;
  private ArrayList<FormField> fields;

  public FormSection(HashMap<String, Object> attributes) {
    label = (String) attributes.get("label");
    fields = new ArrayList<FormField>();
  }

  public void addField(FormField field) {
    fields.add(field);
  }

  public ArrayList<FormField> getFields() {
    return fields;
  }

  public String getLabel() {
    return label;
  }
}
