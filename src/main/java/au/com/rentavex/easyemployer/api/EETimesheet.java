package au.com.rentavex.easyemployer.api;

import java.util.Calendar;
import java.util.Date;

/**
 * A timesheet period. dateEnd is exclusive: the day after the last day the server gives.
 */
public class EETimesheet {
	private int timesheetId;
	private String name;
	private Date dateStart;
	private Date dateEnd;
	private boolean finalised;

	public int getTimesheetId() {
		return timesheetId;
	}

	public void setTimesheetId(int timesheetId) {
		this.timesheetId = timesheetId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getDateStart() {
		return dateStart;
	}

	public void setDateStart(Date dateStart) {
		this.dateStart = dateStart;
	}

	public Date getDateEnd() {
		return dateEnd;
	}

	public void setDateEnd(Date dateEnd) {
		this.dateEnd = dateEnd;
	}

	public boolean isFinalised() {
		return finalised;
	}

	public void setFinalised(boolean finalised) {
		this.finalised = finalised;
	}

	/**
	 * Whether the shift's clock-on falls within this timesheet, on the bounds that
	 * EETimesheetManager.shiftsForTimesheet uses: from midnight of the start day, up to but not
	 * including midnight of the end day. A shift without a clock-on counts as time 0.
	 */
	public boolean containsShift(EETimesheetShift shift) {
		if (shift == null)
			return false;
		long clockOn = shift.getClockOnDate() != null ? shift.getClockOnDate().getTime() : 0;
		return clockOn >= midnight(dateStart) && clockOn < midnight(dateEnd);
	}

	/**
	 * The start of the date's day in the device's default time zone, in milliseconds.
	 */
	static long midnight(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}
}
