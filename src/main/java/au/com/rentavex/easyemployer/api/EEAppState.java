/*
 * Holds the signed-in user's session state and keeps a per-user on-disk cache in sync with it.
 * This state includes the request factory, authenticator, request queue, time clock, the roster,
 * notice, timesheet, availability and leave managers, and a next-update date and expiry date for
 * each cached data set. loadCachedState reads the user table, rebuilds the user's objects from an
 * XML cache through the form-data model, re-registers queued network requests, and starts a
 * Handler loop that calls updateCaches every five minutes. updateCaches first writes the state
 * back to disk and drops data whose expiry has passed. Only when the queue reports online does it
 * ask each manager to refresh data whose next-update date has passed. The collaborators must be
 * set through the setters before loadCachedState, because loading dereferences the authenticator,
 * timesheet, availability and leave managers without null checks.
 */
package au.com.rentavex.easyemployer.api;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import androidx.core.content.ContextCompat;

import au.com.rentavex.easyemployer.networking.EENetworkRequest;

import com.renveto.droplet.formsmodel.FormDataCollection;
import com.renveto.droplet.formsmodel.FormDataObject;
import com.renveto.droplet.formsmodel.FormDataProcessor;
import com.renveto.droplet.formsmodel.XMLFormDataProcessor;
import com.renveto.libnetwork.LRNetworkRequest;
import com.renveto.libnetwork.LRNetworkRequestQueue;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EEAppState {
	/**
	 * Each LIFE/UPDATE pair gives, in ms after a refresh, when the data expires and when the next
	 * refresh is due. 30 days is 2,592,000,000 ms, past the int maximum of 2,147,483,647, so the L
	 * suffix is needed to make the product long.
	 */
	private static final long CACHE_BREAKS_LIFE = 1000L * 60 * 60 * 24 * 30;
	private static final long CACHE_BREAKS_UPDATE = 1000 * 60 * 60 * 24;
	/**
	 * 90 days is 7,776,000,000 ms, which only fits because the L suffix makes the multiplication
	 * long.
	 */
	private static final long CACHE_TIMESHEETS_LIFE = 1000L * 60 * 60 * 24 * 90;
	private static final long CACHE_TIMESHEETS_UPDATE = 1000 * 60 * 60 * 24;
	/**
	 * Computed in int arithmetic: 7 days is 604,800,000 ms, which still fits in an int before
	 * widening.
	 */
	private static final long CACHE_ROSTER_LIFE = 1000 * 60 * 60 * 24 * 7;
	/**
	 * 5 minutes is 300,000 ms, the same as CACHE_REFRESH, so each timer tick finds the roster due
	 * again.
	 */
	private static final long CACHE_ROSTER_UPDATE = 1000 * 5 * 60;
	private static final long CACHE_GROUPS_LIFE = 1000L * 60 * 60 * 24 * 30;
	private static final long CACHE_GROUPS_UPDATE = 1000 * 5 * 60;
	private static final long CACHE_NOTICES_LIFE = 1000L * 60 * 60 * 24 * 30;
	/**
	 * One minute is shorter than the timer period, so when updateCaches is driven only by the
	 * timer loop, notices refresh on every tick.
	 */
	private static final long CACHE_NOTICES_UPDATE = 1000 * 60;
	/**
	 * Used both as the first delay and as the repeat delay of the Handler loop started in
	 * loadCachedState.
	 */
	public final static int CACHE_REFRESH = 5 * 60 * 1000; // once every 5 minutes
	/**
	 * Window in ms within which a new location fix replaces the current one only if it is at least
	 * as accurate.
	 */
	private static long LOCATION_MIN_TIME = 60 * 1000L;
	
	/**
	 * Values for stateId. In this class, only verifyPermissions changes the state itself, moving
	 * it from Authenticated to Authorized.
	 */
	public final static int EEAppState_Init = 0;
	public final static int EEAppState_Authenticated = 1;
	public final static int EEAppState_Authorized = 2;
	public final static int EEAppState_Idle = 3;
	public static final int EEAppState_NotClockedOn = 4;
	public static final int EEAppState_ClockedOn = 5;
    public static final int EEAppState_OnBreak = 6;
	
	private int stateId;
	
	private EERequestFactory requestFactory;
	
	private EEAuthenticator authenticator;
	
	private LRNetworkRequestQueue requestQueue;
	
	private EETimeClock timeClock;
	/**
	 * Each *Update date marks when the next refresh is due and each *Expiry date when cached data
	 * is dropped; null Update dates make updateCaches refresh at once.
	 */
	private Date rosterUpdate;
	private Date rosterExpiry;
	private Date groupsUpdate;
	private Date groupsExpiry;
	private Date breakTypesUpdate;
	private Date breakTypesExpiry;
	/**
	 * Only reset by clearCacheTimers and the setter; updateCaches does not read it.
	 */
	private Date currentShiftsUpdate;
	
	private EEEmployeeRoster userRoster;

	private Context context;
	/**
	 * Drives the periodic refresh loop; null means no loop is running, which is what lets
	 * loadCachedState avoid starting a second one.
	 */
	private Handler timer;

	private EENoticeManager noticeManager = null;
	private Date noticesUpdate;
	private Date noticesExpiry;

	/**
	 * Obtained lazily by startLocationManager and set back to null by stopLocationManager.
	 */
	LocationManager locationManager = null;
	/**
	 * Best fix kept by the listener's accuracy rule. It is not cleared when location updates stop.
	 */
	Location currentLocation = null;

	private EETimesheetManager timesheetManager = null;
	/**
	 * Timesheet dates live only in memory, because saveUserState does not persist them, so after a
	 * reload timesheetUpdate is null and the first online updateCaches refreshes timesheets.
	 */
	private Date timesheetUpdate = null;
	private Date timesheetExpiry = null;

    private EEAvailabilityManager availabilityManager;

    private EELeaveRequestManager leaveRequestManager;

	/**
	 * Collection read from the user's cache file in loadUserState, which each loader then reads
	 * its records from.
	 */
	private FormDataCollection cachedData;
	
	public int getStateId() {
		return stateId;
	}
	public void setStateId(int stateId) {
		this.stateId = stateId;
	}
	public EERequestFactory getRequestFactory() {
		return requestFactory;
	}
	public void setRequestFactory(EERequestFactory requestFactory) {
		this.requestFactory = requestFactory;
	}
	public EEAuthenticator getAuthenticator() {
		return authenticator;
	}
	public void setAuthenticator(EEAuthenticator authenticator) {
		this.authenticator = authenticator;
	}
	public LRNetworkRequestQueue getRequestQueue() {
		return requestQueue;
	}
	public void setRequestQueue(LRNetworkRequestQueue requestQueue) {
		this.requestQueue = requestQueue;
	}
	public EETimeClock getTimeClock() {
		return timeClock;
	}
	public void setTimeClock(EETimeClock timeClock) {
		this.timeClock = timeClock;
	}
	public Date getRosterUpdate() {
		return rosterUpdate;
	}
	public void setRosterUpdate(Date rosterUpdate) {
		this.rosterUpdate = rosterUpdate;
	}
	public Date getRosterExpiry() {
		return rosterExpiry;
	}
	public void setRosterExpiry(Date rosterExpiry) {
		this.rosterExpiry = rosterExpiry;
	}
	public Date getGroupsUpdate() {
		return groupsUpdate;
	}
	public void setGroupsUpdate(Date groupsUpdate) {
		this.groupsUpdate = groupsUpdate;
	}
	public Date getGroupsExpiry() {
		return groupsExpiry;
	}
	public void setGroupsExpiry(Date groupsExpiry) {
		this.groupsExpiry = groupsExpiry;
	}
	public Date getBreakTypesUpdate() {
		return breakTypesUpdate;
	}
	public void setBreakTypesUpdate(Date breakTypesUpdate) {
		this.breakTypesUpdate = breakTypesUpdate;
	}
	public Date getBreakTypesExpiry() {
		return breakTypesExpiry;
	}
	public void setBreakTypesExpiry(Date breakTypesExpiry) {
		this.breakTypesExpiry = breakTypesExpiry;
	}
	public Date getCurrentShiftsUpdate() {
		return currentShiftsUpdate;
	}
	public void setCurrentShiftsUpdate(Date currentShiftsUpdate) {
		this.currentShiftsUpdate = currentShiftsUpdate;
	}
	public EEEmployeeRoster getUserRoster() {
		return userRoster;
	}
	public void setUserRoster(EEEmployeeRoster usersRoster) {
		this.userRoster = usersRoster;
	}
	public Context getContext() {
		return context;
	}
	public void setContext(Context context) {
		this.context = context;
	}
	public void setTimesheetManager(EETimesheetManager timesheetManager) {
		this.timesheetManager = timesheetManager;
	}
	public EETimesheetManager getTimesheetManager() {
		return timesheetManager;
	}
	public EENoticeManager getNoticeManager() {
		return noticeManager;
	}
	public void setNoticeManager(EENoticeManager noticeManager) {
		this.noticeManager = noticeManager;
	}

	/**
	 * Does nothing unless fine location permission is granted. Enabled providers are only logged.
	 * The listener is registered with the GPS and network providers whenever the manager returns
	 * them, with zero minimum time and distance, so every fix from either provider reaches the
	 * listener, which then picks which to keep.
	 */
	public void startLocationManager(){
		if(ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			if(locationManager == null) locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
			if(locationManager != null) {
				List<String> providers = locationManager.getProviders(true);
				for (String provider : providers) {
					Log.d("EEAppState", "Location Provider: " + provider);
				}
				boolean hasGps = locationManager.getProvider(LocationManager.GPS_PROVIDER) != null;
				boolean hasNetwork = locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null;
				if(hasGps) {
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
				}
				if(hasNetwork){
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
				}
			}
		}
	}
	
	/**
	 * Drops the manager after removing the listener, so a later startLocationManager fetches the
	 * service again and registers afresh.
	 */
	public void stopLocationManager(){
		if(locationManager != null){
			locationManager.removeUpdates(locationListener);
			locationManager = null;
		}
	
	}

    /**
     * Worked example: with a current fix 40 s old (40,000 < 60,000) of 10 m accuracy, a new 25 m
     * fix is ignored but an 8 m fix replaces it. A fix 70 s newer replaces it whatever its
     * accuracy. A fix older than the current one gives a negative difference, so it too replaces
     * only if at least as accurate.
     */
    private LocationListener locationListener = new LocationListener() {
	    public void onLocationChanged(Location location) {
	        double accuracy = location.getAccuracy();
	        long time = location.getTime();
	        boolean saveLocation = false;
	        if(currentLocation == null){
	            saveLocation = true;
	            currentLocation = location;
	        }
	        // keep the current fix when the new one is recent but less accurate
	        else if(time - currentLocation.getTime() < LOCATION_MIN_TIME && !(accuracy <= currentLocation.getAccuracy()))
	        {
	            saveLocation = false;
	        }else{
	            currentLocation = location;
	            saveLocation = true;
	        }
	        if(saveLocation) {
				// Each accepted fix is pushed to the request factory, so requestFactory must be
				// set before location updates start.
				requestFactory.setLocation(currentLocation);
			}
	    }

	    // Provider status changes are ignored; only fixes matter here.
	    public void onStatusChanged(String provider, int status, Bundle extras) {}

	    public void onProviderEnabled(String provider) {}

	    public void onProviderDisabled(String provider) {}
	};

	
	/**
	 * Promotes Authenticated to Authorized when the signed-in user is allowed at least one of the
	 * five features. In any other state, or with no user or no feature allowed, stateId is left
	 * unchanged.
	 */
	public void verifyPermissions(){
		EEUser acctUser = authenticator != null ? authenticator.getAuthenticatedUser() : null;
		if(stateId == EEAppState_Authenticated && acctUser != null && (acctUser.isTimeclockAllowed() || 
				acctUser.isRosterAllowed() || 
				acctUser.isTimesheetAllowed() || 
				acctUser.isLeaveAllowed() ||
                acctUser.isAvailabilityAllowed()))
		{
			stateId = EEAppState_Authorized;
		}
	}
	
	/**
	 * The user table comes from users.xml in the app's files directory. Per-user state is rebuilt
	 * only if that table yields an authenticated user. new Handler() binds to the calling thread's
	 * Looper, so this must run on a thread that has one.
	 */
	public void loadCachedState(){
		Uri cacheFile = Uri.parse("file://" + context.getFilesDir() + "/users.xml");
		authenticator.loadUserTable(context, cacheFile);
		if(authenticator.getAuthenticatedUser() != null) {
			loadUserState(authenticator.getAuthenticatedUser());
		}

		// Only one loop is started. The first updateCaches runs 5 minutes after loading, and each
		// run reposts itself after finishing.
		if(timer == null) {
			timer = new Handler();
			timer.postDelayed(new Runnable() {
				public void run() {
					updateCaches();
					// Checked after updateCaches so that, once clearCacheTimers has nulled the
					// field, the loop stops rather than re-arming.
					if (timer != null)
						timer.postDelayed(this, CACHE_REFRESH);
				}
			}, CACHE_REFRESH);
		}
	}
	
	/**
	 * Removes every pending callback, which ends the refresh loop. Nulling the next-update dates
	 * makes the next updateCaches refresh notices, timesheets and roster at once, while expiry
	 * dates and groupsUpdate keep their values.
	 */
	public void clearCacheTimers(){
		if(timer != null){
			timer.removeCallbacksAndMessages(null);
			timer = null;
		}

		noticesUpdate = null;
		timesheetUpdate = null;
		rosterUpdate = null;
		breakTypesUpdate = null;
		currentShiftsUpdate = null;
	}
	
	/**
	 * Wires a new time clock to the factory, timesheet manager and queue and links the timesheet
	 * manager back to it. It then reads the user's cache file, restores stored dates and fills
	 * each manager from the cached records. The order matters: loadQueuedRequests runs last
	 * because registerRequest hands requests to the time clock and to the notice, availability and
	 * leave managers, and the notice manager is only created in loadNoticeData.
	 */
	private void loadUserState(EEUser user){
		// build the time clock with the new authenticated user's info
		Uri stateCacheBasePath = Uri.parse("file://" + context.getFilesDir());
		
		// A null user leaves every existing object and date untouched.
		if(user == null){
			return;
		}
		cachedData = new FormDataCollection();
	
		cachedData.setContext(context);
		cachedData.loadFormDefinitions(Uri.parse("asset:///datadefinition.xml"));
		
		timeClock = new EETimeClock();
		timeClock.setUser(user);
		timeClock.setRequestFactory(this.requestFactory);
		timeClock.setTimesheetManager(this.timesheetManager);
		timeClock.setRequestQueue(this.requestQueue);
		timesheetManager.setTimeClock(timeClock);

		FormDataObject userState = null;

		// The cache file sits under the app's files directory at the user's cache path.
		Uri stateCacheFile = stateCacheBasePath.buildUpon().appendEncodedPath(user.getCachePath()).build();
		
		File cacheFile = new File(URI.create(stateCacheFile.toString()));
		// Without a cache file, userState stays null and the in-memory dates are left as they
		// were.
		if(cacheFile.exists()) {
			cachedData.appendFormData(stateCacheFile);
			userState = cachedData.getBaseForm(); 
		}

		if(userState != null) {
			// The roster's next update is cleared so the first online updateCaches after a load
			// refreshes it, while its expiry is restored. The (Date) casts throw
			// ClassCastException if the stored values are not Dates.
			rosterUpdate = null;
			rosterExpiry = (Date) userState.get("roster_expiry");
			groupsUpdate = (Date) userState.get("groups_nextupdate");
			groupsExpiry = (Date) userState.get("groups_expiry");
			breakTypesUpdate = (Date) userState.get("break_types_nextupdate");
			breakTypesExpiry = (Date) userState.get("break_types_expiry");
		}
		
		// Each loader reads child records of the base form from the same collection.
		loadRosterData(user,cachedData);
		loadGroupData(user, cachedData);
		loadBreakData(user, cachedData);
		loadOrgData(user, cachedData);
		loadNoticeData(user, cachedData);
		loadTimesheetData(user, cachedData);
        loadAvailabilityData(user, cachedData);
		timeClock.loadCachedData(cachedData);
		loadLeaveData(cachedData);
		loadQueuedRequests(this.requestQueue, cachedData);
	}

    public void setAvailabilityManager(EEAvailabilityManager availabilityManager) {
        this.availabilityManager = availabilityManager;
    }

    public EEAvailabilityManager getAvailabilityManager() {
        return availabilityManager;
    }

    public void setLeaveRequestManager(EELeaveRequestManager leaveRequestManager) {
        this.leaveRequestManager = leaveRequestManager;
    }

    public EELeaveRequestManager getLeaveRequestManager() {
        return leaveRequestManager;
    }

    /**
     * Uses the authenticator's user rather than a parameter; loadUserState is only called with
     * that same user.
     */
    private void loadLeaveData(FormDataCollection userData) {
		leaveRequestManager.setUser(authenticator.getAuthenticatedUser());
		leaveRequestManager.loadData(userData);
	}

	/**
	 * Merges cached org records into the user's existing org list instead of replacing it. A
	 * record updates the first org with the same org_id or appends a new one. Optional fields are
	 * set only when present, so existing values survive missing ones, and every org read here is
	 * marked as not needing an update. The (int) cast on org_id throws NullPointerException if the
	 * record has none.
	 */
	private void loadOrgData(EEUser user, FormDataCollection userData) {
        ArrayList<EEOrg> orgList = user.getOrganisations();
        if(orgList == null) {
            orgList = new ArrayList<EEOrg>();
            user.setOrganisations(orgList);
        }
        FormDataObject stateData = userData.getBaseForm();
        if(stateData != null) {
            ArrayList<FormDataObject> orgDetails = userData.childrenOf(stateData.getRecordId().toString(), "org_details");
            for (FormDataObject data : orgDetails) {
                int orgId = (int) data.get("org_id");
                EEOrg org = null;
                // Stops at the first match, so with duplicate ids in the list the earliest org
                // receives the cached values.
                for (EEOrg o : orgList) {
                    if (o.getOrgId() == orgId) {
                        org = o;
                    }
                    if(org != null){
                        break;
                    }
                }
                if (org == null) {
                    org = new EEOrg();
                    org.setOrgId(orgId);
                    orgList.add(org);
                }
                if(data.get("org_name") != null){
                    org.setOrgName((String) data.get("org_name"));
                }
                if(data.get("cache_file_name") != null){
                    org.setCacheFileName((String) data.get("cache_file_name"));
                }
                if(data.get("time_zone") != null){
                    org.setTimeZone((String) data.get("time_zone"));
                }
                if(data.get("thumb_url") != null){
                    org.setThumbUrl((String) data.get("thumb_url"));
                }
                if(data.get("roster_start") != null){
                    // Stored in seconds: 1,700,000,000 becomes 1,700,000,000,000 ms, and the long
                    // literal 1000L keeps that product from overflowing an int.
                    org.setRosterStart(new Date(((int)data.get("roster_start")) * 1000L));
                }
                if(data.get("roster_length") != null){
                    org.setRosterLength((Integer) data.get("roster_length"));
                }
                if(data.get("flexible_leave") != null){
                    // Only the exact string YES gives true, matching the YES/NO values saveOrgData
                    // writes.
                    org.setFlexibleLeave(data.get("flexible_leave").equals("YES"));
                }
                if(data.get("has_timesheets") != null){
                    org.setHasTimesheets(data.get("has_timesheets").equals("YES"));
                }
                org.setNeedsUpdate(false);
            }
        }
	}

	/**
	 * Replaces the user's break types outright; with no base form the user ends up with an empty
	 * list.
	 */
	private void loadBreakData(EEUser user, FormDataCollection userData) {
		ArrayList<EEPositionTypeBreak> positionTypeBreaks = new ArrayList<EEPositionTypeBreak>();
		FormDataObject stateData = userData.getBaseForm();
		if(stateData != null) {
			ArrayList<FormDataObject> breakData = userData.childrenOf(stateData.getRecordId().toString(), "position_type_break");
			for (FormDataObject data : breakData) {
				EEPositionTypeBreak eePositionTypeBreak = new EEPositionTypeBreak();
				
				eePositionTypeBreak.setPositionTypeBreakId((Integer) data.get("position_type_break_id"));
				eePositionTypeBreak.setBreakName((String) data.get("break_name"));
				eePositionTypeBreak.setMinSeconds((Integer) data.get("min_seconds"));
				eePositionTypeBreak.setMaxSeconds((Integer) data.get("max_seconds"));
				eePositionTypeBreak.setBreaksPerShift((Integer) data.get("per_shift_count"));
				
				positionTypeBreaks.add(eePositionTypeBreak);
			}
		}
		user.setBreakTypes(positionTypeBreaks);
	}

	/**
	 * Like loadBreakData, always replaces the user's groups, with an empty list when nothing is
	 * cached.
	 */
	private void loadGroupData(EEUser user, FormDataCollection userData) {
		ArrayList<EEGroup> groups = new ArrayList<EEGroup>();
		FormDataObject stateData = userData.getBaseForm();
		if(stateData != null) {
			ArrayList<FormDataObject> groupData = userData.childrenOf(stateData.getRecordId().toString(), "group");
			for (FormDataObject data : groupData) {
				EEGroup eeGroup = new EEGroup();
				eeGroup.setGroupId((Integer) data.get("group_id"));
				eeGroup.setGroupName((String) data.get("group_name"));
				eeGroup.setRoleName((String) data.get("role_name"));
				eeGroup.setSiteName((String) data.get("site_name"));
				eeGroup.setAreaName((String) data.get("area_name"));
				groups.add(eeGroup);
			}
		}
		user.setGroups(groups);
	}
	
	/**
	 * A fresh roster with an empty shift list is always created and wired to the user, factory and
	 * queue, so userRoster exists even without a cache. Custom entity types are only set when a
	 * base form exists.
	 */
	private void loadRosterData(EEUser user,FormDataCollection userData){
		userRoster = new EEEmployeeRoster();
		userRoster.setUpcomingShifts(new ArrayList<EERosterItem>());
		userRoster.setUser(user);
		userRoster.setRequestFactory(requestFactory);
		userRoster.setRequestQueue(requestQueue);
		FormDataObject stateData = userData.getBaseForm();
		if(stateData != null) {
			ArrayList<FormDataObject> shiftData = userData.childrenOf(stateData.getRecordId().toString(), "roster");
			for (FormDataObject data : shiftData) {
				EERosterItem item = EERosterItem.newRosterItem(data, userData);
				userRoster.getUpcomingShifts().add(item);
			}
			
			ArrayList<FormDataObject> entityData = userData.childrenOf(stateData.getRecordId().toString(), "custom_entity_type");
			
			ArrayList<EECustomEntityType> customEntityTypes = new ArrayList<EECustomEntityType>();
			
			for(FormDataObject data : entityData){
				customEntityTypes.add( EECustomEntityType.createWithData(data) );
			}
			
			userRoster.setCustomEntityTypes(customEntityTypes);
		}

	}

	/**
	 * Always creates a new notice manager wired to the user, factory and queue. The user's notices
	 * are replaced only when a base form exists; otherwise the user's current notices stay as they
	 * are.
	 */
	public void loadNoticeData(EEUser user, FormDataCollection userData){
		FormDataObject baseForm = userData.getBaseForm();
		ArrayList<EENotice> notices = new ArrayList<EENotice>();
		noticeManager = new EENoticeManager();
		noticeManager.setUser(user);
		noticeManager.setRequestFactory(requestFactory);
		noticeManager.setRequestQueue(requestQueue);
		if(baseForm != null){

			// iterate through all of the notice records and create Notice objects
			ArrayList<FormDataObject> recordsArray = userData.childrenOf(baseForm.getRecordId().toString(), "notice_details");
			for (FormDataObject noticeRecord : recordsArray) {
				EENotice notice = new EENotice();
				notice.setNoticeId((Integer)noticeRecord.get("notice_id"));
				notice.setNoticeType((Integer)noticeRecord.get("notice_type"));
				// Stored as 1/0; the (int) cast throws NullPointerException if the field is
				// missing.
				notice.setIsRead((int)noticeRecord.get("is_read") == 1);
				notice.setFromUserId((Integer)noticeRecord.get("from_user_id"));
				notice.setFromName((String)noticeRecord.get("from_name"));
				notice.setDateSent(noticeRecord.getDate("date_sent"));
				notice.setSubject((String)noticeRecord.get("subject"));
				notice.setMessage((String) noticeRecord.get("message"));
				notice.setIsHTML((int)noticeRecord.get("is_html") == 1);
				notice.setLeaveRequestId((Integer)noticeRecord.get("leave_request_id"));
				notice.setAvailabilityRequestId((Integer) noticeRecord.get("availability_request_id"));

				// add notice to array
				notices.add(notice);
			}
			user.setNotices(notices);
		}
	}
	
	/**
	 * Order: save the current state to disk, drop expired data, then refresh only if online.
	 * Expired data is dropped even offline. Each refresh advances its next-update and expiry dates
	 * as soon as its calls return, whatever they report, so a due refresh is not repeated until
	 * its next date.
	 */
	public void updateCaches(){
		Log.d("EEAppState","UpdateCaches");
		EEUser acctUser = authenticator.getAuthenticatedUser();
		long currentTime = new Date().getTime();
		
		if(acctUser == null) return;
		
		// Saving first means the disk copy reflects memory before any data is cleared or refreshed
		// below.
		saveStateWithUserCache(true);
		
		// Expiry only empties the roster's shift list; custom entity types stay.
		if(rosterExpiry != null && rosterExpiry.getTime() < currentTime){
			// clear roster;
			userRoster.setUpcomingShifts(new ArrayList<EERosterItem>());
		}
		
		if(groupsExpiry != null && groupsExpiry.getTime() < currentTime){
			// clear groups;
			authenticator.getAuthenticatedUser().setGroups(new ArrayList<EEGroup>());
		}
		
		if(breakTypesExpiry != null && breakTypesExpiry.getTime() < currentTime){
			// clear break types;
			authenticator.getAuthenticatedUser().setBreakTypes(new ArrayList<EEPositionTypeBreak>());
		}

		if(!requestQueue.isOnline()){
			return;
		}
		
		// Because these conditions are joined by OR, breaks refresh whenever groups do. A run at
		// time T sets groups due at T+5 min and breaks at T+1 day, yet five minutes later groups
		// are due again and the break dates are reset too. A negative user id forces this refresh
		// regardless of dates.
		if((acctUser != null && acctUser.getUserId() < 0) || 
				groupsUpdate == null || 
				groupsUpdate.getTime() < currentTime ||
				breakTypesUpdate == null ||
				breakTypesUpdate.getTime() < currentTime){
			// update groups and break types
			if(acctUser != null){
				acctUser.setDataQueue(requestQueue);
				acctUser.setRequestFactory(requestFactory);
				acctUser.updateUserInfo();
			}
			groupsUpdate = new Date(currentTime + CACHE_GROUPS_UPDATE);
			groupsExpiry = new Date(currentTime + CACHE_GROUPS_LIFE);
			breakTypesUpdate = new Date(currentTime + CACHE_BREAKS_UPDATE);
			breakTypesExpiry = new Date(currentTime + CACHE_BREAKS_LIFE);
		}
		// Availability and leave are refreshed on the roster's 5-minute cadence. If userRoster is
		// null, the dates do not advance and the check repeats on every run.
		if(rosterUpdate == null || rosterUpdate.getTime() < currentTime){
			// update roster, availability and leave
			if(userRoster != null){			
				userRoster.updateRoster();
            	userRoster.updateCustomEntityTypes();
                availabilityManager.updateAvailabilityCache();
                leaveRequestManager.downloadLeaveTypes(null,1);
                leaveRequestManager.downloadRequests(1);
			
				rosterUpdate = new Date(currentTime + CACHE_ROSTER_UPDATE);
				rosterExpiry = new Date(currentTime + CACHE_ROSTER_LIFE);
			}
		}
		// If noticeManager is null, noticesUpdate is not advanced, so the check repeats every run.
		if(noticesUpdate == null || noticesUpdate.getTime() < currentTime){
			// update notices

			if(noticeManager != null) {
				noticeManager.updateNotices();
				noticesUpdate = new Date(currentTime + CACHE_NOTICES_UPDATE);
				noticesExpiry = new Date(currentTime + CACHE_NOTICES_LIFE);
			}
		}
		// Runs daily; timesheetManager is dereferenced without a null check here.
		if(timesheetUpdate == null ||
				timesheetUpdate.getTime() < currentTime){
			timesheetManager.updateTimesheets();
			timesheetUpdate = new Date(currentTime + CACHE_TIMESHEETS_UPDATE);
			timesheetExpiry = new Date(currentTime + CACHE_TIMESHEETS_LIFE);
		}
        // The current shift is refreshed on every online run, independent of any cache date.
        if(timeClock != null){
			timeClock.updateCurrentShift();
		}
	}
	
	/**
	 * Gives the authenticated user the queue and factory before its orgs are refreshed; cache
	 * dates are not touched.
	 */
	public void updateBackgroundData(){
		EEUser authUser = authenticator.getAuthenticatedUser();
		if(authUser != null){
			authUser.setDataQueue(requestQueue);
			authUser.setRequestFactory(requestFactory);
			authUser.updateUserOrgs(getRequestQueue(), getRequestFactory());
		}
	}
	
	/**
	 * The user table is always saved; per-user state is written only when the flag is true and a
	 * user is signed in.
	 */
	public void saveStateWithUserCache(boolean updateUserTable){
		authenticator.saveUserTable(getContext(),null);
		if(updateUserTable && authenticator.getAuthenticatedUser() != null){
			saveUserState(authenticator.getAuthenticatedUser());
		}
	}
	
	/**
	 * Builds a new collection from the asset definitions with a new base record, writes the cache
	 * dates, then has each part add its records as children of that base, and finally serialises
	 * the collection as XML to the user's cache file. When the user has a last-update time L, the
	 * groups, break and notice dates are first recomputed from it, changing in-memory scheduling
	 * too: notices become due at L+60 s and groups at L+5 min.
	 */
	private void saveUserState(EEUser user){
		Uri cacheFile;
		Uri stateCacheBasePath = Uri.parse("file://" + context.getFilesDir());
		FormDataCollection userData = new FormDataCollection();
		
		if (user != null) {
			cacheFile = stateCacheBasePath.buildUpon().appendPath(user.getCachePath()).build();
		} else {
			return;
		}
	
		userData.setContext(getContext());
		userData.loadFormDefinitions(Uri.parse("asset:///datadefinition.xml"));
		FormDataObject stateData = userData.newDataObjectOfType(userData.getFormDetails().getBaseForm());
		userData.setBaseForm(stateData);
		if(user.getLastUpdate() != null){
			groupsUpdate = new Date(user.getLastUpdate().getTime() + CACHE_GROUPS_UPDATE);
			groupsExpiry = new Date(user.getLastUpdate().getTime() + CACHE_GROUPS_LIFE);
			breakTypesUpdate = new Date(user.getLastUpdate().getTime() + CACHE_BREAKS_UPDATE);
			breakTypesExpiry = new Date(user.getLastUpdate().getTime() + CACHE_BREAKS_LIFE);
			noticesUpdate = new Date(user.getLastUpdate().getTime() + CACHE_NOTICES_UPDATE);
			noticesExpiry = new Date(user.getLastUpdate().getTime() + CACHE_NOTICES_LIFE);
		}
		// loadUserState restores roster_expiry and the group and break dates, but not
		// roster_nextupdate or the notice dates.
		stateData.put("roster_nextupdate", rosterUpdate);
		stateData.put("roster_expiry", rosterExpiry);
		stateData.put("groups_nextupdate", groupsUpdate);
		stateData.put("groups_expiry", groupsExpiry);
		stateData.put("break_types_nextupdate",breakTypesUpdate);
		stateData.put("break_types_expiry", breakTypesExpiry);
		stateData.put("notices_nextupdate", noticesUpdate);
		stateData.put("notices_expiry", noticesExpiry);
		
		// These savers mirror the loaders in loadUserState, so each data set reads back the record
		// types it writes.
		saveRosterData(userData);
		saveGroupData(userData);
		saveBreakData(userData);
		saveOrgData(userData);
		saveNoticeData(userData);
		saveTimesheetData(userData);
        saveAvailabilityData(userData);
		saveTimeclockCache(userData);
		saveLeaveData(userData);
		saveQueuedRequests(userData);

		XMLFormDataProcessor processor = new XMLFormDataProcessor();
		try {
			processor.setFileUrl(new URI(cacheFile.toString()));
		} catch (URISyntaxException e) {}
		FormDataProcessor dataProcessor = new FormDataProcessor();
		dataProcessor.setDelegate(processor);
		dataProcessor.setFormCollection(userData.getFormDetails());
		dataProcessor.setFormData( userData.getDataCollection() );
		// Hands the form definitions and data to the XML processor set as delegate, which writes
		// to the file URL set above.
		dataProcessor.processFormData();
	}
	
	/**
	 * Null-guarded, unlike the loaders, so saving works before a user's state has been built.
	 */
	private void saveTimeclockCache(FormDataCollection userData) {
		if(timeClock != null){
			timeClock.saveCacheData(userData);
		}
	}

    private void saveLeaveData(FormDataCollection userData) {
        if(leaveRequestManager != null){
            leaveRequestManager.saveData(userData);
        }
    }

    private void saveAvailabilityData(FormDataCollection userData) {
        if(availabilityManager != null){
            availabilityManager.SaveData(userData);
        }
    }

    /**
     * Combines a copy of the pending queue with the user's archived request log and writes only
     * user-initiated requests as network_request children of the base record. Each request is cast
     * to EENetworkRequest. Because the try encloses the whole loop, an encoding failure skips all
     * remaining requests, though Java always supports UTF-8.
     */
    private void saveQueuedRequests(FormDataCollection userData) {
		FormDataObject stateData = userData != null ? userData.getBaseForm() : null;
		EEUser user = authenticator != null ? authenticator.getAuthenticatedUser() : null;
		// Copying into a new ArrayList means adding the request log below does not alter the
		// queue's own list.
		ArrayList<LRNetworkRequest> requestList = requestQueue != null ? new ArrayList<LRNetworkRequest>(requestQueue.getQueuedRequests()) : new ArrayList<LRNetworkRequest>(); 
		if(user != null){
			requestList.addAll(user.getRequestLog());
		}
		
		if(stateData != null){
			try {
				for(LRNetworkRequest request : requestList){
					EENetworkRequest nr = (EENetworkRequest)request;
					if(!nr.isUserInitiated()) {
						continue;
					}
					byte[] postData = nr.getPostData();
					byte[] requestResult = nr.getRequestResult();
					FormDataObject requestData = userData.newDataObjectOfType("network_request");
					requestData.setParentId(stateData.getRecordId());
					requestData.setParentObject(stateData);
					requestData.put("request_type", nr.getRequestType());
					requestData.put("record_id", nr.getRefRecordId());
					requestData.put("title", nr.getTitle());
					requestData.put("request_description", nr.getDescription());
					requestData.put("request_method", nr.getMethod());
					requestData.put("request_url",nr.getUrl().toString());
					if(postData != null){
						requestData.put("post_data", new String(postData, "utf-8"));
					}
					requestData.put("content_type", nr.getContentType());
					requestData.put("accept_type", nr.getAcceptType());
					requestData.put("status", nr.getStatus());
					// Always 1 here, since requests that are not user-initiated were skipped
					// above.
					requestData.put("user_initiated", nr.isUserInitiated() ? 1: 0);
					if(requestResult != null && requestResult.length > 0){
						// Binary results are stored as Base64 text with default flags;
						// loadQueuedRequests decodes with the same flags.
						requestData.put("request_result", Base64.encodeToString(requestResult, 0));
					}
					requestData.put("archived", nr.isArchived() ? 1 : 0);
					if(nr.getRequestParams() != null){
						// Params are stored as one JSON object string and rebuilt into a map on
						// load.
						requestData.put("request_params", new JSONObject(nr.getRequestParams()).toString());
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Prepares a restored request before it rejoins the queue. The status is set to 2 first, and
	 * auth parameters are added from the signed-in user when none are present. Each type then
	 * either gets a fixed status, or is handed to the time clock, notice, availability, leave or
	 * auth component. For a few types a status is set after hand-off, overriding any the component
	 * set. Unknown types get status 5.
	 */
	private void registerRequest(EENetworkRequest request){
		
		request.setStatus(2);
		
		if(request.getAuthorization() == null){
			EEUser user = authenticator.getAuthenticatedUser();
			// Requires an authenticated user; a null user throws here.
			requestFactory.addAuthParameters(request, user.getUsername(), user.getPassword());
		}
		
		// requests owned by a manager are handed back to it, the rest get a fixed status
		switch(request.getRequestType()){
		case EERequestFactory.EERequestTypeVersion:
			request.setStatus(4);
			break;
		case EERequestFactory.EERequestTypeUserInfo:
			request.setStatus(4);
			break;
		case EERequestFactory.EERequestTypeOrgDetails:
			request.setStatus(4);
			break;
		case EERequestFactory.EERequestTypeOrgThumb:
			request.setStatus(4);
			break;
		case EERequestFactory.EERequestTypeShiftsInProgress:
			request.setStatus(4);
			break;
		case EERequestFactory.EERequestTypeBreaksInProgress:
			request.setStatus(4);
			break;
		case EERequestFactory.EERequestTypeAvailableBreaks:
			request.setStatus(4);
			break;
		case EERequestFactory.EERequestTypeOnlineClockOn:
			this.timeClock.registerRequest(request);
			break;
		case EERequestFactory.EERequestTypeOfflineClockOn:
			this.timeClock.registerRequest(request);
			break;
		case EERequestFactory.EERequestTypeOnlineClockOff:
			this.timeClock.registerRequest(request);
			break;
		case EERequestFactory.EERequestTypeOfflineClockOff:
			this.timeClock.registerRequest(request);
			break;
		case EERequestFactory.EERequestTypeBreakClockOn:
			this.timeClock.registerRequest(request);
			// Set after the time clock call, so 1 replaces any status the time clock assigned.
			request.setStatus(1);
			break;
		case EERequestFactory.EERequestTypeBreakClockOff:
			this.timeClock.registerRequest(request);
			break;
		case EERequestFactory.EERequestTypeActualShifts:
			request.setStatus(4);
			break;
		case EERequestFactory.EERequestTypeActualShiftConfirmation:
			request.setStatus(1);
			break;
		case EERequestFactory.EERequestTypeSendMessage:
			this.timeClock.registerRequest(request);
			break;
		case EERequestFactory.EERequestTypeNoticeDetails:
			this.noticeManager.registerRequest(request);
			break;
		case EERequestFactory.EERequestTypeNoticeRead:
			this.noticeManager.registerRequest(request);
			break;
		case EERequestFactory.EERequestTypeUpcomingShifts:
			request.setStatus(4);
			break;
		case EERequestFactory.EERequestTypeRosterConfirmation:
			request.setStatus(1);
			break;
		case EERequestFactory.EERequestTypeNoticePost:
			this.noticeManager.registerRequest(request);
			break;
		case EERequestFactory.EERequestTypeNoticeUserNotice:
			this.noticeManager.registerRequest(request);
			break;
		case EERequestFactory.EERequestTypeLeaveInfo:
			this.noticeManager.registerRequest(request);
			break;
		case EERequestFactory.EERequestTypeLeaveShifts:
			request.setStatus(4);
			break;
		case EERequestFactory.EERequestTypeAvailabilityDetails:
            this.availabilityManager.RegisterRequest(request);
            // As with break clock-on, this status is applied after the availability manager has
            // seen the request.
            request.setStatus(1);
			break;
		case EERequestFactory.EERequestTypeAvailabilityUpdate:
            this.availabilityManager.RegisterRequest(request);
            request.setStatus(1);
			break;
		case EERequestFactory.EERequestTypeLeaveList:
			request.setStatus(4);
			break;
		case EERequestFactory.EERequestTypeLeaveTypeList:
			request.setStatus(4);
			break;
        case EERequestFactory.EERequestTypeLeaveCreate:
            this.leaveRequestManager.registerRequest( request );
            break;
		case EERequestFactory.EERequestTypeLeaveUpdate:
			this.leaveRequestManager.registerRequest( request );
			break;
		case EERequestFactory.EERequestTypeTimeSheetList:
			request.setStatus(4);
			break;
		case EERequestFactory.EERequestTypeAuth_v2:
			authenticator.registerRequest(request);
			break;
		default:
			request.setStatus(5);
			new RuntimeException("InvalidRequestType - An unknown request type(" + request.getRequestType() + ") was issued");
			break;
		}
	}

	/**
	 * Rebuilds requests from network_request records. If a field fails to parse, the error is
	 * printed and the request keeps the fields set up to that point, then is still handled.
	 * Archived requests become the user's request log, replacing it, even as an empty list when no
	 * base form exists. The rest are registered and re-added to the queue. An authenticated user
	 * is required.
	 */
	private void loadQueuedRequests(LRNetworkRequestQueue requestQueue,	FormDataCollection userData) {
		FormDataObject stateData = userData.getBaseForm();
		ArrayList<EENetworkRequest> archived = new ArrayList<EENetworkRequest>();
		if(stateData != null) {
			ArrayList<FormDataObject> requestData = userData.childrenOf(stateData.getRecordId().toString(), "network_request");
			for(FormDataObject data : requestData){
				EENetworkRequest nrequest = new EENetworkRequest();
				try {
					nrequest.setRequestType((Integer)data.get("request_type"));
					nrequest.setRefRecordId((Integer)data.get("record_id"));
					nrequest.setTitle((String)data.get("title"));
					nrequest.setDescription((String)data.get("request_description"));
					nrequest.setMethod((String)data.get("request_method"));
					// A malformed URL jumps to the catch, leaving every later field unset on this
					// request.
					nrequest.setUrl(new URL((String)data.get("request_url")));
					String postDataText = (String) data.get("post_data");
                    if(postDataText != null) {
                        nrequest.setPostData(postDataText.getBytes("utf-8"));
                    }
					nrequest.setContentType((String)data.get("content_type"));
					nrequest.setAcceptType((String)data.get("accept_type"));
					nrequest.setStatus((Integer)data.get("status"));
					nrequest.setUserInitiated((int)data.get("user_initiated")==1);
					// the result is only stored when the request had one
					String resultText = (String) data.get("request_result");
					if(resultText != null) {
						nrequest.setRequestResult(Base64.decode(resultText,0));
					}
					nrequest.setArchived((int)data.get("archived") == 1);
					String paramsText = (String) data.get("request_params");
					if(paramsText != null) {
						JSONObject params = new JSONObject(paramsText);
						// A LinkedHashMap keeps the JSON key order, and JSON nulls, reported by
						// isNull, become Java nulls rather than the JSONObject.NULL marker.
						HashMap<String, Object> requestParams = new LinkedHashMap<String, Object>();
						for(Iterator<String> keys = params.keys(); keys.hasNext();) {
							String key = keys.next();
							requestParams.put(key, params.isNull(key) ? null : params.get(key));
						}
						nrequest.setRequestParams(requestParams);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Archived requests are not re-sent; they are only kept in the user's log for the
				// next save.
				if(nrequest.isArchived()){
                    archived.add(nrequest);
                }else {
                    registerRequest(nrequest);
                    requestQueue.addRequest(nrequest);
                }
			}
		}
		authenticator.getAuthenticatedUser().setRequestLog(archived);
	}

	/**
	 * Writes one org_details record per org. Optional strings are written only when non-null,
	 * matching loadOrgData, which sets fields only when present. roster_start is stored in whole
	 * seconds: 1,700,000,000,123 ms becomes 1,700,000,000.
	 */
	private void saveOrgData(FormDataCollection userData) {
		EEUser user = null;
		ArrayList<EEOrg> orgList = null;
		FormDataObject stateData = null;
		if(authenticator != null){
			user = authenticator.getAuthenticatedUser();
		}
		if(user != null){
			orgList = user.getOrganisations();
		}
		if(userData != null){
			stateData = userData.getBaseForm();
		}
		if(orgList != null && stateData != null) {
			for (EEOrg org : orgList) {
				FormDataObject orgData = userData.newDataObjectOfType("org_details");
				orgData.setParentId(stateData.getRecordId());
				orgData.setParentObject(stateData);
				orgData.put("org_id", org.getOrgId());
                if(org.getOrgName() != null) {
                    orgData.put("org_name", org.getOrgName());
                }
                if(org.getCacheFileName() != null){
                    orgData.put("cache_file_name", org.getCacheFileName());
                }
                if(org.getTimeZone() != null) {
                    orgData.put("time_zone", org.getTimeZone());
                }
                if(org.getThumbUrl() != null) {
                    orgData.put("thumb_url", org.getThumbUrl());
                }
                if(org.getRosterStart() != null) {
                    orgData.put("roster_start", org.getRosterStart().getTime() / 1000);
                }
				orgData.put("roster_length", org.getRosterLength());
				orgData.put("flexible_leave", org.flexibleLeave() ? "YES" : "NO");
				orgData.put("has_timesheets", org.hasTimesheets() ? "YES" : "NO");
			}
		}
	}

	/**
	 * One position_type_break record per break type, with the field names loadBreakData reads
	 * back.
	 */
	private void saveBreakData(FormDataCollection userData) {
		FormDataObject stateData = userData.getBaseForm();
		EEUser user = null;
		ArrayList<EEPositionTypeBreak> breaks = null;
		if(authenticator != null){
			user = authenticator.getAuthenticatedUser();
		}
		if(user != null){
			breaks = user.getBreakTypes();
		}
		if(breaks != null){
			for(EEPositionTypeBreak breakType : breaks){
				FormDataObject breakData = userData.newDataObjectOfType("position_type_break");
				breakData.setParentId(stateData.getRecordId());
				breakData.setParentObject(stateData);
				breakData.put( "position_type_break_id", breakType.getPositionTypeBreakId() );
				breakData.put("break_name", breakType.getBreakName());
				breakData.put("min_seconds", breakType.getMinSeconds());
				breakData.put("max_seconds", breakType.getMaxSeconds());
				breakData.put("per_shift_count", breakType.getBreaksPerShift());
			}
		}
	}

	/**
	 * One group record per group, with the field names loadGroupData reads back.
	 */
	private void saveGroupData(FormDataCollection userData) {
		FormDataObject stateData = userData.getBaseForm();
		EEUser user = null;
		ArrayList<EEGroup> groups = null;
		if(authenticator != null){
			user = authenticator.getAuthenticatedUser();
		}
		if(user != null){
			groups = user.getGroups();
		}
		if(groups != null) {
			for (EEGroup group : groups) {
				FormDataObject groupData = userData.newDataObjectOfType("group");
				groupData.setParentId(stateData.getRecordId());
				groupData.setParentObject(stateData);
				groupData.put("group_id", group.getGroupId());
				groupData.put("group_name", group.getGroupName());
				groupData.put("role_name", group.getRoleName());
				groupData.put("site_name", group.getSiteName());
				groupData.put("area_name", group.getAreaName());
			}
		}
	}

	/**
	 * Each shift and custom entity type writes its own records into the collection.
	 */
	private void saveRosterData(FormDataCollection userData) {
		if(userRoster != null){
			ArrayList<EERosterItem> shifts = userRoster.getUpcomingShifts();
			for(EERosterItem shift : shifts){
				shift.saveData(userData);
			}
			ArrayList<EECustomEntityType> cets = userRoster.getCustomEntityTypes();
			for(EECustomEntityType cet : cets){
				cet.saveData(userData);
			}
		}
	}

	/**
	 * One notice_details record per notice, with booleans stored as 1/0 as loadNoticeData expects.
	 */
	private void saveNoticeData(FormDataCollection userData) {
		FormDataObject stateData = userData != null ? userData.getBaseForm() : null;
		EEUser acctUser = authenticator != null ? authenticator.getAuthenticatedUser() : null;
		ArrayList<EENotice> notices = acctUser != null ? acctUser.getNotices() : null;
		if(notices != null && stateData != null){
			for(EENotice notice : notices){

				FormDataObject noticeRecord = userData.newDataObjectOfType( "notice_details" );
				noticeRecord.setParentId( stateData.getRecordId() );
				noticeRecord.setParentObject(stateData);

				noticeRecord.put( "notice_id", notice.getNoticeId() );
				noticeRecord.put( "notice_type", notice.getNoticeType() );
				noticeRecord.put( "is_read", notice.isRead() ? 1 : 0 );
				noticeRecord.put( "from_user_id", notice.getFromUserId() );
				noticeRecord.put( "from_name", notice.getFromName() );
				noticeRecord.put( "date_sent", notice.getDateSent());
				noticeRecord.put( "subject", notice.getSubject() );
				noticeRecord.put( "message", notice.getMessage() );
				noticeRecord.put( "is_html", notice.isHTML() ? 1 : 0 );
				noticeRecord.put( "leave_request_id", notice.getLeaveRequestId());
				noticeRecord.put( "availability_request_id", notice.getAvailabilityRequestId());
			}
		}
	}
	
	/**
	 * Null-guarded delegation; the timesheet manager decides what it writes.
	 */
	private void saveTimesheetData(FormDataCollection userData) {
		if(timesheetManager != null) {
			timesheetManager.saveData(userData);
		}
	}
	
	/**
	 * The user must be set first so the manager's data belongs to the user being loaded.
	 */
	private void loadTimesheetData(EEUser user, FormDataCollection userData){
		timesheetManager.setUser(user);
		timesheetManager.loadData(userData);
	}

    /**
     * As with timesheets, the user is set before the manager reads its cached records.
     */
    private void loadAvailabilityData(EEUser user, FormDataCollection userData){
        availabilityManager.setUser(user);
        availabilityManager.LoadData(userData);
    }

}
