/*
 * Represents a leave entry shown as a timesheet shift, built either from a server JSON object or
 * from a stored form object, and written back as a leave_shift child of a timesheet record. Dates
 * travel as Unix seconds and are held as Date values. Clock-on and clock-off come from the start
 * and end dates, and the group name is set to the leave type name.
 */
package au.com.rentavex.easyemployer.api;

import com.renveto.droplet.formsmodel.FormDataCollection;
import com.renveto.droplet.formsmodel.FormDataObject;

import java.util.Date;

import org.json.JSONObject;

public class EELeaveShift extends EETimesheetShift {

	private int leaveShiftId;
	private int leaveId;
	private String leaveType;
	private Date dateCreated;
	private Date dateUpdated;
	private int shiftLength;
	private boolean paid;
	
	public int getLeaveShiftId() {
		return leaveShiftId;
	}

	public void setLeaveShiftId(int leaveShiftId) {
		this.leaveShiftId = leaveShiftId;
	}

	public int getShiftLength() {
		return shiftLength;
	}

	public void setShiftLength(int shiftLength) {
		this.shiftLength = shiftLength;
	}

	public int getLeaveId() {
		return leaveId;
	}

	public void setLeaveId(int leaveId) {
		this.leaveId = leaveId;
	}

	public String getLeaveType() {
		return leaveType;
	}

	public void setLeaveType(String leaveType) {
		this.leaveType = leaveType;
	}

	public Date getDateCreated() {
		return dateCreated;
	}

	public void setDateCreated(Date dateCreated) {
		this.dateCreated = dateCreated;
	}

	public Date getDateUpdated() {
		return dateUpdated;
	}

	public void setDateUpdated(Date dateUpdated) {
		this.dateUpdated = dateUpdated;
	}

	/**
	 * Returns null when info is null or lacks a nested leave object. The leave type name defaults
	 * to Leave for both the group name and leaveType.
	 */
	public static EELeaveShift createWithInfo(JSONObject info) {
		
		EELeaveShift shift = new EELeaveShift();

		if(info == null) {
			return null;
		}
		
		JSONObject leaveObject = info.optJSONObject("leave");
		
		if(leaveObject == null) {
			return null;
		}
		
		shift.setClockOnDate(new Date(info.optLong("date_start", 0) * 1000));
		shift.setClockOffDate(new Date(info.optLong("date_end", 0) * 1000));
		shift.setGroupName(leaveObject.optString("leave_type_name", "Leave"));
		shift.setMessage("");
		shift.leaveShiftId = info.optInt("leave_shift_id", 0);
		shift.shiftLength = info.optInt("calculated_length", 0);
		shift.leaveId = info.optInt("leave_id", 0);
		shift.leaveType = leaveObject.optString("leave_type_name", "Leave");
		shift.dateCreated = new Date(info.optLong("date_created", 0) * 1000);
		shift.dateUpdated = new Date(info.optLong("date_last_modified", 0) * 1000);
		// Shift state is 0 when confirmed reads Unconfirmed in any case, and 1 otherwise; an
		// is_confirmed integer then overrides it, with any non-zero value giving 1. Example:
		// confirmed Unconfirmed with is_confirmed 1 gives 1, and with is_confirmed absent it stays
		// 0.
		shift.setShiftState(info.optString("confirmed", "Confirmed").equalsIgnoreCase("Unconfirmed") ? 0 : 1);

		int shiftState = shift.getShiftState();
		shiftState = info.optInt("is_confirmed", shiftState) != 0 ? 1 : 0;
		shift.setShiftState(shiftState);
		
		return shift;
	}
	
	/**
	 * Reads the keys saveData writes. Each numeric value must be present as an Integer, and dates
	 * are seconds multiplied by 1000L in long arithmetic so they do not overflow int.
	 */
	public static EELeaveShift createWithData(FormDataObject data, FormDataCollection dataCollection) {
		
		EELeaveShift shift = new EELeaveShift();
		
		shift.leaveShiftId = (Integer) data.get("leave_shift_id");
		shift.leaveId = (Integer) data.get("leave_id");
		shift.leaveType = (String) data.get("leave_type");
		shift.setClockOnDate(new Date(((Integer) data.get("date_start")) * 1000L));
		shift.setClockOffDate(new Date(((Integer) data.get("date_end")) * 1000L));
		shift.dateCreated = new Date(((Integer) data.get("date_created")) * 1000L);
		shift.dateUpdated = new Date(((Integer) data.get("date_updated")) * 1000L);
		shift.setShiftState((Integer) data.get("shift_state"));
		shift.shiftLength = (Integer) data.get("shift_length");
		shift.setGroupName(shift.leaveType);
		shift.setMessage("");
		
		return shift;
		
	}
	
	
	/**
	 * Writes this shift as a leave_shift object parented to the given timesheet record, converting
	 * dates back to seconds; dateCreated and dateUpdated must be non-null.
	 */
	@Override
	public FormDataObject saveData(FormDataCollection dataCollection, FormDataObject timesheetData) {
		FormDataObject leaveObject = dataCollection.newDataObjectOfType("leave_shift");

		leaveObject.setParentId(timesheetData.getRecordId());

		leaveObject.setParentObject(timesheetData);

		leaveObject.put("leave_shift_id", leaveShiftId);
		leaveObject.put("leave_id", leaveId);
		leaveObject.put("leave_type", leaveType);
		leaveObject.put("date_start", this.getClockOnDate().getTime() / 1000);
		leaveObject.put("date_end", this.getClockOffDate().getTime() / 1000);
		leaveObject.put("date_created", dateCreated.getTime() / 1000);
		leaveObject.put("date_updated", dateUpdated.getTime() / 1000);
		leaveObject.put("shift_state", this.getShiftState());
		leaveObject.put("shift_length", shiftLength);
		
		return leaveObject;
	}

	public boolean isPaid() {
		return paid;
	}

	public void setPaid(boolean paid) {
		this.paid = paid;
	}

}
