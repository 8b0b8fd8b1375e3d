/*
 * Holds the details of a custom entity (role and type ids, coordinates, address, name and two sets
 * of notes) and converts them between a server JSON object and a FormDataCollection record.
 * newRosterEntity reads the JSON, saveData writes a custom_entity_detail record under a parent,
 * and createWithData reads such a record back using the same keys.
 */
package au.com.rentavex.easyemployer.api;

import com.renveto.droplet.formsmodel.FormDataCollection;
import com.renveto.droplet.formsmodel.FormDataObject;

import org.json.JSONObject;

public class EECustomEntityDetails {
    private int entityTypeId;
    private double latitude;
    private double longitude;
    private String locationAddress;
    private String entityName;
    private String managerNotes;
    private String rosterNotes;
    private int roleId;

    /**
     * Adds a new custom_entity_detail record whose parent id is the given object's record id; its
     * keys are the ones createWithData reads.
     */
    public void saveData(FormDataCollection collection, FormDataObject parentObject) {
        FormDataObject dataObject = collection.newDataObjectOfType("custom_entity_detail");
        dataObject.setParentId(parentObject.getRecordId());
        dataObject.put("role_id", roleId);
        dataObject.put("entity_type_id", entityTypeId);
        dataObject.put("longitude", longitude);
        dataObject.put("latitude", latitude);
        dataObject.put("location_address", locationAddress);
        dataObject.put("entity_name", entityName);
        dataObject.put("manager_notes", managerNotes);
        dataObject.put("roster_notes", rosterNotes);
    }
    /**
     * Without a location object both coordinates are NaN, and optDouble also gives NaN for a
     * coordinate missing inside one. Ids default to 0, and a null or missing address or notes
     * value becomes an empty string.
     */
    public static EECustomEntityDetails newRosterEntity(JSONObject jObj) {
        EECustomEntityDetails details = new EECustomEntityDetails();
        JSONObject location = jObj.optJSONObject("location");
        if(location != null) {
            details.latitude = location.optDouble("latitude");
            details.longitude = location.optDouble("longitude");
        } else {
            details.latitude = Double.NaN;
            details.longitude = Double.NaN;
        }
        details.roleId = jObj.optInt("role_id");
        details.entityTypeId = jObj.optInt("custom_entity_type_id");
        details.locationAddress = jObj.isNull("address") ? "" : jObj.optString("address");
        details.entityName = jObj.optString("name");
        details.managerNotes = jObj.isNull("notes") ? "" : jObj.optString("notes");
        details.rosterNotes = jObj.isNull("roster_notes") ? "" : jObj.optString("roster_notes");
        return details;
    }
    /**
     * Missing ids fall back to 0; the string fields are taken as stored and can be null when the
     * record lacks them.
     */
    public static EECustomEntityDetails createWithData(FormDataObject data) {
        EECustomEntityDetails details = new EECustomEntityDetails();
        Integer roleId = (Integer)data.get("role_id");
        details.roleId = roleId != null ? roleId : 0;
        Integer entityTypeId = (Integer)data.get("entity_type_id");
        details.entityTypeId = entityTypeId != null ? entityTypeId : 0;
        details.latitude = data.getDouble("latitude");
        details.longitude = data.getDouble("longitude");
        details.locationAddress = (String)data.get("location_address");
        details.entityName = (String)data.get("entity_name");
        details.managerNotes = (String)data.get("manager_notes");
        details.rosterNotes = (String)data.get("roster_notes");
        return details;
    }

    public int getEntityTypeId() {
        return entityTypeId;
    }

    public void setEntityTypeId(int entityTypeId) {
        this.entityTypeId = entityTypeId;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getLocationAddress() {
        return locationAddress;
    }

    public void setLocationAddress(String locationAddress) {
        this.locationAddress = locationAddress;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String getManagerNotes() {
        return managerNotes;
    }

    public void setManagerNotes(String managerNotes) {
        this.managerNotes = managerNotes;
    }

    public String getRosterNotes() {
        return rosterNotes;
    }

    public void setRosterNotes(String rosterNotes) {
        this.rosterNotes = rosterNotes;
    }

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }
}
