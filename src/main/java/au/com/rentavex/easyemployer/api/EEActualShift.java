/*
 * Models a worked shift and moves it between three forms: server JSON (read by
 * createShiftWithInfo), a FormDataObject tree (written by saveData and read back by
 * createShiftWithData), and this in-memory object, which adds schedule, group, break and timesheet
 * values to EETimesheetShift. Every path converts between epoch seconds and Date milliseconds by
 * multiplying or dividing by 1000. saveData and createShiftWithData must stay in step: each key
 * and child type ("position_type_break", "actual_shift_break") written by one is read by the
 * other. Child records are tied to the shift through its record id. getCalculatedLength chooses
 * between the two stored calculated values according to the finalized flag.
 */
package au.com.rentavex.easyemployer.api;

import com.renveto.droplet.formsmodel.FormDataCollection;
import com.renveto.droplet.formsmodel.FormDataObject;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EEActualShift extends EETimesheetShift
{
    private int shiftId;
    /**
     * Read from JSON "original_id"; when that key is absent it defaults to shiftId, so the shift
     * points at itself.
     */
    private int originalShiftId;
    private int groupId;
    /**
     * createShiftWithInfo sets both schedule dates to epoch zero when no assigned roster shift is
     * present. The constructor leaves them null.
     */
    private Date scheduleStartDate;
    private Date scheduleEndDate;
    private String roleName;
    /**
     * createShiftWithInfo leaves this list empty; only createShiftWithData fills it, from stored
     * child records.
     */
    private ArrayList<EEPositionTypeBreak> availableBreaks;
    private ArrayList<EEActualShiftBreak> breaksTaken;
    /**
     * Chooses which calculated value getCalculatedLength reports. saveData does not store it, so a
     * shift rebuilt by createShiftWithData starts as false.
     */
    private boolean timesheetFinalized;
    private int breakLength;
    /**
     * A null value means no scheduled break start. It is stored as 0 and read back as null.
     */
    private Date breakStart;
    /**
     * calculatedPaid comes from "calculated_length" and calculatedClocked from
     * "calculated_length_clocked". A zero makes getCalculatedLength fall back to the superclass.
     */
    private int calculatedPaid;
    private int calculatedClocked;

    // Meta-Information
    private Date dateCreated;
    private Date dateUpdated;
    /**
     * Copied as-is from the JSON "type" key and stored under "shift_type".
     */
    private String shiftType;

    /**
     * Starts with empty break lists and zero calculated values. The created and updated dates are
     * set to now until a factory overwrites them; ids, role name and schedule dates stay unset.
     */
    public EEActualShift()
    {
        super();

        timesheetFinalized = false;
        breakLength = 0;
        breakStart = null;
        availableBreaks = new ArrayList<EEPositionTypeBreak>();
        breaksTaken = new ArrayList<EEActualShiftBreak>();
        calculatedPaid = 0;
        calculatedClocked = 0;
        dateCreated = new Date();
        dateUpdated = new Date();
    }

    public int getShiftId()
    {
        return shiftId;
    }

    public void setShiftId(int shiftId)
    {
        this.shiftId = shiftId;
    }

    public int getGroupId()
    {
        return groupId;
    }

    public void setGroupId(int groupId)
    {
        this.groupId = groupId;
    }

    public Date getScheduleStartDate()
    {
        return scheduleStartDate;
    }

    public void setScheduleStartDate(Date scheduleStartDate)
    {
        this.scheduleStartDate = scheduleStartDate;
    }

    public Date getScheduleEndDate()
    {
        return scheduleEndDate;
    }

    public void setScheduleEndDate(Date scheduleEndDate)
    {
        this.scheduleEndDate = scheduleEndDate;
    }

    public String getRoleName()
    {
        return roleName;
    }

    public void setRoleName(String roleName)
    {
        this.roleName = roleName;
    }

    /**
     * Replaces a null list, for example after setAvailableBreaks(null), with an empty one and
     * returns the live list, which createShiftWithData adds to directly.
     */
    public ArrayList<EEPositionTypeBreak> getAvailableBreaks()
    {
        if (availableBreaks == null)
            availableBreaks = new ArrayList<EEPositionTypeBreak>();

        return availableBreaks;
    }

    public void setAvailableBreaks(ArrayList<EEPositionTypeBreak> availableBreaks)
    {
        this.availableBreaks = availableBreaks;
    }

    /**
     * Same lazy replacement as getAvailableBreaks; the returned list is the live one, so additions
     * change the shift.
     */
    public ArrayList<EEActualShiftBreak> getBreaksTaken()
    {
        if (breaksTaken == null)
            breaksTaken = new ArrayList<EEActualShiftBreak>();

        return breaksTaken;
    }

    public void setBreaksTaken(ArrayList<EEActualShiftBreak> breaksTaken)
    {
        this.breaksTaken = breaksTaken;
    }

    public boolean isTimesheetFinalized()
    {
        return timesheetFinalized;
    }

    public void setTimesheetFinalized(boolean timesheetFinalized)
    {
        this.timesheetFinalized = timesheetFinalized;
    }

    public int getBreakLength()
    {
        return breakLength;
    }

    public void setBreakLength(int breakLength)
    {
        this.breakLength = breakLength;
    }

    public Date getBreakStart()
    {
        return breakStart;
    }

    public void setBreakStart(Date breakStart)
    {
        this.breakStart = breakStart;
    }

    /**
     * Returns null for a null object, and currentUser must be non-null because its groups are
     * scanned. The keys actual_shift_id, group_id, date_start, date_end, date_created,
     * date_last_modified, type and group_name are required, and a missing one throws
     * JSONException; other keys fall back to defaults. As an example, date_start 1700000000
     * becomes Date(1700000000000).
     */
    public static EEActualShift createShiftWithInfo(JSONObject shiftObject, EEUser currentUser) throws JSONException
    {
        if (shiftObject == null)
            return null;

        EEActualShift outShift = new EEActualShift();
        outShift.setShiftId(shiftObject.getInt("actual_shift_id"));
        outShift.setOriginalShiftId(shiftObject.optInt("original_id", outShift.getShiftId()));
        outShift.setGroupId(shiftObject.getInt("group_id"));
        outShift.setClockOnDate(new Date(shiftObject.getLong("date_start") * 1000));
        outShift.setClockOffDate(new Date(shiftObject.getLong("date_end") * 1000));
        // A JSON null message is stored as an empty string.
        outShift.setMessage(shiftObject.isNull("message") ? "" : shiftObject.getString("message"));
        // These epoch-zero placeholders are replaced below only when "assigned_roster_shift" is
        // present.
        outShift.setScheduleStartDate(new Date(0));
        outShift.setScheduleEndDate(new Date(0));

        // Row Metadata
        outShift.dateCreated = new Date(shiftObject.getLong("date_created") * 1000);
        outShift.dateUpdated = new Date(shiftObject.getLong("date_last_modified") * 1000);
        outShift.shiftType = shiftObject.getString("type");

        // Shift State (bit flags)
        int shiftState = shiftObject.optString("confirmed", "Confirmed").equalsIgnoreCase("Confirmed") ? EEShiftFlagConfirmed : EEShiftFlagRaw;
        if (shiftObject.optInt("is_confirmed", 0) == 1)
            shiftState |= EEShiftFlagConfirmed;

        // "state" holds a single number, so at most one of the three modification flags below is
        // added, and values other than 1, 2 or 3 add none.
        if (shiftObject.optInt("state", 0) == 1)
            shiftState |= EEShiftFlagUserModified;

        if (shiftObject.optInt("state", 0) == 2)
            shiftState |= EEShiftFlagManagerModified;

        if (shiftObject.optInt("state", 0) == 3)
            shiftState |= EEShiftFlagGenerated;

        if (shiftObject.optInt("is_approved", 0) == 1)
        {
            shiftState |= EEShiftFlagApproved;
        }

        outShift.setShiftState(shiftState);

        // Find the group information
        EEGroup shiftGroup = null;
        // If several groups share the id, the last match wins. When there is no match, the group
        // name comes from the JSON group, or falls back to the role name when there is none.
        for (EEGroup group : currentUser.getGroups())
        {
            if (group.getGroupId() == outShift.getGroupId())
            {
                shiftGroup = group;
            }
        }

        // The role name is always the raw group_name, kept separate from the composite group name
        // built below.
        outShift.setRoleName(shiftObject.getString("group_name"));

        // Builds "site > area > name" from the embedded group object. The user's matching group,
        // when found, overwrites it on the next step.
        if (shiftObject.has("group"))
        {
            JSONObject groupObj = shiftObject.getJSONObject("group");
            outShift.setGroupName(String.format("%s > %s > %s", groupObj.getString("site_name"), groupObj.getString("area_name"), groupObj.getString("name")));
        }

        if (shiftGroup != null)
            outShift.setGroupName(String.format("%s > %s > %s", shiftGroup.getSiteName(), shiftGroup.getAreaName(), shiftGroup.getRoleName()));
        else if (!shiftObject.has("group"))
            outShift.setGroupName(outShift.getRoleName());

        // Scheduled Shift
        JSONObject rosteredShiftObject = null;
        if (shiftObject.has("assigned_roster_shift"))
            rosteredShiftObject = shiftObject.getJSONObject("assigned_roster_shift");

        if (rosteredShiftObject != null)
        {
            outShift.setScheduleStartDate(new Date(rosteredShiftObject.getLong("date_start") * 1000));
            outShift.setScheduleEndDate(new Date(rosteredShiftObject.getLong("date_end") * 1000));
            // optInt without a default gives 0 when break_length is missing.
            outShift.setBreakLength(rosteredShiftObject.optInt("break_length"));

            // Both checks are needed: has() alone would let an explicit JSON null reach getLong.
            if (rosteredShiftObject.has("break_start") && !rosteredShiftObject.isNull("break_start"))
                outShift.setBreakStart(new Date(rosteredShiftObject.getLong("break_start") * 1000));
        }

        // Breaks
        if (shiftObject.has("actual_shift_breaks"))
        {
            JSONArray breaksTaken = shiftObject.getJSONArray("actual_shift_breaks");
            outShift.setBreaksTaken(EEActualShiftBreak.createBreakArrayWithInfo(breaksTaken));
        }

        // Timesheet Calculated Values
        outShift.calculatedPaid = shiftObject.optInt("calculated_length", 0);
        outShift.calculatedClocked = shiftObject.optInt("calculated_length_clocked", 0);


        return outShift;
    }

    /**
     * Creates a "shift" record under parentObject, then one child record for each available break
     * and each break taken. Every child is parented to the shift's record id, which
     * createShiftWithData later passes to childrenOf. The clock and schedule dates must be
     * non-null, since getTime is called on each.
     */
    @Override
    public FormDataObject saveData(FormDataCollection parentCollection, FormDataObject parentObject)
    {
        FormDataObject object = parentCollection.newDataObjectOfType("shift");
        object.setParentId(parentObject.getRecordId());
        object.setParentObject(parentObject);

        object.put("shift_id", getShiftId());
        object.put("original_shift_id", getOriginalShiftId());
        object.put("group_id", getGroupId());
        object.put("date_start", getClockOnDate().getTime() / 1000);
        object.put("date_end", getClockOffDate().getTime() / 1000);
        object.put("schedule_start", getScheduleStartDate().getTime() / 1000);
        object.put("schedule_end", getScheduleEndDate().getTime() / 1000);
        object.put("role_name", getRoleName());
        object.put("group_name", getGroupName());
        object.put("message", getMessage());
        object.put("shift_type", shiftType);
        object.put("shift_state", getShiftState());
        object.put("date_created", this.dateCreated.getTime() / 1000);
        object.put("date_updated", this.dateUpdated.getTime() / 1000);
        object.put("calculated_length", this.calculatedPaid);
        object.put("calculated_length_clocked", this.calculatedClocked);
        object.put("break_length", this.breakLength);
        // A missing break start is stored as 0, which createShiftWithData turns back into null
        // because it only restores values above 0.
        object.put("break_start", this.breakStart != null ? (this.breakStart.getTime() / 1000) : 0L);

        for (EEPositionTypeBreak breakObj : getAvailableBreaks())
        {
            FormDataObject storeAs = parentCollection.newDataObjectOfType("position_type_break");
            storeAs.setParentId(object.getRecordId());
            storeAs.setParentObject(object);

            storeAs.put("position_type_break_id", breakObj.getPositionTypeBreakId());
            storeAs.put("break_name", breakObj.getBreakName());
            storeAs.put("min_seconds", breakObj.getMinSeconds());
            storeAs.put("max_seconds", breakObj.getMaxSeconds());
            storeAs.put("per_shift_count", breakObj.getBreaksPerShift());
            // Booleans are stored as 1 or 0.
            storeAs.put("is_combined", breakObj.isCombined() ? 1 : 0);
        }

        for (EEActualShiftBreak breakTaken : getBreaksTaken())
        {
            FormDataObject storeAs = parentCollection.newDataObjectOfType("actual_shift_break");
            storeAs.setParentId(object.getRecordId());
            storeAs.setParentObject(object);

            storeAs.put("break_id", breakTaken.getActualShiftBreakId());
            storeAs.put("break_type_id", breakTaken.getPositionTypeBreakId());

            storeAs.put("comment", breakTaken.getComment());
            storeAs.put("date_start", breakTaken.getDateStart().getTime() / 1000);
            storeAs.put("date_end", breakTaken.getDateEnd().getTime() / 1000);
            storeAs.put("max_length", breakTaken.getMaxLength());
            storeAs.put("paid", breakTaken.isPaid() ? 1 : 0);
        }

        return object;
    }

    /**
     * Reverses saveData. Each (int) cast unboxes an Integer, so any missing key fails, except
     * date_created, date_updated and shift_state, which fall back to epoch zero and the raw flag.
     * Seconds are multiplied by 1000L so the product is long: 1700000000 * 1000 would overflow
     * int.
     */
    public static EEActualShift createShiftWithData(FormDataObject dataObject, FormDataCollection dataCollection)
    {
        EEActualShift outShift = new EEActualShift();
        outShift.setShiftId((int)dataObject.get("shift_id"));
        outShift.setOriginalShiftId((int)dataObject.get("original_shift_id"));

        outShift.setGroupId((int)dataObject.get("group_id"));

        outShift.setClockOnDate(new Date((int)dataObject.get("date_start") * 1000L));
        outShift.setClockOffDate(new Date((int)dataObject.get("date_end") * 1000L));
        outShift.setScheduleStartDate(new Date((int)dataObject.get("schedule_start") * 1000L));
        outShift.setScheduleEndDate(new Date((int)dataObject.get("schedule_end") * 1000L));
        outShift.setMessage((String) dataObject.get("message"));
        outShift.setRoleName((String)dataObject.get("role_name"));
        outShift.setGroupName((String) dataObject.get("group_name"));
        outShift.dateCreated = dataObject.get("date_created") != null ? new Date((int)dataObject.get("date_created") * 1000L) : new Date(0);
        outShift.dateUpdated = dataObject.get("date_updated") != null ? new Date((int)dataObject.get("date_updated") * 1000L) : new Date(0);

        outShift.shiftType = (String)dataObject.get("shift_type");
        outShift.setShiftState(dataObject.get("shift_state") != null ? (int)dataObject.get("shift_state") : EEShiftFlagRaw);

        outShift.calculatedPaid = (int)dataObject.get("calculated_length");
        outShift.calculatedClocked = (int)dataObject.get("calculated_length_clocked");

        outShift.breakLength = (int)dataObject.get("break_length");
        // Widened to long so the later multiplication by 1000 cannot overflow.
        long breakStart = (int)dataObject.get("break_start");
        if (breakStart > 0)
            outShift.breakStart = new Date(breakStart * 1000);

        // Available breaks.
        ArrayList<FormDataObject> availBrks = dataCollection.childrenOf(dataObject.getRecordId().toString(), "position_type_break");
        outShift.setAvailableBreaks(new ArrayList<EEPositionTypeBreak>());
        for (FormDataObject breakObj : availBrks)
        {
            EEPositionTypeBreak storeAs = new EEPositionTypeBreak();
            storeAs.setPositionTypeBreakId((int)breakObj.get("position_type_break_id"));
            storeAs.setBreakName((String)breakObj.get("break_name"));
            storeAs.setMinSeconds((int)breakObj.get("min_seconds"));
            storeAs.setMaxSeconds((int)breakObj.get("max_seconds"));
            storeAs.setBreaksPerShift((int)breakObj.get("per_shift_count"));
            // is_combined counts as true for any positive value, while paid below must equal
            // exactly 1.
            storeAs.setCombined((int)breakObj.get("is_combined") > 0);
            outShift.getAvailableBreaks().add(storeAs);
        }

        // Breaks taken.
        ArrayList<FormDataObject> actualBrks = dataCollection.childrenOf(dataObject.getRecordId().toString(), "actual_shift_break");
        outShift.setBreaksTaken(new ArrayList<EEActualShiftBreak>());
        for (FormDataObject breakObj : actualBrks)
        {
            EEActualShiftBreak storeAs = new EEActualShiftBreak();
            storeAs.setActualShiftBreakId((int)breakObj.get("break_id"));
            storeAs.setPositionTypeBreakId((int)breakObj.get("break_type_id"));
            storeAs.setDateStart(new Date((int)breakObj.get("date_start") * 1000L));
            storeAs.setDateEnd(new Date((int)breakObj.get("date_end") * 1000L));
            storeAs.setComment((String) breakObj.get("comment"));
            storeAs.setMaxLength((int)breakObj.get("max_length"));
            storeAs.setPaid((int)breakObj.get("paid") == 1);
            outShift.getBreaksTaken().add(storeAs);
        }

        return outShift;
    }

    public String getShiftType()
    {
        return shiftType;
    }

    public Date getDateUpdated()
    {
        return dateUpdated;
    }

    public Date getDateCreated()
    {
        return dateCreated;
    }

    public int getCalculatedPaid() {
        return calculatedPaid;
    }

    public void setCalculatedPaid(int calculatedPaid) {
        this.calculatedPaid = calculatedPaid;
    }

    /**
     * A finalized timesheet reports calculatedPaid, and any other reports calculatedClocked; a
     * zero in the chosen value defers to the superclass. For example, finalized with paid 0 and
     * clocked 28800 returns the superclass value, not 28800.
     */
    @Override
    public int getCalculatedLength() {
        int calculatedSeconds = timesheetFinalized ? calculatedPaid : calculatedClocked;
        if (calculatedSeconds == 0) {
            return super.getCalculatedLength();
        }
        return calculatedSeconds;
    }

    public int getOriginalShiftId() {
        return originalShiftId;
    }

    public void setOriginalShiftId(int originalShiftId) {
        this.originalShiftId = originalShiftId;
    }
}
