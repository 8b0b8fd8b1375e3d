/*
 * Turns the records of a form data collection into a report table made of header columns and rows
 * of cells. The constructor reads a title that defaults to the label, a comma-separated column
 * list, and a report type that defaults to "table". generateTable follows the binding's data
 * source path from the base form to a target form definition. It keeps each active record of that
 * form type as a row and adds a header for each listed column the target form defines. Each cell
 * is formatted by its field's data type, and reference fields are resolved to display text through
 * the referenced list's columns.
 */
package com.renveto.droplet.app;

import com.renveto.droplet.formsmodel.FormCollection;
import com.renveto.droplet.formsmodel.FormDataCollection;
import com.renveto.droplet.formsmodel.FormDataObject;
import com.renveto.droplet.formsmodel.FormDefinition;
import com.renveto.droplet.formsmodel.FormField;
import com.renveto.droplet.formsmodel.FormList;
import com.renveto.droplet.formsmodel.ListDefinition;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Locale;

/**
 * Data binding that turns form data into a table for reports
 */
public class ReportDataBinding extends AppDataBinding {
    private String reportTitle;
    private String reportType;
    /**
     * Names come from splitting on commas with no trimming, so "name, size" gives "name" and "
     * size", and the second matches only a field whose name starts with a space.
     */
    private String[] columns;
    /**
     * Set by generateTable and read by extractLookupValues, so reference cells resolve only during
     * or after generateTable.
     */
    private FormDataCollection dataCollection;

    public String getReportTitle() {
        return reportTitle;
    }

    public void setReportTitle(String reportTitle) {
        this.reportTitle = reportTitle;
    }

    public String getReportType() {
        return reportType;
    }

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    public ReportDataBinding(HashMap<String, Object> dataBindingDef){
        super(dataBindingDef);
        // A "title" or "reportType" value that is not a String makes these casts throw
        // ClassCastException.
        setReportTitle(dataBindingDef.containsKey("title")? (String) dataBindingDef.get("title") : getLabel());
        columns = (dataBindingDef.containsKey("columns") ? (String) dataBindingDef.get("columns") : "").split(",");
        setReportType(dataBindingDef.containsKey("reportType") ? (String) dataBindingDef.get("reportType") : "table");
    }

    /**
     * Gets the matching values for a key
     * @param listDefName name of the list containing the data looked up
     * @param keyString key value generated when the field was set
     * @return display value
     */
    private String extractLookupValues(String listDefName, String keyString){
        ListDefinition listDefinition = (ListDefinition) dataCollection.getFormDetails().get(listDefName);
        // A null key string is treated as empty, so the split below still yields one key and no
        // null is dereferenced.
        if(keyString == null){
            keyString = "";
        }
        String[] keys= keyString.split(",");
        ArrayList<String> valueStrings = new ArrayList<>();
        for(String key : keys){
            FormDataObject selectedItem = dataCollection.dataObjectWithId(key);
            String valuesString = "";
            if(listDefinition != null && selectedItem != null){
                // For each key, the values of the list's columns are joined with " - ", and a null
                // value counts as empty text. The separator is added only once text has built up.
                // If record a1 has columns with values "Oak" and "7", its text is "Oak - 7"; if
                // the first value is null, the text is just "7".
                for(HashMap<String, Object> columnDef : listDefinition.getColumns()){
                    Object valueObject = selectedItem.get((String) columnDef.get("name"));
                    String valueString = "";
                    if(!valuesString.equals("")){
                        valuesString += " - ";
                    }
                    if(valueObject != null){
                        valueString = valueObject.toString();
                    }
                    valuesString += valueString;
                }
            }
            // A key with no matching record or list definition still adds an empty entry, so
            // positions stay aligned with the keys.
            valueStrings.add(valuesString);
        }
        String returnVal = null;
        // Entries are joined with commas. Keys "a1,b2", where only a1 resolves to "Oak - 7", give
        // "Oak - 7,".
        for(String valueString : valueStrings){
            if(returnVal != null){
                returnVal += ",";
            } else {
                returnVal = "";
            }

            returnVal += valueString;
        }
        // Returned when every key produced empty text.
        if(returnVal == null || returnVal.isEmpty()){
            returnVal = "(None)";
        }
        return returnVal;
    }

