package com.renveto.droplet.app;

import java.util.HashMap;

/**
 * Used by AppTab to filter or shape the data to be shown by the view
 */
public class AppDataBinding {
    private String label;
    private String dataSource;
    private String groupBy;
    private boolean flattenTable;
    private String filter;

    /**
     * Missing keys leave label, dataSource, groupBy and filter null. flattenTable is true only
     * when the value's text is exactly "true", so "TRUE" or "yes" gives false.
     */
    public AppDataBinding(HashMap<String, Object> dataBindingDef){
        setLabel(optString(dataBindingDef, "label"));
        setDataSource(optString(dataBindingDef, "dataSource"));
        setGroupBy(optString(dataBindingDef, "groupBy"));
        this.setFlattenTable(optString(dataBindingDef, "flattenTable", "false").equals("true"));
        setFilter(optString(dataBindingDef, "filter"));
    }

    /**
     * Helper function to get the value for a key in a hashmap if it exists, otherwise return defaultValue
     * @param dataBindingDef a hashmap of data binding definitions
     * @param key the key to retrieve
     * @param defaultValue value to use if key is not in hashmap
     * @return value for key in dataBindingDef. Default value if key not in hashmap
     */
    private String optString(HashMap<String, Object> dataBindingDef, String key, String defaultValue) {
        // The default applies only when the key is absent; a present value is returned as is, even
        // an empty one.
        String returnStr = optString(dataBindingDef, key);
        if(returnStr != null){
            return returnStr;
        } else {
            return defaultValue;
        }
    }

    /**
     * Helper function to get the value for a key in a hashmap
     * @param dataBindingDef a hashmap of data binding definitions
     * @param key the key to retrieve
     * @return value for key in dataBindingDef. null if key not in hashmap
     */
    private String optString(HashMap<String, Object> dataBindingDef, String key) {
        String returnStr = null;
        if(dataBindingDef.containsKey(key)){
            // Values of any type are accepted and turned into text with toString, so a Boolean
            // true becomes "true" and the number 5 becomes "5".
            returnStr = dataBindingDef.get(key).toString();
        }
        return returnStr;
    }

    /**
     * Check whether the tables in the dataset should be flattened, where nested tables are shown in place instead of being connected via subviews
     * @return true if the tables should be flattened
     */
    public boolean flattenTable() {
        return flattenTable;
    }

    public void setFlattenTable(boolean flattenTable) {
        this.flattenTable = flattenTable;
    }

    public String getGroupBy() {
        return groupBy;
    }

    public void setGroupBy(String groupBy) {
        this.groupBy = groupBy;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }
}
