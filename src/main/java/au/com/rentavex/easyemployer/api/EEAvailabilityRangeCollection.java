/*
 * Models one day as typed time ranges in seconds from midnight and lets a caller paint a new range
 * over it. overlayAvailability rebuilds the list by splitting or dropping existing ranges around
 * the new one and ends it with a zero-length custom placeholder. getBakedRanges then lazily merges
 * neighbouring ranges of the same type, skipping placeholders, and caches the result until the
 * next overlay or clearBakedRanges. Alongside sit seven labelled, coloured types in the same order
 * as the type codes in EEAvailabilityManager.
 */
package au.com.rentavex.easyemployer.api;

import android.graphics.Color;

import java.util.ArrayList;

/**
* EasyEmployer Availability Collection Class
* This class contains functionality for maintaining availability range collections
*/

public class EEAvailabilityRangeCollection {

    /**
     * Set to true by clearBakedRanges, so every applied overlay marks the collection changed; only
     * setModified sets it back.
     */
    private boolean modified;
    public boolean isModified() {
        return modified;
    }
    public void setModified(boolean modified) {
        this.modified = modified;
    }
    /**
     * EasyEmployer Employee Availability Range Class
     * This subclass represents a range of time as defined by the employee
     */
    public class EEAvailabilityRange {
        /**
         * fromTime and toTime are seconds since midnight, and toTime may exceed 86400 when a range
         * wraps past midnight; type is one of the EEAvailabilityManager codes.
         */
        public String name;
        public long fromTime;
        public long toTime;
        public int type;
        public EEAvailabilityRange(String name,long fromTime, long toTime, int type) {
            this.name = name;
            this.fromTime = fromTime;
            this.toTime = toTime;
            this.type = type;
        }
        /**
         * Used by getBakedRanges so merging never alters the entries held in ranges.
         */
        public EEAvailabilityRange(EEAvailabilityRange copy) {
            this.name = copy.name;
            this.fromTime = copy.fromTime;
            this.toTime = copy.toTime;
            this.type = copy.type;
        }
    }
    /**
     * Label, display colour and checked flag for one type code; both Unavailable entries share
     * orange and both Leave entries share purple.
     */
    public class EEAvailabilityType {
        public String name;
        public int color;
        public boolean checked;
        public EEAvailabilityType(String name, int color, boolean checked) {
            this.name = name;
            this.color = color;
            this.checked = checked;
        }
    }
    /**
     * Cache built by getBakedRanges; null means it must be rebuilt on the next call.
     */
    private ArrayList<EEAvailabilityRange> bakedRanges = null;
    private ArrayList<EEAvailabilityRange> ranges;
    private ArrayList<EEAvailabilityType> availabilityTypes = new ArrayList<>();
    public EEAvailabilityRangeCollection() {
        availabilityTypes.add(new EEAvailabilityType("Available", Color.rgb(20, 166, 8), true));
        availabilityTypes.add(new EEAvailabilityType("Available - New", Color.rgb(137, 210, 131), true));
        availabilityTypes.add(new EEAvailabilityType("Unavailable - Approved", Color.rgb(255, 128, 0), true));
        availabilityTypes.add(new EEAvailabilityType("Unavailable - Requested", Color.rgb(255, 128, 0), true));
        availabilityTypes.add(new EEAvailabilityType("Leave - Approved", Color.rgb(128, 0, 128), true));
        availabilityTypes.add(new EEAvailabilityType("Leave - Requested", Color.rgb(128, 0, 128), true));
        availabilityTypes.add(new EEAvailabilityType("Custom...", Color.rgb(255, 255, 255), true));

        // Default day: four six-hour Available blocks covering 0 to 86400 seconds, then a
        // zero-length Custom placeholder.
        ranges = new ArrayList<>();
        ranges.add(new EEAvailabilityRange("Early", 0, 6*60*60, EEAvailabilityManager.AvailabilityTypeAvailable));
        ranges.add(new EEAvailabilityRange("Morning", 6*60*60, 12*60*60, EEAvailabilityManager.AvailabilityTypeAvailable));
        ranges.add(new EEAvailabilityRange("Afternoon", 12*60*60, 18*60*60, EEAvailabilityManager.AvailabilityTypeAvailable));
        ranges.add(new EEAvailabilityRange("Late", 18*60*60, 24*60*60, EEAvailabilityManager.AvailabilityTypeAvailable));
        ranges.add(new EEAvailabilityRange("Add a custom range", 0, 0, EEAvailabilityManager.AvailabilityTypeCustom));
    }
    public int count() {
        return ranges.size();
    }
    public EEAvailabilityRange get(int index) {
        return ranges.get(index);
    }
    public EEAvailabilityType getType(int index) { return availabilityTypes.get(index); }
    public void clearBakedRanges() {
        bakedRanges = null;
        modified = true;
    }
    /**
     * Inserts a range named Custom with availType from fromTime to toTime, cutting existing ranges
     * where they overlap. Existing placeholders are dropped and a fresh one is appended, and the
     * baked cache is invalidated.
     */
    public void overlayAvailability(String name, long fromTime, long toTime, int availType) {
        ArrayList<EEAvailabilityRange> newRanges = new ArrayList<>();
        // An end at or before the start is read as wrapping past midnight: 22:00 to 02:00 is 79200
        // to 7200 and becomes 79200 to 93600, while equal times become a full 24 hours.
        if(fromTime >= toTime) {
            toTime += 24*60*60;
        }
        // After the wrap step this fails only if toTime was more than a day before fromTime; then
        // the ranges stay unchanged.
        if(fromTime < toTime) {
            boolean customAdded = false;
            // Each existing range falls into exactly one case below. Example, 10:00 to 14:00
            // (36000 to 50400) over the defaults: Early is kept, Morning matches Case B and
            // becomes 21600 to 36000 followed by Custom, Afternoon matches Case A and becomes
            // 50400 to 64800, and Late is kept.
            for (EEAvailabilityRange range : ranges) {
                long testFromTime = range.fromTime;
                long testToTime = range.toTime;
                // Begin Subdivision Logic for Time Ranges
                if (range.type == EEAvailabilityManager.AvailabilityTypeCustom) {
                    // Custom Range is disappearing
                } else if (testFromTime > fromTime && testFromTime < toTime && testToTime > toTime) {
                    // newTime is before the end of this range (Case A)
                    if (!customAdded) {
                        newRanges.add(new EEAvailabilityRange("Custom", fromTime, toTime, availType));
                        customAdded = true;
                    }
                    newRanges.add(new EEAvailabilityRange(range.name, toTime, testToTime, range.type));
                } else if (testFromTime < fromTime && testToTime > fromTime && testToTime < toTime) {
                    // newTime is after the start of this range (Case B)
                    newRanges.add(new EEAvailabilityRange(range.name, testFromTime, fromTime, range.type));
                    if (!customAdded) {
                        newRanges.add(new EEAvailabilityRange("Custom", fromTime, toTime, availType));
                        customAdded = true;
                    }
                } else if (testFromTime <= fromTime && testToTime >= toTime) {
                    //newTime is contained by this range (Case C)
                    if (fromTime - testFromTime > 0) {
                        newRanges.add(new EEAvailabilityRange(range.name, testFromTime, fromTime, range.type));
                    }
                    if (!customAdded) {
                        newRanges.add(new EEAvailabilityRange("Custom", fromTime, toTime, availType));
                    }
                    if (testToTime - toTime > 0) {
                        newRanges.add(new EEAvailabilityRange(range.name, toTime, testToTime, range.type));
                    }
                } else if (testFromTime >= fromTime && testToTime <= toTime) {
                    // this range is contained by newTime (Case D)
                    if (!customAdded) {
                        newRanges.add(new EEAvailabilityRange("Custom", fromTime, toTime, availType));
                        customAdded = true;
                    }
                } else {
                    //no action is necessary, add the value to the array
                    newRanges.add(range);
                }
                // End Subdivision Logic for Time Ranges
            }
            // Re-added last so the list always ends with the custom-entry placeholder.
            newRanges.add(new EEAvailabilityRange("Add a custom range...", 0, 0, EEAvailabilityManager.AvailabilityTypeCustom));

            this.ranges = newRanges;
            this.clearBakedRanges();
        }
    }
    public ArrayList<EEAvailabilityRange> getRanges() {
        return ranges;
    }
    /**
     * Builds the display list on the first call after a change: consecutive non-placeholder ranges
     * of the same type merge into one, renamed empty, spanning the first start to the last end,
     * and any result of 24 hours or more is named All Day. The four default Available blocks
     * therefore bake into one range from 0 to 86400 named All Day. Callers receive the cached list
     * itself.
     */
    public ArrayList<EEAvailabilityRange> getBakedRanges() {
        if(bakedRanges == null) {
            bakedRanges = new ArrayList<>();
            // -1 matches no type code, so the first non-placeholder range always starts a new
            // group and currentRange is set before any join.
            int currentType = -1;
            EEAvailabilityRange currentRange = null;
            for (EEAvailabilityRange range : ranges) {
                int availType = range.type;
                if(availType == EEAvailabilityManager.AvailabilityTypeCustom) {
                    continue;
                }
                if(availType == currentType) {
                    // Join to the current range
                    currentRange.toTime = range.toTime;
                    // A merged range no longer matches one named block, so its name is cleared
                    // unless the length check below sets All Day.
                    currentRange.name = "";
                } else {
                    // Start a new range
                    currentRange = new EEAvailabilityRange(range);
                    bakedRanges.add(currentRange);
                    currentType = availType;
                }
                if(currentRange.toTime - currentRange.fromTime >= 24*60*60) {
                    currentRange.name = "All Day";
                }
            }
        }

        return bakedRanges;
    }
}
