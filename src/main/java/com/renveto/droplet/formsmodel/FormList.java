/*
 * Describes a list of child records on a form, read from XML attributes. It caches the rows of its
 * last fetch so a row can be found by record id. Each fetched row is a list of values with the
 * sort key at COL_SORT and the record id at COL_ID.
 */
package com.renveto.droplet.formsmodel;

import java.util.ArrayList;
import java.util.HashMap;

public class FormList {

  public static final int COL_SORT = 0;
  public static final int COL_ID = 1;

  private String listDef;
  private String parent;
  private String filter;
  private String label;
  private String name;
  private ArrayList<ArrayList<Object>> lastFetch;

  public FormList() {
    lastFetch = null;
  }

  public FormList(HashMap<String, Object> attributes) {
    name = (String) attributes.get("name");
    listDef = (String) attributes.get("listDef");
    parent = (String) attributes.get("parent");
    filter = (String) attributes.get("filter");
    label = (String) attributes.get("label");
    lastFetch = null;

    // A list without a name is called "unknown", and a missing label falls back to that name.
    if (name == null)
      name = "unknown";

    if (label == null)
      label = name;

  }

  /**
   * Scans every row without stopping, so the last row whose id equals recordId wins, and a null
   * recordId matches rows with a null id. Returns null when nothing was fetched or no row matches.
   * The result is a copy of the row from index 2 up to but excluding its last two values. For
   * example, a six-value row gives values 2 and 3, and a four-value row gives an empty list.
   */
  public ArrayList<Object> get(String recordId) {
    ArrayList<Object> result = null;
    if (lastFetch != null)
      for (ArrayList<Object> row : lastFetch) {
        String rowId = (String) row.get(COL_ID);
        if (rowId == null ? recordId == null : rowId.equals(recordId)) {
          result = new ArrayList<Object>(row.subList(2, row.size()-2));
        }
      }
    return result;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getListDef() {
    return listDef;
  }

  public void setListDef(String listDef) {
    this.listDef = listDef;
  }

  public String getParent() {
    return parent;
  }

  public void setParent(String parent) {
    this.parent = parent;
  }

  public String getFilter() {
    return filter;
  }

  public void setFilter(String filter) {
    this.filter = filter;
  }

  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public ArrayList<ArrayList<Object>> getLastFetch() {
    return lastFetch;
  }

  public void setLastFetch(ArrayList<ArrayList<Object>> lastFetch) {
    this.lastFetch = lastFetch;
  }

}
