/*
 * Holds one filter for a form list: a form field, the list definition its options come from, and
 * the ids currently chosen for it. The filter dialogue edits the ids list in place through getIds,
 * and match checks whether a data object's value for the field is one of those ids.
 */
package com.renveto.droplet.ui;

import com.renveto.droplet.formsmodel.FormDataObject;
import com.renveto.droplet.formsmodel.FormField;
import com.renveto.droplet.formsmodel.ListDefinition;

import java.util.ArrayList;

public class FilterDefinition {

    public FilterDefinition(FormField field, ListDefinition listDefinition) {
        this.field = field;
        this.listDefinition = listDefinition;
        ids = new ArrayList<String>();
    }

    /**
     * Gives the copy its own ids list, so adding or removing ids on the copy leaves the source's
     * list unchanged; the field and list definition objects stay shared.
     */
    public FilterDefinition(FilterDefinition filterDefinition) {
        this.field = filterDefinition.field;
        this.listDefinition = filterDefinition.listDefinition;
        this.ids = new ArrayList<String>();
        this.ids.addAll(filterDefinition.ids);
    }

    public void addFormId(String id) {
        ids.add(id);
    }

    public void removeFormId(String id) {
        ids.remove(id);
    }

    public FormField getField() {
        return field;
    }

    public void setField(FormField field) {
        this.field = field;
    }

    public ListDefinition getListDefinition() {
        return listDefinition;
    }

    public void setListDefinition(ListDefinition listDefinition) {
        this.listDefinition = listDefinition;
    }

    /**
     * Returns the live list, not a copy, so callers that clear or add to it change this filter.
     */
    public ArrayList<String> getIds() {
        return ids;
    }

    public boolean match(FormDataObject object) {
        // String.valueOf turns a missing (null) field value into the text "null", so that case is
        // caught by the check below along with an empty string; all three map to the id the
        // dialogue gives its "(None)" option.
        String value = String.valueOf(object.get(field.getName()));
        if (value == null || value.equals("") || value.equals("null")) {
            value = "00000000-0000-0000-0000-000000000000";
        }
        // An empty filter matches everything
        boolean returnValue = false;
        boolean doFilter = true;
        if (ids == null || ids.size() == 0) {
            doFilter = false;
            returnValue = true;
        }

        if (!doFilter || value == null) {
            return returnValue;
        }
        // The comparison ignores case, so ids ["AB12"] match a value of "ab12".
        for (String id : ids) {
            if (id.equalsIgnoreCase(value)) {
                return true;
            }
        }
        return returnValue;
    }

    private FormField field;
    private ArrayList<String> ids;
    private ListDefinition listDefinition;
}
