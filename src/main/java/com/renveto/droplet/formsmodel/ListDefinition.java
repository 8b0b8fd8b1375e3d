/*
 * Holds the settings of one list (name, label, the form type it reads, an optional parent record
 * id, an order-by field, filter and separator strings) and an ordered list of column maps with
 * "name" and "label" keys. Settings come from an attribute map or a copy of another definition,
 * and columns are appended with addColumn. selectFromData walks a FormDataCollection and keeps
 * active records of the chosen form type, and of the parent if one is set. It turns each kept
 * record into a flat row: order-by value, record id, then a label/value pair per column. A column
 * whose field names another list definition is resolved by looking up the referenced record.
 */
package com.renveto.droplet.formsmodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

/**
 * Used to interpret the <list></list> tag from the form definition.  Primarily
 * used to convert data into 'list' arrays of objects, e.g. for displaying on a table view.
 *
 */
public class ListDefinition {
	private String name;
	private String label;
	private String formData;
	private String parent;
	private String orderBy;
	private String filter;
	private String hierarchySeperator;
	
	private ArrayList<HashMap<String, Object>> columns = null;
	
	public ListDefinition() {
		columns = new ArrayList<HashMap<String, Object>>();
	}
	
	/**
	 * Keys are lowercase ("formdata", "orderby") except "hierarchySeperator". Absent keys leave
	 * the field null, and a non-String value under any key throws ClassCastException.
	 */
	public ListDefinition(HashMap<String, Object> props) {
		this();
		
		name = (String)props.get("name");
		label = (String)props.get("label");
		formData = (String)props.get("formdata");
		parent = (String)props.get("parent");
		orderBy = (String)props.get("orderby");
		filter = (String)props.get("filter");
		hierarchySeperator = (String)props.get("hierarchySeperator");
	}
	
	public ListDefinition(ListDefinition copyDef) {
		this.name = (copyDef.name != null) ? new String(copyDef.name) : null;
		this.label = (copyDef.label != null) ? new String(copyDef.label) : null;
		this.formData = (copyDef.formData != null) ? new String(copyDef.formData) : null;
		this.parent =(copyDef.parent != null) ? new String(copyDef.parent) : null;
		this.orderBy =(copyDef.orderBy != null) ? new String(copyDef.orderBy) : null;
		this.filter = (copyDef.filter != null) ? new String(copyDef.filter) : null;
		this.hierarchySeperator = (copyDef.hierarchySeperator != null) ? new String(copyDef.hierarchySeperator) : null;
		// The ArrayList copy is shallow. Adding or removing columns on one definition leaves the
		// other alone, but the column maps themselves are shared by both.
		this.columns = new ArrayList<HashMap<String, Object>>(copyDef.columns);
	}
	
	public String getName() {
		return name;
	}

	public String getFormData() {
		return formData;
	}

	public void setFormData(String formData) {
		this.formData = formData;
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public String getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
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

	/**
	 * Array of dictionaries with "name" and "label" keys mapping column names (database information) to
	 * labels (human readable).
	 * @return the column definitions
	 */
	public ArrayList<HashMap<String, Object>> getColumns() {
		// Returns the live list, so a caller's changes alter this definition's columns.
		return columns;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Adds a column to the list
	 * @param colName Database name of the column
	 * @param colLabel Human readable text
	 */
	public void addColumn(String colName, String colLabel) {
		HashMap<String, Object> colData = new HashMap<String, Object>();
		colData.put("name",colName);
		colData.put("label",colLabel);
		columns.add(colData);
	}
	
	
	/**
	 * Selects from a given FormDataCollection
	 * @param data
	 * @return ArrayList of ArrayLists, each filled with the order-by value, the record id of the data object
	 * and then a label, value pair for each column.
	 */
	public ArrayList<ArrayList<Object>> selectFromData(FormDataCollection data) {
		UUID parentId = null;
		
		if (parent != null) {
			// parent must be a UUID string, or UUID.fromString throws IllegalArgumentException.
			parentId = UUID.fromString(parent);
		}
		
		ArrayList<ArrayList<Object>> ret = new ArrayList<ArrayList<Object>>();
		int surroundings = 2;
		// Only an initial capacity hint for each row; the list grows as columns add their label
		// and value.
		int nObjects = surroundings + columns.size();
		FormDataObject currentObject;
		Iterator<FormDataObject> collectionIterator = data.getDataCollection().iterator();
		// Looked up once by the form type name and used to resolve every column's field.
		FormDefinition formDef = (FormDefinition)data.getFormDetails().get(formData);
		
		while (collectionIterator.hasNext()) {
			currentObject = collectionIterator.next();
			Object value;
			boolean activeForm = false;
			
			// A record with no status counts as inactive and is skipped.
			if (currentObject.getFormStatus() != null) {
				activeForm = currentObject.getFormStatus().equals("active");
			}
			
			boolean sameForm = currentObject.getFormType().equals(formData);
			boolean sameParent = true;
			
			if (parentId != null) {
				// With a parent set, records that have no parent id are dropped, as are those with
				// a different one.
				sameParent = currentObject.getParentId() != null && currentObject.getParentId().equals(parentId);
			}
			
			if (!activeForm || !sameForm || !sameParent) {
				continue;
			}
			
			ArrayList<Object> curRow = new ArrayList<Object>(nObjects);
			// Row example with one column ("name", "Name") and a record whose name is "Smith" but
			// has no order-by value: ["", record id, "Name", "Smith"].
			value = currentObject.get(orderBy);
			curRow.add((value != null) ? value : "");
			curRow.add(currentObject.getRecordId().toString());
			Iterator<HashMap<String, Object>> columnIterator = columns.iterator();
			
			while (columnIterator.hasNext()) {
				HashMap<String, Object> currentColumnDef = columnIterator.next();
				String columnKey = (String)currentColumnDef.get("name");
				String columnLabel = (String)currentColumnDef.get("label");
				String lookForKey = null;
				FormField field = (FormField)formDef.get(columnKey);
				
				// A column whose name is not a field of the form falls back to the form's first
				// field, for both the value read and the list lookup. The label still comes from
				// the column.
				if (field == null && formDef.getFields().size() > 0) {
					field = formDef.getFields().get(0);
					columnKey = field.getName();
				}
				
				if (field != null) {
					if ((field.getListDef() != null)) {
						// The field names another ListDefinition in the form details. Its first
						// column gives the key to read from the record the field points to.
						ListDefinition listDefinition = (ListDefinition) data.getFormDetails().get(field.getListDef());
						if (listDefinition.columns.size() > 0) {
							lookForKey = (String) listDefinition.columns.get(0).get("name");
						}
					}
				}
								
				value = currentObject.get(columnKey);
				if (lookForKey != null) {
					//look it up
					FormDataObject nestedObject = data.dataObjectWithId((String)value);
					if (nestedObject != null) {
						value = nestedObject.get(lookForKey);
					}
				}
				
				curRow.add(columnLabel);
				// Null values become "" so every row has two entries per column.
				curRow.add((value != null) ? value : "");				
			}
			
			ret.add(curRow);			
		}
		
		return ret;
	}

	public String getHierarchySeperator() {
		return hierarchySeperator;
	}

	public void setHierarchySeperator(String hierarchySeperator) {
		this.hierarchySeperator = hierarchySeperator;
	}

	
}
