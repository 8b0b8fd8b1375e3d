package com.renveto.droplet.app;

import java.util.HashMap;

/**
 * Adds map settings to a binding. Units default to "m" and the formula to "default" when their
 * keys are absent.
 */
public class GISDataBinding extends AppDataBinding {
    private String shapeSource;
    private String joinPath;
    private String background;
    /**
     * Stays null unless all four bounds parse as numbers.
     */
    private double[] mapBounds = null;
    private String measurementUnits = "m";
    private String measurementFormula = "default";

    public GISDataBinding(HashMap<String, Object> dataBindingDef) {
        super(dataBindingDef);

        // These calls use this class's own optString copies, since the parent's are private; both
        // must treat absent keys the same way.
        setShapeSource(optString(dataBindingDef, "shapeSource"));
        setJoinPath(optString(dataBindingDef, "joinPath"));
        setBackground(optString(dataBindingDef, "background"));
        setMeasurementUnits(optString(dataBindingDef, "measurementUnits", "m"));
        setMeasurementFormula(optString(dataBindingDef, "measurementFormula", "default"));

        // Missing bounds default to "0", so a definition without bounds gives {0, 0, 0, 0}, not
        // null. One value that is not a number, e.g. left "x", discards all four and leaves
        // mapBounds null.
        try {
            Double top = Double.parseDouble(optString(dataBindingDef, "top", "0"));
            Double left = Double.parseDouble(optString(dataBindingDef, "left", "0"));
            Double bottom = Double.parseDouble(optString(dataBindingDef, "bottom", "0"));
            Double right = Double.parseDouble(optString(dataBindingDef, "right", "0"));
            // Bounds are read top, left, bottom, right but stored left, top, right, bottom. For
            // example, top 10, left 2, bottom 0, right 8 gives {2, 10, 8, 0}.
            setMapBounds(left, top, right, bottom);
        } catch (NumberFormatException e) {
            // Do nothing
        }
    }

    public String getMeasurementUnits() {
        return measurementUnits;
    }

    public void setMeasurementUnits(String measurementUnits) {
        this.measurementUnits = measurementUnits;
    }

    public String getMeasurementFormula() {
        return measurementFormula;
    }

    public void setMeasurementFormula(String measurementFormula) {
        this.measurementFormula = measurementFormula;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public double[] getMapBounds() {
        return mapBounds;
    }

    public void setMapBounds(double left, double top, double right, double bottom) {
        mapBounds = new double[] { left, top, right, bottom };
    }

    public String getShapeSource() {
        return shapeSource;
    }

    public void setShapeSource(String shapeSource) {
        this.shapeSource = shapeSource;
    }

    public String getJoinPath() {
        return joinPath;
    }

    public void setJoinPath(String joinPath) {
        this.joinPath = joinPath;
    }

    /**
     * Helper function to get the value for a key in a hashmap if it exists, otherwise return defaultValue
     *
     * @param dataBindingDef a hashmap of data binding definitions
     * @param key            the key to retrieve
     * @param defaultValue   value to use if key is not in hashmap
     * @return value for key in dataBindingDef. Default value if key not in hashmap
     */
    private String optString(HashMap<String, Object> dataBindingDef, String key, String defaultValue) {
        String returnStr = optString(dataBindingDef, key);
        if (returnStr != null) {
            return returnStr;
        } else {
            return defaultValue;
        }
    }

    /**
     * Helper function to get the value for a key in a hashmap
     *
     * @param dataBindingDef a hashmap of data binding definitions
     * @param key            the key to retrieve
     * @return value for key in dataBindingDef. null if key not in hashmap
     */
    private String optString(HashMap<String, Object> dataBindingDef, String key) {
        String returnStr = null;
        if (dataBindingDef.containsKey(key)) {
            returnStr = dataBindingDef.get(key).toString();
        }
        return returnStr;
    }
}
