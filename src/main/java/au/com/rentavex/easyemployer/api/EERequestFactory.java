/*
 * Builds the configured network requests the app sends to its server, starting from one base URL
 * that is parsed into a host (with any explicit port), a path prefix and an ordered set of default
 * query parameters. Most builders follow the same path: they form an https URL from the host and
 * usually the path prefix, copy the defaults into a fresh LinkedHashMap, add call-specific keys,
 * optionally add the device location and time zone, and hand everything to createEERequest.
 * createEERequest wraps the superclass request, attaches Basic credentials, stores the parameters
 * and sets a default priority. Each builder then labels its result with a request-type constant, a
 * title and a description, and sometimes a priority, a user-initiated flag or a reference record
 * id. Shared state is the parsed base URL, the last location passed to setLocation and one Random,
 * and setBaseUrl must have accepted a URL before any builder runs, which the constructor arranges.
 */
package au.com.rentavex.easyemployer.api;

import android.location.Location;
import android.util.Base64;

import au.com.rentavex.easyemployer.networking.EEMobileApiNetworkRequest;
import au.com.rentavex.easyemployer.networking.EENetworkRequest;

import com.renveto.libnetwork.LRNetworkRequestFactory;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Extends LRNetworkRequestFactory for its createRequest; one instance holds the base URL state
 * that every builder reads, so a new base URL changes all requests built after it.
 */
public class EERequestFactory extends LRNetworkRequestFactory {
	
	/**
	 * Request-type tags that builders set with setRequestType; the numeric values do not follow
	 * declaration order, so always compare against the constant, never an assumed sequence.
	 */
	public static final int EERequestTypeVersion						=   1;
	public static final int EERequestTypeOrgDetails						=   5;
	public static final int EERequestTypeOrgThumb						=   6;
	public static final int EERequestTypeUserInfo						=   4;
	public static final int EERequestTypeShiftsInProgress				=   7;
	public static final int EERequestTypeBreaksInProgress				=   8;
	public static final int EERequestTypeAvailableBreaks				=   9;
	public static final int EERequestTypeOnlineClockOn					=  10;
	public static final int EERequestTypeOfflineClockOn					=  11;
	public static final int EERequestTypeOnlineClockOff					=  12;
	public static final int EERequestTypeOfflineClockOff				=  13;
	public static final int EERequestTypeBreakClockOn					=  14;
	public static final int EERequestTypeBreakClockOff					=  15;
	public static final int EERequestTypeSendMessage					=  19;
	public static final int EERequestTypeUpcomingShifts					=  22;
	public static final int EERequestTypeNoticeDetails					=  20;
	public static final int EERequestTypeNoticeRead						=  21;
	public static final int EERequestTypeNoticePost						=  24;
	public static final int EERequestTypeNoticeUserNotice		    	=  25;
	public static final int EERequestTypeLeaveInfo          			=  26;
	public static final int EERequestTypeLeaveShifts        			=  27;
	public static final int EERequestTypeRosterConfirmation 			=  23;
	public static final int EERequestTypeActualShifts 		 			=  17;
	public static final int EERequestTypeActualShiftConfirmation 		=  18;
	public static final int EERequestTypeAvailabilityDetails 			=  29;
	public static final int EERequestTypeAvailabilityUpdate 			=  30;
	public static final int EERequestTypeCustomEntityTypes				=  31;
	public static final int EERequestTypeLeaveList						=  32;
	public static final int EERequestTypeLeaveTypeList					=  33;
	public static final int EERequestTypeLeaveCreate					=  34;
	public static final int EERequestTypeLeaveUpdate					=  35;
	public static final int EERequestTypeTimeSheetList					=  36;
	public static final int EERequestTypeAuth_v2						=  37;

	
	/**
	 * Include codes read only by createMobileAPIRequest, where each maps to one include[...] query
	 * key and any other value is skipped by its switch.
	 */
	public static final int EERequestIncludeUser						=   1;
	public static final int EERequestIncludeOrganisations				=   2;
	public static final int EERequestIncludePermissions					=   3;
	public static final int EERequestIncludeModules						=   4;
	public static final int EERequestIncludeRoster						=	5;
	public static final int EERequestIncludeCustomEntities				=	6;
	public static final int EERequestIncludeAvailability				=   7;

	/**
	 * Last URL accepted by setBaseUrl; getBaseUrl hands it back unchanged.
	 */
	private URL baseUrl = null;
	/**
	 * Defaults parsed from the base URL's query plus app_key, kept in query order; every builder
	 * except createOrgThumbRequest copies them into its own parameter map.
	 */
	private HashMap<String, Object> baseParameters = null;
	/**
	 * Host, plus ':port' when the URL gives one explicitly, e.g. host h on port 8443 gives
	 * 'h:8443'; every request URL is built on this value.
	 */
	private String baseHostName = null;
	/**
	 * Path part of the base URL; builders append endpoint paths such as '/leave' straight onto it,
	 * except the version, auth, send-message, org-details and mobile calls, which skip it.
	 */
	private String basePath = null;
	/**
	 * When false, setBaseUrl keeps the current host, path and defaults; it starts true so the
	 * constructor's first call always applies.
	 */
	private boolean allowUrlUpdates = true;
	/**
	 * Second switch for addLocationParameters: location keys are added only when this is true and
	 * a fix has been set.
	 */
	private boolean includeLocation = true;
	/**
	 * Last fix given to setLocation; while null, no location keys are sent at all.
	 */
	private Location location = null;
	/**
	 * Source of the non-positive reference ids given to both clock-on requests and the notice-post
	 * request.
	 */
	private Random rng = new Random();
	
	/**
	 * Pass a non-null URL: with null, setBaseUrl returns early and every base field stays null, so
	 * the builders have no host or default map to work from.
	 */
	public EERequestFactory(URL url) {
		this.setBaseUrl(url);
	}
	