    /**
     * The data must be a Date for "date" and "time" types and a String for references and images.
     * Dates use the default locale as year-month-day; "time" adds hours:minutes:seconds and a
     * trailing space.
     */
    private RowCell formatType(FormField formField, Object data){
        RowCell cell = new RowCell();
        String dataType = formField.getDataType();
        cell.columnName = formField.getName();
        // A switch on a String throws NullPointerException when the value is null, so every field
        // must have a data type.
        switch(dataType){
            case "reference":
                cell.recordId = (String) data;
                cell.value = extractLookupValues(formField.getListDef(), cell.recordId);
                break;
            case "attachment/image":
                cell.value = (String) data;
                break;
            case "date":
                cell.value = String.format(Locale.getDefault(), "%1$tY-%1$tm-%1$td", (Date) data);
                break;
            case "time":
                cell.value = String.format(Locale.getDefault(), "%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS ", (Date) data);
                break;
            default:
                // Any other type uses toString, and a null value stays null.
                cell.value = data != null ? data.toString() : null;
        }
        return cell;
    }

    private TableRow generateRow(FormDefinition formDef, FormDataObject data){
        TableRow row = new TableRow();
        // Cells follow the order of the configured columns and skip names the form does not
        // define. This is the same rule generateTable uses for headers, so cells line up with the
        // header columns.
        for(String column : columns){
            if(formDef.get(column) != null){
                RowCell cell = formatType(((FormField) formDef.get(column)), data.get(column));
                row.cells.add(cell);
            }
        }
        return row;
    }

    public class DataTable{
        public ArrayList<TableColumn> columns;
        public ArrayList<TableRow> rows;
        public DataTable() {
            columns  = new ArrayList<>();
            rows  = new ArrayList<>();
        }

        /**
         * There is no break, so the last column with that name wins. Returns null when nothing
         * matches.
         */
        public TableColumn getColumn(String name){
            TableColumn column = null;
            for(TableColumn col : columns){
                if(col.columnName.equals(name)) {
                    column = col;
                }
            }
            return column;
        }
    }

    public class TableColumn{
        public String label;
        public String columnName;
        public String typeName;
    }

    public class TableRow {
        public ArrayList<RowCell> cells;
        public TableRow(){
            cells = new ArrayList<>();
        }
        /**
         * Same lookup rule as getColumn: the last matching cell is returned, or null when no cell
         * has the name.
         */
        public RowCell get(String columnName){
            RowCell cell = null;
            for(RowCell cl : cells){
                if(cl.columnName.equals(columnName)){
                    cell = cl;
                }
            }
            return cell;
        }
    }

    public class RowCell {
        public String value;
        /**
         * Filled in only for reference cells. It holds the raw comma-separated record ids behind
         * the displayed text.
         */
        public String recordId = null;
        public String columnName;
    }


    /**
     * Generates a table from the data collection, following this binding's data source and columns
     * @param dataCollection data for the form, including any relationships
     */
    public DataTable generateTable(FormDataCollection dataCollection){
        DataTable table = new DataTable();
        // Must be stored before rows are built, because formatType uses it to resolve reference
        // lookups.
        this.dataCollection = dataCollection;
        FormCollection formCollection = dataCollection.getFormDetails();

        // Determine the FormDefinition for this collection
        FormDefinition currentDefinition = (FormDefinition) formCollection.get(formCollection.getBaseForm());
        String source = getDataSource();
        // Each path segment names a FormList field in the current form definition. For
        // "sites/plots", the base form's "sites" field leads to a list definition whose form data
        // names the next form, and "plots" is then looked up in that form. A null data source, or
        // a segment that is missing or not a FormList, throws here.
        String[] path = source.split("/");
        for(String link : path){
            FormList list = (FormList) currentDefinition.get(link);
            ListDefinition listDefinition = (ListDefinition) formCollection.get(list.getListDef());
            String nextForm = listDefinition.getFormData();
            currentDefinition = (FormDefinition) formCollection.get(nextForm);
        }

        // Find the selected items

        for(ListIterator<FormDataObject> iterator = dataCollection.getListIterator(); iterator.hasNext();){
            FormDataObject dataObject = iterator.next();
            boolean selected = false;
            // A record becomes a row only if its form type equals the target form's name and its
            // status is exactly "active".
            if (dataObject.getFormType().equals(currentDefinition.getName()) && dataObject.getFormStatus().equals("active")){
                selected = true;
            }
            if (selected) {
                table.rows.add(generateRow(currentDefinition, dataObject));
            }
        }

        // Headers come from the same column list and skip undefined names, so their count and
        // order match the cells of every row.
        for(String col : columns){
            FormField column = (FormField) currentDefinition.get(col);
            if(column != null){
                TableColumn tc = new TableColumn();
                tc.columnName = column.getName();
                tc.label = column.getLabel();
                tc.typeName = column.getDataType();
                table.columns.add(tc);
            }
        }
        return table;
    }
}
