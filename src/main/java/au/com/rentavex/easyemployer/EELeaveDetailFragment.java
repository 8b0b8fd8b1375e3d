/*
 * Builds a read-only detail list for one leave shift: its date, time range, leave type, duration,
 * and created and updated timestamps, assembled with a DetailBuilder and committed to this
 * fragment. setShift and setTimesheetManager must be called before onResume. onResume temporarily
 * makes the current org's time zone the JVM default while configureView formats the values, so the
 * Calendar and %t conversions show org-local times. It then restores the previous default.
 */
package au.com.rentavex.easyemployer;

import au.com.rentavex.easyemployer.api.EELeaveShift;
import au.com.rentavex.easyemployer.api.EEOrg;
import au.com.rentavex.easyemployer.api.EETimesheetManager;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class EELeaveDetailFragment extends EEDetailFragment
{
	private EETimesheetManager timesheetManager;
	private EELeaveShift shift;

	private void configureView()
	{
		final String[] dayList = new String[]{"1st","2nd","3rd","4th","5th","6th","7th","8th","9th","10th","11th","12th","13th","14th","15th","16th","17th","18th","19th","20th","21st","22nd","23rd","24th","25th","26th","27th","28th","29th","30th","31st"};
		Locale loc = Locale.getDefault();
		Calendar cal = Calendar.getInstance();
		DetailBuilder dict = new DetailBuilder();

		dict.addHeader(getString(R.string.lbl_leave_details), null);
		
		Date start = shift.getClockOnDate();
		Date end = shift.getClockOffDate();
		
		cal.setTime(start);
		
		// A missing or zero clock-off time is replaced by the current time, so an open shift's
		// range and duration run up to now.
		if (end == null || end.getTime() == 0)
		{
			end = new Date();
		}
		
		int d = cal.get(Calendar.DAY_OF_MONTH);
		
		// The clamp keeps the ordinal lookup inside the 31-entry dayList.
		if (d > 31) d = 31;
		if (d < 1) d = 1;

		String dateStr = String.format(loc, "%1$tA %2$s of %1$tB", start, dayList[d - 1]);
		String timeStr = String.format(loc, "%1$tR - %2$tR", start, end);
		// Packs year, month and day into one number, year*10000 + month*100 + day, so two dates
		// are equal only when all three parts match. For example, month 3, day 2 gives a value
		// ending in 0302.
		long y0m0d0 = cal.get(Calendar.YEAR)*10000 + (cal.get(Calendar.MONTH)+1)*100 + cal.get(Calendar.DAY_OF_MONTH);
		
		cal.setTime(end);
		
		// If the start and end day/month/year differ, the end date is appended to the time range.
		long y1m1d1 = cal.get(Calendar.YEAR)*10000 + (cal.get(Calendar.MONTH)+1)*100 + cal.get(Calendar.DAY_OF_MONTH);
		
		if (y0m0d0 != y1m1d1)
		{
			// Different dates, so lets add the extra stuff.
			timeStr += String.format(loc, " (%1$tb-%1$td)", cal);
		}
		
		dict.addLine(dateStr, timeStr, null);
		
		String type = shift.getLeaveType();
		
		if (type == null)
		{
			type = "";
		}
		
		dict.addLine(getString(R.string.lbl_shift_type), type, null);
		
		// Splits the elapsed seconds into whole hours and leftover minutes, so 9000 seconds gives
		// 2 and 30. The replacements then drop a leading "0 hours " and a trailing " 0 minutes",
		// so 45 minutes shows as "45 minutes" and exactly 2 hours as "2 hours". A zero duration
		// shows as "0 minutes".
		long diff = (end.getTime() - start.getTime())/1000;
		long hours = diff/3600;
		long minutes = (diff - hours*3600)/60;
		
		String durationStr = String.format(loc, "%d hours %d minutes", hours, minutes).replaceAll("^0 hours ", "").replace(" 0 minutes", "");
		
		dict.addLine(getString(R.string.lbl_duration), durationStr, null);
		
		String createdStr = String.format(loc, "%1$tD %1$tT", shift.getDateCreated());
		
		dict.addLine(getString(R.string.lbl_date_created), createdStr, null);
		
		String changedStr = String.format(loc, "%1$tD %1$tT", shift.getDateUpdated());
		
		dict.addLine(getString(R.string.lbl_date_updated), changedStr, null);
		
		dict.commit(this);
	}
	
	@Override
	public void onResume()
	{
		EEOrg org = timesheetManager.getUser().getCurrentOrg();
		TimeZone defaultTimeZone = TimeZone.getDefault();
		TimeZone orgTimeZone = null;
		String tzStr = (org != null ? org.getTimeZone(): null);
        
		if (tzStr != null)
		{
			// TimeZone.getTimeZone returns GMT for an id it does not recognise, so an unknown org
			// zone formats the values in GMT.
			orgTimeZone = TimeZone.getTimeZone(tzStr);
		}
		
		if (orgTimeZone != null)
		{
			TimeZone.setDefault(orgTimeZone);
		}
		
		configureView();
		// Restoring the saved default keeps the org zone from affecting formatting elsewhere in
		// the app.
		TimeZone.setDefault(defaultTimeZone);
		
		super.onResume();
	}
	
	public void setTimesheetManager(EETimesheetManager timesheetManager)
    {
    	this.timesheetManager = timesheetManager;
    }
	
	public void setShift(EELeaveShift shift)
	{
		this.shift = shift;
	}
}