	/**
	 * Replaces host, path and defaults from url unless updates are disabled; the previous defaults
	 * are dropped rather than merged. In either case app_key is added when absent, so once a URL
	 * has been accepted the defaults always hold an app_key.
	 */
	public void setBaseUrl(URL url) {
		
		if(url == null)
			return;
		
		if(this.allowUrlUpdates) {
			
			this.baseUrl = url;
			
			this.baseHostName = this.baseUrl.getHost();
			
			if(this.baseUrl.getPort() >= 0)
				this.baseHostName += ":" + this.baseUrl.getPort();
			
			this.basePath = this.baseUrl.getPath();
			
			// A LinkedHashMap keeps the query's key order, which builders carry into their own
			// maps through putAll.
			this.baseParameters = new LinkedHashMap<String, Object>();
			
			// Pairs are split on '&' and then '='; values are stored raw, not URL-decoded. A pair
			// without '=' stores null, 'a=b=c' keeps only 'b', and a repeated key keeps its last
			// value at the first key's position, e.g. 'x=1&y&x=2' gives {x: '2', y: null}.
			String query = this.baseUrl.getQuery();
			if(query != null) {
		    	String[] splits = query.split("&");
		    	for(String split : splits) {
		    		String[] parts = split.split("=");
		    		String key = parts[0];
		    		String value = (parts.length > 1) ? parts[1] : null;
		    		
		    		this.baseParameters.put(key, value);
		    	}  		
	    	}		
		}
    	// Runs even when updates are disabled; an app_key already present in the URL query is kept
    	// and wins over the default.
    	if(!this.baseParameters.containsKey("app_key"))
    		this.baseParameters.put("app_key", "YOUR_APP_KEY");
	}
	
	URL getBaseUrl() {
		return this.baseUrl;
	}
	
	private Location getLocation() {
		return this.location;
	}
	
	void setLocation(Location location) {
		this.location = location;
	}
	
	public boolean getAllowUrlUpdates() {
		return this.allowUrlUpdates;
	}
	
	public void setAllowUrlUpdates(boolean flag) {
		this.allowUrlUpdates = flag;
	}
	
	public boolean getIncludeLocation() {
		return this.includeLocation;
	}
	
	public void setIncludeLocation(boolean flag) {
		this.includeLocation = flag;
	}
	
	
	
	/**
	 * Shared last step of the builders: the superclass builds the base request from method, url
	 * and params, which is then wrapped, given Basic credentials and the same params, and set to
	 * priority 3. Builders needing another priority set it afterwards, which replaces this 3.
	 */
	public EENetworkRequest createEERequest(String method, URL url, HashMap<String, Object> params, String username, String password) {
		
		EENetworkRequest customRequest = new EENetworkRequest(this.createRequest(method, url, params));
		
		this.addAuthParameters(customRequest, username, password);
		
		customRequest.setRequestParams(params);
		customRequest.setPriority(3);
		
		return customRequest;
		
	}

	/**
	 * Sets an HTTP Basic Authorization value; a null username sets nothing and a null password
	 * counts as empty. E.g. 'ann' with no password encodes 'ann:' as 'YW5uOg==', giving 'Basic
	 * YW5uOg=='.
	 */
	public void addAuthParameters(EENetworkRequest request, String username, String password) {

		
		if(username != null) {
			String encodedCredentials = "";
			
			if(password == null)
				password = "";
			
			String credString = String.format("%s:%s", username, password);
			byte[] credBytes = null;
			// Every Java platform must support UTF-8, so the catch is not expected to run; if it
			// did, the header would still be set as 'Basic ' with empty credentials.
			try {
				credBytes = credString.getBytes("utf-8");
				// NO_WRAP: a line break in the header value makes the request fail.
				encodedCredentials = Base64.encodeToString(credBytes, Base64.NO_WRAP);
			} catch(UnsupportedEncodingException e) {
				//Do nothing
			}
			request.setAuthorization(String.format("Basic %s", encodedCredentials));

		}

	}
	
	/**
	 * Adds five location[...] keys from the stored fix, only when both a fix exists and
	 * includeLocation is true. getTime is in milliseconds, so the timestamp is sent in whole
	 * seconds, e.g. 90500 ms becomes 90; altitude and accuracy are Android's metre values.
	 */
	private void addLocationParameters(HashMap<String, Object> params) {
		if(getLocation() != null && this.includeLocation) {
			params.put("location[latitude]", getLocation().getLatitude());
			params.put("location[longitude]", getLocation().getLongitude());
			params.put("location[altitude]", getLocation().getAltitude());
			params.put("location[accuracy]", getLocation().getAccuracy());
			params.put("location[timestamp]", getLocation().getTime() / 1000);
		}		
	}
	
	/**
	 * Sends the device's default zone ID, e.g. 'Australia/Sydney', read at build time, so a zone
	 * change after building is not reflected in an already built request.
	 */
	private void addTimezoneParameters(HashMap<String, Object> params) {
		params.put("time_zone", TimeZone.getDefault().getID());
	}
	
