/*
 * Holds one organisation's settings, starting from defaults: a 7-day roster starting at the
 * current week's first day, with flexible leave on. updateDetails queues an org-details request,
 * and its listener copies the name, time zone, thumbnail and roster and leave settings from the
 * response, reading a nested "settings" object when there is one. needsUpdate is cleared only
 * after an error-free response.
 */
package au.com.rentavex.easyemployer.api;

import au.com.rentavex.easyemployer.networking.EENetworkRequest;

import com.renveto.libnetwork.LRNetworkRequest;
import com.renveto.libnetwork.LRNetworkRequestQueue;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class EEOrg {
	private int orgId = 0;
	private String orgName = null;
	private String thumbUrl = null;
	private String cacheFileName = null;
	private String timeZone = null;
	/**
	 * True until a details response without errors arrives.
	 */
	private boolean needsUpdate = true;
	private Date rosterStart = null;
	private int rosterLength = 7;
	private boolean flexibleLeave = true;
	private boolean hasTimesheets = false;
	
	private LRNetworkRequest.LRNetworkRequestListener updateListener = new LRNetworkRequest.LRNetworkRequestListener() {
		@Override
		public void requestComplete(LRNetworkRequest request) {
			EENetworkRequest eeRequest = (EENetworkRequest) request;
			Error[] errors = eeRequest.getErrors();
			
			// Any error leaves every field unchanged and needsUpdate true, but the request is
			// still closed at status 4.
			if ((errors == null) || (errors.length == 0)) {
				JSONObject jsonData = eeRequest.getJsonData();
				JSONObject settings = jsonData.optJSONObject("settings");
				// Settings are read from the nested object when present, otherwise from the top
				// level of the response.
				if (settings != null) jsonData = settings;
				
				orgName = jsonData.optString("name", null);
				String timeZone = jsonData.optString("time_zone", null);
				if (timeZone != null) setTimeZone(timeZone);
				thumbUrl = jsonData.optString("thumb_url");
				
				JSONObject rosterLengthSetting = jsonData.optJSONObject("ORG_ROSTER_LENGTH");
				if (rosterLengthSetting != null) rosterLength = rosterLengthSetting.optInt("value", 7);
				
				JSONObject rosterStartSetting = jsonData.optJSONObject("ORG_ROSTER_START");
				if (rosterStartSetting != null) {
					// The value is taken as seconds since the epoch, so a value of 1000 becomes
					// 1000000 ms; zero or a missing value keeps the current start.
					long rosterStartTime = rosterStartSetting.optLong("value", 0);
					if (rosterStartTime != 0)
						rosterStart = new Date(rosterStartTime * 1000);
				}
				
				// Missing keys keep the current values.
				boolean flexibleLeave = jsonData.optBoolean("flexible_leave", EEOrg.this.flexibleLeave);
				setFlexibleLeave(flexibleLeave);
				
				boolean hasTimesheets = jsonData.optBoolean("has_timesheets", EEOrg.this.hasTimesheets);
				setHasTimesheets(hasTimesheets);
				
				setNeedsUpdate(false);
			}
			
			eeRequest.setStatus(4);
		}
	};
	
	public int getOrgId() {
		return orgId;
	}
	
	public void setOrgId(int orgId) {
		this.orgId = orgId;
	}
	
	public String getOrgName() {
		return orgName;
	}
	
	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}
	
	public String getThumbUrl() {
		return thumbUrl;
	}
	
	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}
	
	public boolean hasTimesheets() {
		return hasTimesheets;
	}
	
	public void setHasTimesheets(boolean hasTimesheets) {
		this.hasTimesheets = hasTimesheets;
	}
	
	public boolean flexibleLeave() {
		return flexibleLeave;
	}
	
	public void setFlexibleLeave(boolean flexibleLeave) {
		this.flexibleLeave = flexibleLeave;
	}
	
	public String getCacheFileName() {
		return cacheFileName;
	}
	
	public void setCacheFileName(String cacheFileName) {
		this.cacheFileName = cacheFileName;
	}
	
	public boolean needsUpdate() {
		return needsUpdate;
	}
	
	public void setNeedsUpdate(boolean needsUpdate) {
		this.needsUpdate = needsUpdate;
	}
	
	public void updateDetails(EERequestFactory requestFactory, LRNetworkRequestQueue requestQueue, String username, String password, int priority) {
		// Does nothing when offline; the queue is checked again just before adding.
		if (requestQueue.isOnline()) {
			LRNetworkRequest request = requestFactory.createOrgDetailsRequest(username, password, orgId);
			request.setPriority(priority);
			request.setListener(updateListener);
			
			if (requestQueue.isOnline())
				requestQueue.addRequest(request);
		}
	}
	
	public String getTimeZone() {
		return timeZone;
	}
	
	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}
	
	public Date getRosterStart() {
		return rosterStart;
	}
	
	public void setRosterStart(Date rosterStart) {
		this.rosterStart = rosterStart;
	}
	
	public int getRosterLength() {
		return rosterLength;
	}
	
	public void setRosterLength(int rosterLength) {
		this.rosterLength = rosterLength;
	}
	
	public EEOrg() {
		Calendar cal = Calendar.getInstance();
		int firstDayOfWeek = cal.getFirstDayOfWeek();
		
		// Default roster start is midnight on the first day of the current week
		cal.setTimeInMillis(EETimesheet.midnight(cal.getTime()));
		while (cal.get(Calendar.DAY_OF_WEEK) != firstDayOfWeek)
			cal.add(Calendar.DATE, -1);
		
		rosterStart = cal.getTime();
	}
}
