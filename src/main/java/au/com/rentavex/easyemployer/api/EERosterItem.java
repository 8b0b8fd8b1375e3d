/*
 * Models one rostered shift and converts it between three forms: a JSON object from a remote API,
 * a "roster" record in a FormDataCollection, and this plain bean. The JSON factory reads
 * second-based timestamps into Dates, derives a state from permissions, and builds the custom
 * entity details along with a newline-joined list of their names. saveData writes the fields into
 * a new "roster" data object under the collection's base form, storing dates as seconds and
 * booleans as 1 or 0. The FormDataObject factory reverses that, casting the stored values back and
 * collecting the record's "custom_entity_detail" children. Both readers go through the
 * nine-argument factory, then set the remaining fields one by one.
 */
package au.com.rentavex.easyemployer.api;

import com.renveto.droplet.formsmodel.FormDataCollection;
import com.renveto.droplet.formsmodel.FormDataObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EERosterItem {

    private int shiftId;
    private int groupId;
    private Date startDate;
    private Date endDate;
    private String groupName;
    private boolean hideEndTime;
    private String message;
    private int shiftLength;
    private int breakLength;
    private Date breakStart;
    private String roleName;
    private String roleTypes;
    private boolean shiftConsumed;

    /**
     * Defaults to STATE_CONFIRMED, so an item built only with the nine-argument factory counts as
     * confirmed until setState is called.
     */
    private int state = STATE_CONFIRMED;

    /**
     * These codes are stored as plain ints under "state" in saved records; of them, the factories
     * shown only ever assign CONFIRMED and UNCONFIRMED.
     */
    public static final int STATE_CONFIRMED = 0;
    public static final int STATE_UNCONFIRMED = 1;
    public static final int STATE_OPEN = 2;
    public static final int STATE_COVER_REQUESTED = 3;
    public static final int STATE_COVER_ACCEPTED = 4;
    public static final int STATE_SWAP_REQUESTED = 5;
    public static final int STATE_SWAP_ACCEPTED = 6;

    /**
     * Stays null until setCustomEntities is called, and saveData loops over it without a null
     * check, so any item that gets saved must have a list set first, even an empty one.
     */
    List<EECustomEntityDetails> customEntities;

    /**
     * The shared construction path; message, shift and break lengths, break start and custom
     * entities stay unset, and state keeps its default.
     */
    public static EERosterItem newRosterItem(int shiftId, int groupId, Date startDate, Date endDate, String groupName, String roleName, String roleTypes, boolean hideEndTime, boolean shiftConsumed) {
        EERosterItem item = new EERosterItem();

        item.setShiftId(shiftId);
        item.setGroupId(groupId);
        item.setStartDate(startDate);
        item.setEndDate(endDate);
        item.setGroupName(groupName);
        item.setRoleName(roleName);
        item.setRoleTypes(roleTypes);
        item.setHideEndTime(hideEndTime);
        item.setShiftConsumed(shiftConsumed);

        return item;
    }

    public int getShiftId() {
        return shiftId;
    }

    public void setShiftId(int shiftId) {
        this.shiftId = shiftId;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }


    public boolean isHideEndTime() {
        return hideEndTime;
    }

    public void setHideEndTime(boolean hideEndTime) {
        this.hideEndTime = hideEndTime;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getShiftLength() {
        return shiftLength;
    }

    public void setShiftLength(int shiftLength) {
        this.shiftLength = shiftLength;
    }

    public int getBreakLength() {
        return breakLength;
    }

    public void setBreakLength(int breakLength) {
        this.breakLength = breakLength;
    }

    public Date getBreakStart() {
        return breakStart;
    }

    public void setBreakStart(Date breakStart) {
        this.breakStart = breakStart;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getRoleTypes() {
        return roleTypes;
    }

    public void setRoleTypes(String roleTypes) {
        this.roleTypes = roleTypes;
    }

    public boolean isShiftConsumed() {
        return shiftConsumed;
    }

    public void setShiftConsumed(boolean shiftConsumed) {
        this.shiftConsumed = shiftConsumed;
    }

    public List<EECustomEntityDetails> getCustomEntities() {
        return customEntities;
    }

    public void setCustomEntities(List<EECustomEntityDetails> customEntities) {
        this.customEntities = customEntities;
    }

    /**
     * startDate and endDate must be non-null, because both are dereferenced to get their
     * millisecond values.
     */
    public void saveData(FormDataCollection dataCollection) {

        FormDataObject dataObject = dataCollection.newDataObjectOfType("roster");
        FormDataObject baseForm = dataCollection.getBaseForm();

        dataObject.setParentId(baseForm.getRecordId());
        dataObject.setParentObject(baseForm);
        dataObject.put("shift_id", shiftId);
        dataObject.put("group_id", groupId);
        // Dates are stored as whole seconds, and the integer division drops the milliseconds:
        // 90,500 ms is stored as 90 and read back as 90,000 ms.
        dataObject.put("date_start", startDate.getTime() / 1000);
        dataObject.put("date_end", endDate.getTime() / 1000);
        dataObject.put("group_name", groupName);
        dataObject.put("role_name", roleName);
        dataObject.put("role_types", roleTypes);
        // Booleans are stored as 1 or 0 because the FormDataObject factory rebuilds them by
        // comparing with 1.
        dataObject.put("hide_end_time", hideEndTime ? 1 : 0);
        dataObject.put("shift_length", shiftLength);
        dataObject.put("break_length", breakLength);
        dataObject.put("state", state);
        dataObject.put("is_consumed", shiftConsumed ? 1 : 0);
        // The key is only written when a break start exists; the reader treats a missing key as 0,
        // which means there is no break start.
        if(breakStart != null) dataObject.put("break_start", breakStart.getTime() / 1000);
        dataObject.put("message", message);


        // Each custom entity is saved with this roster object as its parent, so newRosterItem can
        // find it again with childrenOf.
        for (EECustomEntityDetails customEntity : customEntities) {
            customEntity.saveData(dataCollection, dataObject);
        }
    }

    /**
     * Every read uses an opt method, so a missing key gives a default instead of an exception; a
     * missing date_start, for example, becomes a Date at epoch zero.
     */
    public static EERosterItem newRosterItem(JSONObject rosterItem) {

        JSONObject perms = rosterItem.optJSONObject("perms");

        Date startDate = new Date(rosterItem.optLong("date_start") * 1000);
        Date endDate = new Date(rosterItem.optLong("date_end") * 1000);
        int shiftId = rosterItem.optInt("shift_id");
        int groupId = rosterItem.optInt("group_id");
        // Joins site, area and group with " > ", so "North", "Kitchen" and "Cooks" give "North >
        // Kitchen > Cooks". A missing part becomes an empty string, while roleName takes only the
        // group name.
        String groupName = String.format("%s > %s > %s", rosterItem.optString("site_name"), rosterItem.optString("area_name"), rosterItem.optString("group_name"));
        String roleName = rosterItem.optString("group_name");
        int hideEndTimeInt = rosterItem.optInt("hide_end_time");
        boolean hideEndTime = hideEndTimeInt == 1;

        int state = STATE_CONFIRMED;

        // Without a perms object, or when can_confirm is false or absent, the shift stays
        // confirmed.
        if(perms != null) {
            //set state to UNCONFIRMED
            if (perms.optBoolean("can_confirm", false)) {
                state = STATE_UNCONFIRMED;
            }
        }

        // Any actual_shift_id other than -1 marks the shift as consumed; a missing key falls back
        // to -1 and so gives false.
        boolean shiftConsumed = rosterItem.optInt("actual_shift_id", -1) != -1;

        JSONObject customEntities = rosterItem.optJSONObject("custom_entities");
        List<EECustomEntityDetails> customEntityList = new ArrayList<>();
        // Stays null when there are no entities; otherwise it holds the entity names joined by
        // newlines in key iteration order, so "Barista" then "Cashier" gives "Barista\nCashier".
        String roleTypes = null;

        if(customEntities != null) {

            //get keys of custom entities
            Iterator<String> customEntityKeys = customEntities.keys();

            //loop through keys
            while(customEntityKeys.hasNext()) {

                //get custom entity array
                JSONArray customEntityArray = customEntities.optJSONArray(customEntityKeys.next());

                // Values that are not arrays, and array elements that are not objects, are skipped
                // without error.
                if(customEntityArray != null) {

                    //loop through items in array
                    for(int i = 0; i < customEntityArray.length(); i++) {

                        //get object
                        JSONObject customEntityObject = customEntityArray.optJSONObject(i);

                        if(customEntityObject != null) {
                            EECustomEntityDetails detail = EECustomEntityDetails.newRosterEntity(customEntityObject);
                            customEntityList.add(detail);

                            if(roleTypes == null) {
                                roleTypes = detail.getEntityName();
                            } else {
                                roleTypes += ("\n" + detail.getEntityName());
                            }

                        }
                    }
                }
            }
        }

        int shiftLength = rosterItem.optInt("calculated_length", 0);
        int breakLength = rosterItem.optInt("break_length", 0);
        // Seconds since the epoch; 0 or a missing key means there is no break start, because of
        // the check at the end.
        long breakStart = rosterItem.optLong("break_start", 0);
        // With a null fallback, a missing message stays null instead of becoming an empty string.
        String message = rosterItem.optString("message", null);

        EERosterItem item = newRosterItem(shiftId, groupId, startDate, endDate, groupName, roleName, roleTypes, hideEndTime, shiftConsumed);
        item.setCustomEntities(customEntityList);
        item.setState(state);
        item.setMessage(message);
        item.setShiftLength(shiftLength);
        item.setBreakLength(breakLength);

        if(breakStart > 0) item.setBreakStart(new Date(breakStart * 1000));

        return item;
    }

    /**
     * Every cast assumes the value was stored as an Integer. The keys written unconditionally by
     * saveData must be present, because unboxing a missing value throws a NullPointerException.
     * Only state and break_start may be absent.
     */
    public static EERosterItem newRosterItem(FormDataObject dataObject, FormDataCollection dataCollection) {

        // Seconds are multiplied by 1000L so the product is computed as a long; 3,000,000 seconds
        // gives 3,000,000,000 ms, which would overflow an int.
        EERosterItem item = EERosterItem.newRosterItem((int)dataObject.get("shift_id"),
                (int)dataObject.get("group_id"),
                new Date((int)dataObject.get("date_start") * 1000L),
                new Date((int)dataObject.get("date_end") * 1000L),
                (String)dataObject.get("group_name"),
                (String)dataObject.get("role_name"),
                (String)dataObject.get("role_types"),
                (int)dataObject.get("hide_end_time") == 1,
                (int)dataObject.get("is_consumed") == 1);
        int shiftLength = (int)dataObject.get("shift_length");
        int breakLength = (int)dataObject.get("break_length");
        // A missing state falls back to STATE_CONFIRMED, the same default the field itself has.
        int state = dataObject.get("state") != null ? (int)dataObject.get("state") : STATE_CONFIRMED;
        long breakStart = dataObject.get("break_start") != null ? (int)dataObject.get("break_start") : 0;
        String message = (String)dataObject.get("message");


        item.setShiftLength(shiftLength);
        item.setBreakLength(breakLength);

        // Reads break_start again and converts it the same way, so the Date matches the value
        // checked in the line above.
        if(breakStart > 0) item.setBreakStart(new Date((int)dataObject.get("break_start") * 1000L));
        item.setMessage(message);
        item.setState(state);

        // Custom entities are found as children of this record's id with the type
        // "custom_entity_detail", and each one is rebuilt from its own data object.
        List<FormDataObject> entities = dataCollection.childrenOf(dataObject.getRecordId().toString(), "custom_entity_detail");
        List<EECustomEntityDetails> entityDetails = new ArrayList<>();

        for(FormDataObject entity : entities) {
            entityDetails.add(EECustomEntityDetails.createWithData(entity));
        }

        item.setCustomEntities(entityDetails);

        return item;
    }
}