	//Auth endpoint for v2 of the API using basic auth
	public EENetworkRequest createAuthRequest2(String username, String password, String deviceToken, int orgIndex) {
		
		// Builds the login call against /api/1/mobile on the host, outside basePath, asking for
		// user, organisations, permissions and modules in one response, with location and an
		// optional push-token registration.
		HashMap<String, Object> params = new LinkedHashMap<String, Object>();
		
    	URL url = null;
    	
    	try {
			url = new URL(String.format("https://%s/api/1/mobile", this.baseHostName));
		} catch (MalformedURLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
    	
		params.putAll(this.baseParameters);
		// oindex is sent only for a positive index; 0 or below leaves it out entirely.
		if(orgIndex > 0)
			params.put("oindex", orgIndex);
		params.put("include[user]", 1);
		params.put("include[organisations]", 1);
		params.put("include[permissions]", 1);
		params.put("include[modules]", 1);
		addLocationParameters(params);
		
		//Register the device for push notifications
		if(deviceToken != null) {
			// Added only when a token is given, so a login without a token registers nothing; the
			// type is fixed.
			params.put("notification_type", "GCM");
			params.put("notification_device_token", deviceToken);
		}
		
		EENetworkRequest request = this.createEERequest("GET", url, params, username, password);
		
		request.setRequestType(EERequestTypeAuth_v2);
		request.setTitle("Authentication Request (v2)");
		request.setDescription("Attempting to verify credentials with server");
		// Replaces the priority 3 that createEERequest set, giving this call priority 1.
		request.setPriority(1);
		
		return request;
	}

		
		/**
		 * Retrieves the current user's details
		 */
		public EENetworkRequest createUserInfoRequest(String username, String password) {
			// Asks /org_user/me for the caller's own record with groups, group memberships and
			// break types. The three include keys carry null values, the same form setBaseUrl
			// stores for a query flag without '='.
			HashMap<String, Object> params = new LinkedHashMap<String, Object>();
			
	    	URL url = null;
	    	
	    	try {
				url = new URL(String.format("https://%s%s/org_user/me", this.baseHostName, this.basePath));
			} catch (MalformedURLException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
	    	
			params.putAll(this.baseParameters);
			params.put("include[user_groups]", null);
			params.put("include[groups]", null);
			params.put("include[position_type_breaks]", null);
			params.put("groups[type]", "role");
			params.put("groups[without_permissions]", "1");
			params.put("groups[perm]", "membership");
			params.put("user_groups[perm]", "membership");
			params.put("position_type_breaks[without_permissions]", "1");
			params.put("include_pin", "1");
			params.put("include_perms", "1");
			params.put("without_permissions", "1");
			params.put("active", "1");
			params.put("terminated", "0");

			EENetworkRequest request = this.createEERequest("GET", url, params, username, password);
			
			request.setRequestType(EERequestTypeUserInfo);
			request.setTitle("User Details Request");
			request.setDescription("Retrieving user details from the server");
			
			return request;
		}

	    /*******
	      *  Availability Update Request
	      *******/
	     public EENetworkRequest createAvailabilityUpdateRequest(String username, String password, int userID, Date dateStart, Date dateEnd, String message, boolean onceOff, ArrayList<JSONObject> availabilities) {
			
			// PUTs the user's availability to /availability/{userID}; dateStart and dateEnd must
			// be non-null and are sent as long epoch seconds, not cast to int as in the clock
			// calls.
			HashMap<String, Object> params = new LinkedHashMap<String, Object>();
	    	URL url = null;
	    	
	    	try {
				url = new URL("https://" + this.baseHostName + this.basePath + "/availability/" + userID);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
	    	
			params.putAll(this.baseParameters);
			
			params.put("date_start", dateStart.getTime() / 1000);
			params.put("date_end", dateEnd.getTime() / 1000);
			if(message != null)
				params.put("message", message);
			// Booleans go to the server as 1 or 0, the same encoding used by the leave-create
			// call.
			params.put("once_off", onceOff ? 1 : 0);

			//Add availability params
			int i = 0;
			for(JSONObject availability : availabilities) {
				params.put(String.format(Locale.US, "availabilities[%d]", i), availability.toString());
				i++;
			}
			
			EENetworkRequest request = this.createEERequest("PUT", url, params, username, password);
			
			request.setRequestType(EERequestTypeAvailabilityUpdate);
			request.setUserInitiated(true);
			request.setTitle("Update Availability");
			request.setDescription(String.format("Update Availability for %s", dateStart.toString()));
			
			return request;
		}
	    
		/**
		 * Unauthenticated call: null credentials make addAuthParameters skip the header, and
		 * /version sits on the host root rather than under basePath.
		 */
		public EENetworkRequest createVersionRequest() {
			HashMap<String, Object> params = new LinkedHashMap<String, Object>();
			
	    	URL url = null;
	    	
	    	try {
				url = new URL(String.format("https://%s/version", this.baseHostName));
			} catch (MalformedURLException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
	    	
			params.putAll(this.baseParameters);
			
			EENetworkRequest request = this.createEERequest("GET", url, params, null, null);
			
			request.setRequestType(EERequestTypeVersion);
			request.setTitle("Version Request");
			request.setDescription("Getting the version number from the server");
			
			return request;
		}
		
	/*******
  *  List of Shifts In Progress
  *******/
	public EENetworkRequest createShiftsInProgressRequest(
			String username, 
			String password, 
			int userID) {
		
			// Lists the user's clocked-on shifts with their roster shift, breaks and group
			// included; priority 2 replaces the default 3.
			HashMap<String, Object> params = new LinkedHashMap<String, Object>();
	    URL url = null;
	    try {
				url = new URL(String.format("https://%s%s/actual_shift/clocked_on", this.baseHostName, this.basePath));
			} catch (MalformedURLException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
	    
		params.putAll(this.baseParameters);
		params.put("user_id", userID);
		params.put("include[assigned_roster_shift]", null);
		params.put("include[actual_shift_breaks]", null);
		params.put("include[group]", null);
		
		EENetworkRequest request = this.createEERequest("GET", url, params, username, password);
		
		request.setRequestType(EERequestTypeShiftsInProgress);

		request.setPriority(2);
		request.setTitle("Shifts In Progress");
		request.setDescription("Retrieving a list of shifts in progress");

		return request;
	}
	
	/*******
  *  List of Shift Breaks Inprogress
  *******/
	public EENetworkRequest createBreaksInProgressRequest(String username, String password, int userID) {
		
		// Same shape as the shifts-in-progress call but against on_break and without the group
		// include.
		HashMap<String, Object> params = new LinkedHashMap<String, Object>();
	    URL url = null;
		
	    try {
				url = new URL(String.format("https://%s%s/actual_shift/on_break", this.baseHostName, this.basePath));
			} catch (MalformedURLException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
	    
		params.putAll(this.baseParameters);
		params.put("user_id", userID);
		params.put("include[assigned_roster_shift]", null);
		params.put("include[actual_shift_breaks]", null);
		
		EENetworkRequest request = this.createEERequest("GET", url, params, username, password);

		request.setRequestType(EERequestTypeBreaksInProgress);
		request.setPriority(2);
		request.setTitle("Shifts In Progress");
		request.setDescription("Retrieving a list of breaks in progress");

		return request;
	}
	
	/*
	 * //  Available Breaks for the particular shifts
	 */
	public EENetworkRequest createAvailableBreaksRequest(String username, String password, int shiftID) {
		// shiftID is both part of the path and stored as the request's reference record id; only
		// the defaults are sent as parameters.
		HashMap<String, Object> params = new LinkedHashMap<String, Object>();
	    URL url = null;	
	    try {
			url = new URL("https://" + this.baseHostName + this.basePath + "/actual_shift/" + shiftID + "/available_breaks");
		} catch (MalformedURLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	    
		params.putAll(this.baseParameters);
		EENetworkRequest request = this.createEERequest("GET", url, params, username, password);

		request.setRequestType(EERequestTypeAvailableBreaks);
		request.setRefRecordId(shiftID);
		request.setTitle("Available Breaks Request");
		request.setDescription("Retrieving a list of available breaks");

		return request;
	}

	 /*******
  *  Upcoming and Today's Shifts
  *******/
	public EENetworkRequest createUpcomingShiftsRequest(
			String username, 
			String password, 
			Date date,
			int userID,
			int pageIndex
	) {

		// Pages through published roster shifts that start after date, oldest first, 50 per page;
		// pageIndex is passed through as given.
		HashMap<String, Object> params = new LinkedHashMap<String, Object>();
	    URL url = null;
	    try {
			url = new URL(String.format("https://%s%s/assigned_roster_shift", this.baseHostName, this.basePath));
		} catch (MalformedURLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	    
	    params.putAll(this.baseParameters);
		// The millisecond time is divided before the int cast, so only whole seconds are narrowed.
		params.put("date_start|gt", (int)(date.getTime() / 1000));
		params.put("include[group]", null);
		params.put("include[roles]", 1);
		params.put("include[actual_shifts]", null);
		params.put("group[perm]", "membership");
		params.put("sort_order", "date_start");
		params.put("roster[published]", "1");
		params.put("sort_order_dir", "ASC");
		params.put("user_id", userID);
		// In seconds, like date_start|gt just above.
		params.put("user_groups[active_at]", (int)(Calendar.getInstance().getTime().getTime() / 1000));
		params.put("per_page", 50);
		params.put("page", pageIndex);
		addTimezoneParameters(params);

		EENetworkRequest request = this.createEERequest("GET", url, params, username, password);

		request.setRequestType(EERequestTypeUpcomingShifts);
		request.setTitle("Upcoming Shifts Request");
		request.setDescription("Retrieve a list of upcoming shifts");
		
		return request;
	}

	/*******
  *  Clock On (Online Request)
  *******/
	public EENetworkRequest createOnlineClockOnRequest(String username, String password, int userID,int assignedRosterShiftID, Date clockOnDate) {

		// POSTs a clock-on for userID at clockOnDate; assignedRosterShiftID is sent both as
		// group_id and as the include[assigned_roster_shift] value, with location and time zone
		// attached.
		HashMap<String, Object> params = new LinkedHashMap<String, Object>();
	    URL url = null;
	    
	    try {
				url = new URL(String.format("https://%s%s/actual_shift/clock_on", this.baseHostName, this.basePath));
			} catch (MalformedURLException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
	    
		params.putAll(this.baseParameters);
		
		params.put("user_id", userID);
		params.put("group_id", assignedRosterShiftID);
		params.put("date_start", (int)(clockOnDate.getTime() / 1000));
		params.put("include[assigned_roster_shift]", assignedRosterShiftID);
		params.put("include[actual_shift_breaks]", null);
		params.put("include[group]", null);
		addLocationParameters(params);
		addTimezoneParameters(params);

		EENetworkRequest request = this.createEERequest("POST", url, params, username, password);
		
		request.setRequestType(EERequestTypeOnlineClockOn);
		request.setUserInitiated(true);
		request.setTitle("Clock On (Online)");
		// Never positive: -abs(n) is -n for every n except Integer.MIN_VALUE, where abs overflows
		// and the result stays MIN_VALUE; e.g. 42 gives -42 and 0 gives 0.
		request.setRefRecordId(-Math.abs(this.rng.nextInt()));
		request.setDescription("Clock on to a shift");

		return request;
	}
	
	/*******
  *  Clock On (Offline Request)
  *******/
	public EENetworkRequest createOfflineClockOnRequest(String username, String password, int userID,int assignedRosterShiftID, Date clockOnDate) {

		//Generate the url
		HashMap<String, Object> params = new LinkedHashMap<String, Object>();
	    // Same parameters as the online clock-on; only the clock_on_offline endpoint, request type
	    // and title differ.
	    URL url = null;
	    
	    try {
				url = new URL(String.format("https://%s%s/actual_shift/clock_on_offline", this.baseHostName, this.basePath));
			} catch (MalformedURLException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
	    
	    //Create the parameter array
		params.putAll(this.baseParameters);
		params.put("user_id", userID);
		params.put("group_id", assignedRosterShiftID);
		params.put("date_start", (int)(clockOnDate.getTime() / 1000));
		params.put("include[assigned_roster_shift]", assignedRosterShiftID);
		params.put("include[actual_shift_breaks]", null);
		params.put("include[group]", null);
		addLocationParameters(params);
		addTimezoneParameters(params);

		EENetworkRequest request = this.createEERequest("POST", url, params, username, password);
		
		request.setRequestType(EERequestTypeOfflineClockOn);
		request.setUserInitiated(true);
		request.setTitle("Clock On (Offline)");
		// Same non-positive random reference id as the online clock-on.
		request.setRefRecordId(-Math.abs(this.rng.nextInt()));
		request.setDescription("Clock on to a shift");

		return request;
	}
	
	
	/*******
  *  Clock Off (Online Request)
  *******/
	public EENetworkRequest createOnlineClockOffRequest(String username, String password, int userID, Date clockOffDate, int shiftID) {

		// PUTs date_end for userID; shiftID is not sent to the server but kept only as the
		// reference record id.
		HashMap<String, Object> params = new LinkedHashMap<String, Object>();
	    URL url = null;
	    
	    try {
				url = new URL(String.format("https://%s%s/actual_shift/clock_off", this.baseHostName, this.basePath));
			} catch (MalformedURLException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
	    
		params.putAll(this.baseParameters);
		params.put("user_id", userID);
		params.put("date_end", (int)(clockOffDate.getTime() / 1000));
		addLocationParameters(params);
		addTimezoneParameters(params);

		EENetworkRequest request = this.createEERequest("PUT", url, params, username, password);

		request.setRequestType(EERequestTypeOnlineClockOff);
		request.setUserInitiated(true);
		request.setRefRecordId(shiftID);
		request.setTitle("Clock Off (Online)");
		request.setDescription("Clock off a shift");

		return request;
	}
	
	/*******
  *  Clock Off (Offline Request)
  *******/
	public EENetworkRequest createOfflineClockOffRequest(String username, String password, int userID, Date clockOffDate, int shiftID) {

		// Mirrors the online clock-off against clock_off_offline; its description records the
		// clock-off time through Date.toString in the device's zone.
		HashMap<String, Object> params = new LinkedHashMap<String, Object>();
	    URL url = null;
	    
	    try {
				url = new URL(String.format("https://%s%s/actual_shift/clock_off_offline", this.baseHostName, this.basePath));
			} catch (MalformedURLException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
	    
		params.putAll(this.baseParameters);
		params.put("user_id", userID);
		params.put("date_end", (int)(clockOffDate.getTime() / 1000));
		addLocationParameters(params);
		addTimezoneParameters(params);

		EENetworkRequest request = this.createEERequest("PUT", url, params, username, password);

		request.setRequestType(EERequestTypeOfflineClockOff);
		request.setUserInitiated(true);
		request.setRefRecordId(shiftID);
		request.setTitle("Clock Off (Offline)");
		request.setDescription("Clocked off at " + clockOffDate.toString());

		return request;
	}
	
	
	/*******
  *  Start Break Clock On (Online Request)
  *******/
	public EENetworkRequest createBreakClockOnRequest(String username, String password, int userID,int breakTypeID, Date breakStartDate) {

		// Starts a break of breakTypeID, sent as position_type_break_id; no shift id is part of
		// the parameters.
		HashMap<String, Object> params = new LinkedHashMap<String, Object>();
	    URL url = null;
	    
	    try {
			url = new URL(String.format("https://%s%s/actual_shift_break/clock_on", this.baseHostName, this.basePath));
		} catch (MalformedURLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	    
		params.putAll(this.baseParameters);
		params.put("user_id", userID);
		params.put("position_type_break_id", breakTypeID);
		params.put("date_start", (int)(breakStartDate.getTime() / 1000));
		addLocationParameters(params);
		addTimezoneParameters(params);

		EENetworkRequest request = this.createEERequest("POST", url, params, username, password);
		
		request.setRequestType(EERequestTypeBreakClockOn);
		request.setUserInitiated(true);
		request.setTitle("Start Break");
		request.setDescription("Started break at " + breakStartDate.toString());

		return request;
	}
	
	/*******
  *  End Break Clock Off (Online Request)
  *******/
	public EENetworkRequest createBreakClockOffRequest(String username, String password, int userID, Date breakDate) {

		// Ends the user's break at breakDate; user_id and date_end are the only call-specific
		// keys.
		HashMap<String, Object> params = new LinkedHashMap<String, Object>();
	    URL url = null;
	    
	    try {
				url = new URL(String.format("https://%s%s/actual_shift_break/clock_off", this.baseHostName, this.basePath));
			} catch (MalformedURLException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
	    
		params.putAll(this.baseParameters);
		params.put("user_id", userID);
		params.put("date_end", (int)(breakDate.getTime() / 1000));
		addLocationParameters(params);
		addTimezoneParameters(params);

		EENetworkRequest request = this.createEERequest("PUT", url, params, username, password);

		request.setRequestType(EERequestTypeBreakClockOff);
		request.setUserInitiated(true);
		request.setTitle("End Break");
		request.setDescription("End break at " + breakDate.toString());
		return request;
	}
	
	/*******
  *  SendMessage
  *******/
	public EENetworkRequest createSendMessageRequest(String username, String password, int orgIndex, int actualShiftID, String message) {

		
		// PUTs to /api/1/actual_shift/message on the host root, outside basePath; unlike the auth
		// call, oindex is always sent, even when it is 0. The message text doubles as the request
		// description.
		HashMap<String, Object> params = new LinkedHashMap<String, Object>();
	    URL url = null;
	    
	    try {
			url = new URL(String.format("https://%s/api/1/actual_shift/message", this.baseHostName));
		} catch (MalformedURLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	    
		params.putAll(this.baseParameters);
		params.put("oindex", orgIndex);
		params.put("message", message);
		params.put("actual_shift_original_id", actualShiftID);
		addLocationParameters(params);
		

		EENetworkRequest request = this.createEERequest("PUT", url, params, username, password);
		
		request.setRequestType(EERequestTypeSendMessage);
		request.setUserInitiated(true);
		request.setRefRecordId(actualShiftID);
		request.setTitle("Send Message");
		request.setDescription(message);

		return request;
	}
	
	/*
	 * Organisation Details
	 */
	public EENetworkRequest createOrgDetailsRequest(String username, String password, int orgIndex) {
		
		// Reuses the /api/1/mobile endpoint; include[settings] carries orgIndex as its value, and
		// the explicit priority 3 equals createEERequest's default.
		HashMap<String, Object> params = new LinkedHashMap<String, Object>();
	    URL url = null;
	    
	    try {
			url = new URL(String.format("https://%s/api/1/mobile", this.baseHostName));
		} catch (MalformedURLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	    
		params.putAll(this.baseParameters);
		params.put("oindex", orgIndex);
		params.put("include[settings]", orgIndex);
		addLocationParameters(params);
		
		EENetworkRequest request = this.createEERequest("GET", url, params, username, password);
		request.setRequestType(EERequestTypeOrgDetails);
		request.setTitle("Organsiation Detail Request");
		request.setDescription("Requesting organisation details from the server");
		request.setPriority(3);
		return request;
	}
	
	/*
	 * Organisation Thumbnail
	 */
	public EENetworkRequest createOrgThumbRequest(String path) {
		
		HashMap<String, Object> params = new HashMap<String, Object>();
	    URL url = null;
	    
	    try {
			url = new URL(String.format("https://%s/%s", this.baseHostName, path));
		} catch (MalformedURLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	    
		EENetworkRequest request = this.createEERequest("GET", url, params, null, null);
		request.setRequestType(EERequestTypeOrgThumb);
		request.setPriority(3);
		return request;
	}

/*
 * Creates the request to download notices
 */
	public EENetworkRequest createNoticeDetailsRequest(String username, String password, int userID, int page, int lastID) {
		
		// Fetches up to 5 user notices per page, newest id first, keeping only ids strictly above
		// lastID, so lastID 0 asks for all; notice types are sent as the list '1,2,3'.
		HashMap<String, Object> params = new LinkedHashMap<String, Object>();
		URL url = null;
		
		try {
			url = new URL(String.format("https://%s%s/user_notice", this.baseHostName, this.basePath));
		} catch (MalformedURLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		
		
		params.putAll(this.baseParameters);
  		params.put("user_id", userID);
  		params.put("include[notice]", null);
  		params.put("sort_order", "user_notice_id");
  		params.put("sort_order_dir", "desc");
  		params.put("notice[include_from_name]", 1);
  		params.put("notice[type|in]", "1,2,3");
  		params.put("location", 1);
  		params.put("per_page", 5);
  		params.put("page", page);
  		params.put("user_notice_id|gt", lastID);
  		addTimezoneParameters(params);
	    
  		EENetworkRequest request = this.createEERequest("GET", url, params, username, password);
		
		request.setRequestType(EERequestTypeNoticeDetails);
		request.setTitle("Notices Request");
		request.setDescription("Requesting current notices from the server");
		
		return request;
	}

	public EENetworkRequest createNoticeReadMessage(String username, String password, int userNoticeID) {
		
		// PUTs to /user_notice/{id}/mark_read carrying only the defaults, location and time zone.
		HashMap<String, Object> params = new LinkedHashMap<String, Object>();
		URL url = null;
		
		try {
			url = new URL("https://" + this.baseHostName + this.basePath + "/user_notice/" + userNoticeID + "/mark_read");
		} catch (MalformedURLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		
		
		params.putAll(this.baseParameters);
		addLocationParameters(params);
  		addTimezoneParameters(params);

  		EENetworkRequest request = this.createEERequest("PUT", url, params, username, password);
		
		request.setRequestType(EERequestTypeNoticeRead);
		request.setUserInitiated(true);
		request.setTitle("Notices Read");
		request.setDescription("Telling the server you read a message");
		
		return request;
	}
	
  //Create a notice
  public EENetworkRequest createNoticePostRequest(String username, String password, String title, String message, int userID, Date date) {
    
  // POSTs a new notice from userID; date_sent stays a long in seconds, rich 0 and type 1 are
  // fixed, and the request gets a random non-positive reference id like the clock-on calls.
  HashMap<String, Object> params = new LinkedHashMap<String, Object>();
	URL url = null;
	
	try {
		url = new URL(String.format("https://%s%s/notice", this.baseHostName, this.basePath));
	} catch (MalformedURLException e) {
		e.printStackTrace();
		throw new RuntimeException(e);
	}
	
	params.putAll(this.baseParameters);
	params.put("from_user_id", userID);
	params.put("subject", title);
	params.put("date_sent", date.getTime() / 1000L);
	params.put("body", message);
	params.put("rich", 0);
	params.put("type", 1);
	addTimezoneParameters(params);

	EENetworkRequest request = this.createEERequest("POST", url, params, username, password);
	
	request.setRequestType(EERequestTypeNoticePost);
	request.setUserInitiated(true);
	request.setRefRecordId(-Math.abs(this.rng.nextInt()));
	request.setTitle("Create Notice");
	request.setDescription(title);
	
	return request;
  }
  
  /*
   * Creates the user notice
   */

  public EENetworkRequest createNoticeUserNotice(String username, String password, int userNoticeID, int userID, String fromUserName, int locationId) {
	  // POSTs a user_notice for userID; the userNoticeID argument is sent as notice_id and also
	  // stored as the reference record id.
	  HashMap<String, Object> params = new LinkedHashMap<String, Object>();
		URL url = null;
		
		try {
			url = new URL(String.format("https://%s%s/user_notice", this.baseHostName, this.basePath));
		} catch (MalformedURLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		
		params.putAll(this.baseParameters);
		params.put("user_id", userID);
		params.put("notice_id", userNoticeID);
		params.put("location", locationId);
		params.put("from_name", fromUserName);
		addTimezoneParameters(params);

		EENetworkRequest request = this.createEERequest("POST", url, params, username, password);
		
		request.setRequestType(EERequestTypeNoticeUserNotice);
		request.setUserInitiated(true);
		request.setRefRecordId(userNoticeID);
		request.setTitle("Mail Notice");
		request.setDescription("");
		
		return request;
  }
  
  public EENetworkRequest createLeaveInfoRequest(String username, String password, int userID, int leaveID) {
	  // GETs /leave/{leaveID} with its type name, user and recurrence; the reference record id is
	  // userID, not leaveID.
	  HashMap<String, Object> params = new LinkedHashMap<String, Object>();
		URL url = null;
		
		try {
			url = new URL("https://" + this.baseHostName + this.basePath + "/leave/" + leaveID);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		
		params.putAll(this.baseParameters);
		params.put("include_leave_type_name", 1);
		params.put("include[user]", 1);
		params.put("include[recurrence]", 1);
  		addTimezoneParameters(params);
	    
  		EENetworkRequest request = this.createEERequest("GET", url, params, username, password);
		
		request.setRequestType(EERequestTypeLeaveInfo);
		request.setRefRecordId(userID);
		request.setTitle("Leave Request Details");
		request.setDescription("Requesting leave details");
		
		return request;
  }
  
  public EENetworkRequest createLeaveShiftsRequest(String username, String password, int userID, Date startDateFilter, Date endDateFilter, int pageIndex) {
	  // Lists userID's leave shifts with status '1' between the two filters, newest first, 50 per
	  // page. A null filter is sent as 0 rather than omitted, e.g. a null end date gives
	  // date_start|lt = 0.
	  HashMap<String, Object> params = new LinkedHashMap<String, Object>();
		URL url = null;
		
		try {
			url = new URL(String.format("https://%s%s/leave_shift", this.baseHostName, this.basePath));
		} catch (MalformedURLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		
		params.putAll(this.baseParameters);
		params.put("sort_order", "date_start");
		params.put("sort_order_dir", "desc");
		params.put("status", "1");
		params.put("per_page", "50");
		params.put("page", pageIndex);
		params.put("user_id", userID);
		params.put("date_start|gte", startDateFilter != null ? startDateFilter.getTime() / 1000 : 0);
		params.put("date_start|lt", endDateFilter != null ? endDateFilter.getTime() /1000 : 0);
		params.put("include[leave]", null);
		params.put("leave[include_leave_type_name]", null);
  		addTimezoneParameters(params);
	    
  		EENetworkRequest request = this.createEERequest("GET", url, params, username, password);
		request.setRequestType(EERequestTypeLeaveShifts);
		request.setTitle("Leave Shifts Request");
		request.setDescription("Requesting leave shifts from the server");
		request.setPriority(3);
		return request;
  }
	  
	  public EENetworkRequest createRosterConfirmation(String username, String password, int rosterShiftID) {
		  HashMap<String, Object> params = new LinkedHashMap<String, Object>();
			URL url = null;
			try {
				url = new URL("https://" + this.baseHostName + this.basePath + "/assigned_roster_shift/" + rosterShiftID + "/confirm");
			} catch (MalformedURLException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
			params.putAll(this.baseParameters);

			addLocationParameters(params);
			addTimezoneParameters(params);
		    
		    EENetworkRequest request = this.createEERequest("PUT", url, params, username, password);
		
			request.setRequestType(EERequestTypeRosterConfirmation);
			request.setUserInitiated(true);
			request.setRefRecordId(rosterShiftID);
			request.setTitle("Roster - Confirm Shift");
			request.setDescription("Confirming a shift on the server");
			
			return request;
	  }
	  
	  /*
	   *  Timesheets List
	   */
	  public EENetworkRequest createTimesheetListRequest(String username, String password, int userID, int page) {
		  // Lists the user's timesheets with status 1 that are not finalised and end within the
		  // last 90 days, latest end first, 50 per page.
		  HashMap<String, Object> params = new LinkedHashMap<String, Object>();
			URL url = null;
			try {
				url = new URL(String.format("https://%s%s/timesheet", this.baseHostName, this.basePath));
			} catch (MalformedURLException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
			
			Date startDate = new Date();
			// 1000L makes the product a long: 90 days is 7,776,000,000 ms, more than an int can
			// hold, so int arithmetic would overflow.
			startDate.setTime(startDate.getTime() - (1000L * 60 * 60 * 24 * 90));
			
			params.putAll(this.baseParameters);
			params.put("sort_order", "date_end");
			params.put("sort_order_dir", "desc");
			params.put("status", "1");
			params.put("is_finalised", "0");
			params.put("date_end|gt", startDate.getTime() / 1000);
			params.put("per_page", "50");
			params.put("page", page);
			addLocationParameters(params);
		    addTimezoneParameters(params);
		    
		    EENetworkRequest request = this.createEERequest("GET", url, params, username, password);
			
			request.setRequestType(EERequestTypeTimeSheetList);
			request.setTitle("Notices Request");
			request.setDescription("Requesting current notices from the server");
			request.setPriority(3);
			return request;
	  }

	  public EENetworkRequest createActualShiftsRequest(String username, String password, int userID, Date startDateFilter, Date endDateFilter, int page) {
		 
			// Same paging and null-as-0 date filters as the leave-shift list, over actual_shift
			// with roster shift, breaks and group included.
			HashMap<String, Object> params = new LinkedHashMap<String, Object>();
			URL url = null;
			try {
				url = new URL(String.format("https://%s%s/actual_shift", this.baseHostName, this.basePath));
			} catch (MalformedURLException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
			
			params.putAll(this.baseParameters);
			params.put("sort_order", "date_start");
			params.put("sort_order_dir", "desc");
			params.put("status", "1");
			params.put("per_page", "50");
			params.put("page", page);
			params.put("user_id", userID);
			params.put("date_start|gte", startDateFilter != null ? startDateFilter.getTime() / 1000 :0);
			params.put("date_start|lt", endDateFilter != null ? endDateFilter.getTime() / 1000 : 0);
			params.put("include[assigned_roster_shift]", null);
			params.put("include[actual_shift_breaks]", null);
			params.put("include[group]", null);
		    addTimezoneParameters(params);
		    
		    EENetworkRequest request = this.createEERequest("GET", url, params, username, password);
			
			request.setRequestType(EERequestTypeActualShifts);
			request.setTitle("Notices Request");
			request.setDescription("Requesting current notices from the server");
			request.setPriority(3);
			return request;
	  }
	  /*
	   * Confirm shift (timesheet reference)
	   */
	  public EENetworkRequest createActualShiftConfirmation(String username, String password, int userID, int timesheetID) {
		  
		  	// PUTs to /actual_shift/{timesheetID}/confirm with only the defaults; the id is also
		  	// stored as the reference record id.
		  	HashMap<String, Object> params = new LinkedHashMap<String, Object>();
			URL url = null;
			
			try {
				url = new URL("https://" + this.baseHostName + this.basePath + "/actual_shift/" + timesheetID + "/confirm");
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			
			params.putAll(this.baseParameters);
			
		    EENetworkRequest request = this.createEERequest("PUT", url, params, username, password);
		    
		    request.setRequestType(EERequestTypeActualShiftConfirmation);
		    request.setUserInitiated(true);
		    request.setRefRecordId(timesheetID);
		    request.setTitle("Confirm Shift");
		    request.setDescription("Confirmed shift at " + (new Date()).toString());
		    return request;
	  }
	  
	  /**********
	   * Availability Details
	  **********/
	  public EENetworkRequest createAvailabilityRequest(String username, String password, int orgIndex, int userID, Date dateFrom, Date dateUntil) {
		  
		  	// Reads userID's availability between dateFrom and dateUntil; both dates must be
		  	// non-null.
		  	HashMap<String, Object> params = new LinkedHashMap<String, Object>();
			URL url = null;
			
			try {
				url = new URL("https://" + this.baseHostName + this.basePath + "/availability/" + userID);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			
			params.putAll(this.baseParameters);
			params.put("from", dateFrom.getTime() / 1000);
			// One second is taken off so the range ends just before dateUntil, e.g. 86400000 ms
			// gives until = 86399.
			params.put("until", (dateUntil.getTime() / 1000) -1);
			
		    EENetworkRequest request = this.createEERequest("GET", url, params, username, password);
		    request.setRequestType(EERequestTypeAvailabilityDetails);
		    request.setPriority(3);
		    request.setTitle("Availability Details");
		    request.setDescription("Retrieve availability for " + dateFrom.toString());
		    return request;
	  }
	  
	    /**********
	     * Custom Entity Type Request
	    **********/
	    public EENetworkRequest createCustomEntityTypeRequest(String username, String password) {
		  
		  	// GETs the custom entity types with only the defaults and credentials.
		  	HashMap<String, Object> params = new LinkedHashMap<String, Object>();
			URL url = null;
			
			try {
				url = new URL(String.format("https://%s%s/custom_entity_type", this.baseHostName, this.basePath));
			} catch (MalformedURLException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
			
			params.putAll(this.baseParameters);
			
		    EENetworkRequest request = this.createEERequest("GET", url, params, username, password);
		    request.setRequestType(EERequestTypeCustomEntityTypes);
		    request.setTitle("Custom Entity Type Request");
		    request.setDescription("Identifying user permissions");
		    return request;
	    }
	
	 /*
	  * Leave Create
	  */
	  public EENetworkRequest createLeaveRequest(String username, String password, int leaveTypeID, Date dateStart, Date dateEnd, String comment, boolean paid,
		    boolean flexible, boolean dateStartAllDay, boolean dateEndAllDay
	  ) {
		  	// POSTs a new leave request; each boolean is sent as 1 or 0 and both dates as whole
		  	// epoch seconds, with the period and hour totals requested back. Priority 2 replaces
		  	// the default.
		  	HashMap<String, Object> params = new LinkedHashMap<String, Object>();
			URL url = null;
			try {
				url = new URL(String.format("https://%s%s/leave", this.baseHostName, this.basePath));
			} catch (MalformedURLException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
			
			params.putAll(this.baseParameters);
			params.put("date_start", dateStart.getTime() / 1000);
			params.put("date_end", dateEnd.getTime() / 1000);
			// A null or empty comment becomes a single space, so the comment key is always present
			// and never empty.
			if(comment != null && comment.length() > 0)
				params.put("comment", comment);
			else 
				params.put("comment", " ");
			params.put("leave_type_id", leaveTypeID);
			params.put("paid", paid ? 1 : 0);
			params.put("flexible", flexible ? 1 : 0);
			params.put("date_start_all_day", dateStartAllDay ? 1 : 0);
			params.put("date_end_all_day", dateEndAllDay ? 1 : 0);
			params.put("include[date_period]", 1);
			params.put("include[hour_totals]", 1);

			addLocationParameters(params);
			
		    EENetworkRequest request = this.createEERequest("POST", url, params, username, password);
		    request.setRequestType(EERequestTypeLeaveCreate);
		    request.setUserInitiated(true);
		    request.setTitle("Create Leave Request");
		    request.setDescription("Creating a new leave request");
		    request.setPriority(2);
		    return request;
	  }
	  
	  /*
	   * Leave List
	   */
	  public EENetworkRequest createLeaveListRequest(String username, String password, int userID, Date scrollDate, int page, int limit) {
		  	// Pages through userID's leave with status 1, limit entries per page, including period
		  	// and hour totals.
		  	HashMap<String, Object> params = new LinkedHashMap<String, Object>();
			URL url = null;
			try {
				url = new URL(String.format("https://%s%s/leave", this.baseHostName, this.basePath));
			} catch (MalformedURLException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
			
			params.putAll(this.baseParameters);
			params.put("user_id", userID);
			params.put("status", 1);
			params.put("include[date_period]", 1);
			params.put("include[hour_totals]", 1);
			params.put("per_page", limit);
			params.put("page", page);
			
			addLocationParameters(params);
			
		    EENetworkRequest request = this.createEERequest("GET", url, params, username, password);
		    
		    request.setRequestType(EERequestTypeLeaveList);
		    request.setTitle("Leave List Request");
		    request.setDescription("Downloading leave request list");
		    
			// A negative userID sets the request status to 2; the request is still built and
			// returned.
			if(userID < 0)
				request.setStatus(2);
			
		    return request;
	  }
	  
	  
	  
	  /*
	   * Leave Types
	   */
	  public EENetworkRequest createLeaveTypesRequest(String username, String password, int userID, Date scrollDate, int page, int limit) {
		  	// Pages through leave types with entitlements and balances for userID, limit entries
		  	// per page.
		  	HashMap<String, Object> params = new LinkedHashMap<String, Object>();
			URL url = null;
			try {
				url = new URL(String.format("https://%s%s/leave_type", this.baseHostName, this.basePath));
			} catch (MalformedURLException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
			
			params.putAll(this.baseParameters);
			params.put("user_id", userID);
			// Without scrollDate the balance include is just 1; with one it is that date in epoch
			// seconds, e.g. 90500 ms gives 90.
			params.put("include[entitlement_balance]", scrollDate == null ? 1 : scrollDate.getTime() / 1000);
			params.put("include[entitlement]", 1);
			params.put("per_page", limit);
			params.put("page", page);
			
			addLocationParameters(params);
			
		    EENetworkRequest request = this.createEERequest("GET", url, params, username, password);
		    
		    request.setRequestType(EERequestTypeLeaveTypeList);
		    request.setTitle("Leave Types Request");
		    request.setDescription("Requesting leave types and balances");
		    
			// Same negative-userID status rule as the leave list.
			if(userID < 0)
				request.setStatus(2);
			
		    return request;
	  }


	  /*******
	     *  Mobile API request with the given includes
	     *******/
	    public EEMobileApiNetworkRequest createMobileAPIRequest(
	    	String username,
	    	String password,
	    	int orgIndex,
	    	int[] includes,
	    	HashMap<String, Object> additionalParams
	    	
		) {
			// Builds one /api/1/mobile call carrying several include flags and wraps it in an
			// EEMobileApiNetworkRequest that also records the include codes. Null or empty
			// includes return null before anything is built, so callers must handle null.
			HashMap<String, Object> params = new LinkedHashMap<String, Object>();
			
			//Check for null or no includes
			if(includes == null || includes.length == 0)
				return null;			

			URL url = null;
			
		    try {
				url = new URL(String.format("https://%s/api/1/mobile", this.baseHostName));
			} catch (MalformedURLException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
			
			// oindex only for a positive index, as in the auth call.
			if(orgIndex > 0)
				params.put("oindex", orgIndex);
	    	
	    	// Each known code adds its include key with 1; unknown codes are skipped and repeated
	    	// codes rewrite the same key, e.g. {1, 4} adds include[user] and include[modules].
	    	for(int include : includes) {
	    		switch(include) {
	    		case EERequestIncludeUser:
	    			params.put("include[user]", 1);
	    			break;
	    		case EERequestIncludeOrganisations:
	    			params.put("include[organisations]", 1);
	    			break;
	    		case EERequestIncludePermissions:
	    			params.put("include[permissions]", 1);
	    			break;
	    		case EERequestIncludeModules:
	    			params.put("include[modules]", 1);
	    			break;
	    		case EERequestIncludeRoster:
	    			params.put("include[roster]", 1);
	    			break;
	    		case EERequestIncludeCustomEntities:
	    			params.put("include[custom_entity_types]", 1);
	    			break;
	    		case EERequestIncludeAvailability:
	    			params.put("include[availability]", 1);
	    			break;
	    		}
	    	}
			// Defaults come after the includes here, and additionalParams last, so a caller's key
			// overrides both a default and an include of the same name.
			params.putAll(this.baseParameters);
			if(additionalParams != null)
				params.putAll(additionalParams);
			
			EENetworkRequest request = this.createEERequest("GET", url, params, username, password);
			// The wrapper is itself an EENetworkRequest, so it receives its own Authorization and
			// priority below rather than relying on the inner request's.
			EEMobileApiNetworkRequest mobileApiRequest = new EEMobileApiNetworkRequest(request);

			mobileApiRequest.setMobileApiCalls(includes);
			this.addAuthParameters(mobileApiRequest, username, password);
			mobileApiRequest.setPriority(3);

			return mobileApiRequest;
		}    
}
