/*
 * Holds one form's schema, built up by the XML reader: its name, its fields grouped into sections,
 * and its lists of child records. Fields are kept both in the section that was current when they
 * were added and in one flat list. get resolves a name to a field or list and caches the hits.
 * newDataObject creates a fresh record of this form type, filled with typed default values and
 * expanded placeholders.
 */
package com.renveto.droplet.formsmodel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class FormDefinition {
  private String name;
  /**
   * The last section added; new fields go into it.
   */
  private FormSection currentSection = null;
  private ArrayList<FormField> fields;
  private ArrayList<FormList> lists;
  private ArrayList<FormSection> sections;
  private HashMap<String, FormField> fieldIndex;
  private HashMap<String, FormList> listIndex;

  public FormDefinition() {
    fields = new ArrayList<FormField>();
    lists = new ArrayList<FormList>();
    setSections(new ArrayList<FormSection>());
    fieldIndex = new HashMap<String, FormField>();
    listIndex = new HashMap<String, FormList>();
  }

  public FormDefinition(HashMap<String, Object> attributes) {
    this();
    name = (String) attributes.get("name");
  }

  public void addSection(FormSection section) {
    getSections().add(section);
    currentSection = section;
  }

  public void addField(FormField field) {
    // A field declared before any section gets an implicit section named "section" with an empty
    // label, created once and reused by later fields.
    if (currentSection == null) {
      HashMap<String, Object> attributes = new HashMap<String, Object>();
      attributes.put("name", "section");
      attributes.put("label", "");
      FormSection section = new FormSection(attributes);
      addSection(section);
    }
    currentSection.addField(field);
    fields.add(field);
  }

  public void addList(FormList list) {
    lists.add(list);
  }

  public String getName() {
    return name;
  }

  public ArrayList<FormField> getFields() {
    return fields;
  }

  public ArrayList<FormList> getLists() {
    return lists;
  }

  /**
   * Fields are checked before lists. On a cache miss the scan runs to the end, so with duplicate
   * names the last match is cached and returned, and an unknown name yields null.
   */
  public Object get(String fieldName) {
    Object obj = fieldIndex.get(fieldName);
    if (obj == null)
      obj = listIndex.get(fieldName);

    if (obj == null) {
      for (FormField f : fields) {
        if (f.getName().equals(fieldName)) {
          fieldIndex.put(fieldName, f);
          obj = f;
        }
      }
    }
    if (obj == null) {
      for (FormList l : lists) {
        if (l.getName().equals(fieldName)) {
          listIndex.put(fieldName, l);
          obj = l;
        }
      }
    }
    return obj;
  }

  public ArrayList<FormSection> getSections() {
    return sections;
  }

  public void setSections(ArrayList<FormSection> sections) {
    this.sections = sections;
  }

  public FormDataObject newDataObject() {
    FormDataObject obj = new FormDataObject();
    obj.setFormType(name);
    HashMap<String, String> subsets = new HashMap<String, String>();

    // Seconds since the epoch, so $tsCreated expands to a whole-second timestamp.
    long tsNow = Calendar.getInstance().getTimeInMillis() / 1000;
    subsets.put("$tsCreated", String.format(Locale.getDefault(), "%d", tsNow));
    subsets.put("$recordId", obj.getRecordId().toString());
    // $recordHandle is the first 8 characters of the record id string, which are the hex digits
    // before the UUID's first hyphen.
    subsets.put("$recordHandle", obj.getRecordId().toString().substring(0, 8));

    // String defaults may contain the placeholders above
    for (FormField f : fields) {
      Object dv = f.getDefaultValue();
      // Fields without a default are skipped, so their names are absent from the new record.
      if (f.getDefaultValue() == null)
        continue;
      // Only strings are expanded; int, double and date defaults converted by FormField are stored
      // as they are.
      if (dv instanceof String) {
        String s = (String) dv;
        for (String key : subsets.keySet())
          s = s.replace(key, subsets.get(key));
        dv = s;
      }
      obj.put(f.getName(), dv);
    }
    return obj;
  }
}
