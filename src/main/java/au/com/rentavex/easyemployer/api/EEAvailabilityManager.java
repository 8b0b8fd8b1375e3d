/*
 * Keeps an in-memory list of availability periods for the current user, sorted by start date, and
 * moves it between the server and a FormDataCollection. Server traffic goes through requests built
 * by the request factory and queued on the request queue; SaveData and LoadData handle the form
 * records. updateAvailabilityCache finds the start of the current roster week in the org's time
 * zone and queues one download per week. Each reply is parsed by availabilityListener and merged
 * by AvailabilityResult, which replaces any period with identical bounds, re-sorts and notifies
 * registered listeners. User, request factory and request queue must be set before downloading or
 * submitting.
 */
package au.com.rentavex.easyemployer.api;

import android.util.Log;

import au.com.rentavex.easyemployer.R;
import au.com.rentavex.easyemployer.networking.EENetworkRequest;

import com.renveto.droplet.formsmodel.FormDataCollection;
import com.renveto.droplet.formsmodel.FormDataObject;
import com.renveto.libnetwork.LRNetworkRequest;
import com.renveto.libnetwork.LRNetworkRequestQueue;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * EasyEmployer Availability Manager Class
 * This class contains functionality for managing user availability
 */

public class EEAvailabilityManager extends EEModuleManager {
    /**
     * Type codes stored on each EEAvailability; their order matches the seven entries
     * EEAvailabilityRangeCollection adds to its type list, from Available at 0 to Custom at 6.
     */
    public static final int AvailabilityTypeAvailable = 0;
    public static final int AvailabilityTypeAvailableRequested = 1;
    public static final int AvailabilityTypeUnavailable = 2;
    public static final int AvailabilityTypeUnavailableRequest = 3;
    public static final int AvailabilityTypeLeave = 4;
    public static final int AvailabilityTypeLeaveRequested = 5;
    public static final int AvailabilityTypeCustom = 6;
    /**
     * Number of consecutive seven-day windows queued by updateAvailabilityCache, counted from the
     * current roster week.
     */
    private static final int AVAILABILITY_CACHE_WEEKS = 8;
    /**
     * Notified after every merge in AvailabilityResult; addListener keeps it free of duplicates.
     */
    private ArrayList<EEAvailabilityListener> listeners = new ArrayList<>();
    /**
     * Stays null until updateAvailabilityCache or setTimeZone assigns it; the getter throws
     * instead of returning null, while SubmitAvailability reads the field directly.
     */
    private TimeZone timeZone = null;
    public TimeZone getTimeZone() {
        if(timeZone == null) {
            throw new RuntimeException("Timezone requested before initialization");
        }
        return timeZone;
    }
    public void setTimeZone(TimeZone timeZone) { this.timeZone = timeZone; }
    /**
     * Handles replies to availability submissions without touching availabilityPeriods; a false or
     * missing success flag is only logged, and a failed request puts the module into its error
     * state.
     */
    private LRNetworkRequest.LRNetworkRequestListener availabilityUpdateListener = new LRNetworkRequest.LRNetworkRequestListener() {
        @Override
        public void requestComplete(LRNetworkRequest lrNetworkRequest) {
            EENetworkRequest request = (EENetworkRequest)lrNetworkRequest;
            String errorMessage = "";
            // Status 3: request completed
            if(request.getStatus() == 3) {
                JSONObject jObject = request.getJsonData();
                if(jObject == null) {
                    // A missing body becomes an empty object so the success check below reads
                    // false instead of throwing.
                    jObject = new JSONObject();
                }
                if(!jObject.optBoolean("success", false)) {
                    Log.d("EEAvailabilityManager", "Request failed to submit: " + jObject.optString("message", ""));
                }
            } else {
                Log.d("EEAvailabilityManager", "Errors updating availability: ");
                for (Error e : request.getErrors()) {
                    errorMessage = e.getMessage();
                    Log.d("EEAvailabilityManager", "\tError: " + e.getMessage());
                }
                // errorMessage holds only the last error from the loop, or stays empty when the
                // error list is empty; the localized string is the user-facing text.
                setModuleErrorState(errorMessage, getRequestQueue().getContext().getString(R.string.message_error_availability));
            }
            // Status 4: drop the request from the queue
            request.setStatus(4);
        }
    };
    /**
     * Turns a downloaded availability object into an EEAvailabilityPeriod and hands it to
     * AvailabilityResult; replies without an availability object are dropped silently and failures
     * are only logged.
     */
    private LRNetworkRequest.LRNetworkRequestListener availabilityListener = new LRNetworkRequest.LRNetworkRequestListener() {
        @Override
        public void requestComplete(LRNetworkRequest lrNetworkRequest) {
            EENetworkRequest request = (EENetworkRequest)lrNetworkRequest;
            // Server period_type strings mapped to type codes; rebuilt on every reply.
            HashMap<String, Integer> typeMapping = new HashMap<>();
            typeMapping.put("approved", AvailabilityTypeUnavailable);
            typeMapping.put("not_approved", AvailabilityTypeUnavailableRequest);
            typeMapping.put("leave", AvailabilityTypeLeave);
            typeMapping.put("new_avail", AvailabilityTypeAvailableRequested);

            if(request.getStatus() == 3) {
                JSONObject jObject = request.getJsonData();
                JSONObject availabilityData =  null;
                if(jObject != null) {
                    availabilityData = jObject.optJSONObject("availability");
                }
                if(availabilityData != null) {
                    EEAvailabilityPeriod period = new EEAvailabilityPeriod();
                    // Server times are Unix seconds, so 1700000000 becomes 1700000000000 ms; a
                    // missing field gives 0, which is the epoch.
                    period.setDateFrom(new Date(1000 * availabilityData.optLong("period_start")));
                    period.setDateTo(new Date(1000 * availabilityData.optLong("period_end")));
                    period.setLocked(availabilityData.optBoolean("is_locked", false));
                    ArrayList<EEAvailability> availabilities = new ArrayList<>();
                    // The list is attached before it is filled, so the period holds every entry
                    // added in the loop.
                    period.setAvailabilities(availabilities);
                    JSONArray data = availabilityData.optJSONArray("availabilities");
                    if(data == null) {
                        data = new JSONArray();
                    }
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject avail = data.optJSONObject(i);
                        if(avail == null) {
                            // A non-object entry becomes an empty object, producing an Available
                            // entry at the epoch rather than being skipped.
                            avail = new JSONObject();
                        }
                        EEAvailability availability = new EEAvailability();
                        String typeString = avail.optString("period_type", "none");
                        int availType = AvailabilityTypeAvailable;
                        // Absent or unknown strings, including the default none, keep
                        // AvailabilityTypeAvailable.
                        if(typeMapping.containsKey(typeString)) {
                            availType = typeMapping.get(typeString);
                        }
                        availability.setAvailabilityType(availType);
                        availability.setDateFrom(new Date(1000 * avail.optLong("date_start")));
                        availability.setDateTo(new Date(1000 * avail.optLong("date_end")));
                        availabilities.add(availability);
                    }
                    AvailabilityResult(period);
                }
            } else {
                Log.d("EEAvailabilityManager", "Errors requesting availability data");
                for (Error e : request.getErrors()) {
                    Log.d("EEAvailabilityManager", "\tError: " + e.getMessage());
                }
            }
            request.setStatus(4);
        }
    };
    private EEUser user = null;
    public EEUser getUser() {
        return user;
    }
    public void setUser(EEUser user) {
        this.user = user;
    }
    private EERequestFactory requestFactory = null;
    public EERequestFactory getRequestFactory() {
        return requestFactory;
    }
    public void setRequestFactory(EERequestFactory requestFactory) {
        this.requestFactory = requestFactory;
    }
    private LRNetworkRequestQueue requestQueue = null;
    public LRNetworkRequestQueue getRequestQueue() {
        return requestQueue;
    }
    public void setRequestQueue(LRNetworkRequestQueue requestQueue) {
        this.requestQueue = requestQueue;
    }
    private ArrayList<EEAvailabilityPeriod> availabilityPeriods = new ArrayList<>();
    public ArrayList<EEAvailabilityPeriod> getAvailabilityPeriods() {
        return availabilityPeriods;
    }

    public void setAvailabilityPeriods(ArrayList<EEAvailabilityPeriod> availabilityPeriods) {
        this.availabilityPeriods = availabilityPeriods;
    }

    /**
     * Merges one period into availabilityPeriods: an existing period whose start and end both
     * equal the new one's is replaced, so fetching the same week again does not duplicate it,
     * while periods with only partly matching bounds are kept side by side.
     */
    private void AvailabilityResult(EEAvailabilityPeriod period) {
        // Matches are collected first and removed after the loop, because removing inside the
        // for-each would throw ConcurrentModificationException.
        ArrayList<EEAvailabilityPeriod> remove = new ArrayList<>();
        for (EEAvailabilityPeriod existing : availabilityPeriods) {
            if(existing.getDateFrom().compareTo(period.getDateFrom()) == 0 &&
                    existing.getDateTo().compareTo(period.getDateTo()) == 0) {
                remove.add(existing);
            }
        }
        availabilityPeriods.removeAll(remove);
        // Appended at the end; the sort below moves it into place.
        availabilityPeriods.add(period);

        // Sort the list
        Collections.sort(availabilityPeriods, new Comparator<EEAvailabilityPeriod>() {
            // Orders by start date, so the list reads chronologically whatever order the weekly
            // replies arrive in.
            @Override
            public int compare(EEAvailabilityPeriod o1, EEAvailabilityPeriod o2) {
                return o1.getDateFrom().compareTo(o2.getDateFrom());
            }
        });

        // Listeners get no data and read getAvailabilityPeriods themselves.
        for (EEAvailabilityListener listener : listeners) {
            listener.notifyAvailabilityUpdate();
        }
    }
    /**
     * Writes each period as an availability_period child of the base form and each of its
     * availabilities as an availability child of that period, the same type names and keys
     * LoadData reads back.
     */
    public void SaveData(FormDataCollection dataCollection) {
        FormDataObject baseForm = dataCollection.getBaseForm();

        for (EEAvailabilityPeriod period : availabilityPeriods) {
            FormDataObject periodData = dataCollection.newDataObjectOfType("availability_period");
            periodData.setParentId(baseForm.getRecordId());
            periodData.setParentObject(baseForm);
            // Milliseconds divided by 1000 give whole Unix seconds, dropping any remainder:
            // 1700000000999 ms is stored as 1700000000.
            periodData.put("date_from", period.getDateFrom().getTime() / 1000);
            periodData.put("date_to", period.getDateTo().getTime() / 1000);
            // Locked is stored as 1 or 0; LoadData compares against 1.
            periodData.put("is_locked", period.isLocked() ? 1 : 0);
            for (EEAvailability availability : period.getAvailabilities()) {
                FormDataObject availabilityData = dataCollection.newDataObjectOfType("availability");
                availabilityData.setParentId(periodData.getRecordId());
                availabilityData.setParentObject(periodData);
                availabilityData.put("date_from", availability.getDateFrom().getTime() / 1000);
                availabilityData.put("date_to", availability.getDateTo().getTime() / 1000);
                availabilityData.put("availability_type", availability.getAvailabilityType());
            }
        }
    }

    /**
     * Replaces availabilityPeriods with the periods stored under the base form, in the order
     * childrenOf returns them; with no base form or no children the list ends up empty. It neither
     * sorts nor notifies listeners.
     */
    public void LoadData(FormDataCollection dataCollection) {
        FormDataObject baseForm = dataCollection.getBaseForm();
        ArrayList<FormDataObject> periods = null;
        if(baseForm != null) {
            periods = dataCollection.childrenOf(baseForm.getRecordId().toString(), "availability_period");
        }
        availabilityPeriods = new ArrayList<>();
        if(periods != null) {
            for (FormDataObject periodData : periods) {
                EEAvailabilityPeriod period = new EEAvailabilityPeriod();
                // The stored seconds are read as int and multiplied by a long, so 1700000000
                // becomes 1700000000000 ms without int overflow; a missing value gives the epoch.
                period.setDateFrom((periodData.get("date_from") != null ? new Date((int)periodData.get("date_from") * (long)1000) : new Date(0)));
                period.setDateTo((periodData.get("date_to") != null ? new Date((int)periodData.get("date_to") * (long)1000) : new Date(0)));
                period.setLocked((int)periodData.get("is_locked") == 1);
                availabilityPeriods.add(period);
                ArrayList<FormDataObject> availabilityData = dataCollection.childrenOf(periodData.getRecordId().toString(), "availability");
                ArrayList<EEAvailability> availabilities = new ArrayList<>();
                period.setAvailabilities(availabilities);
                for (FormDataObject availData : availabilityData) {
                    EEAvailability availability = new EEAvailability();
                    // Missing fields default to 0, so an entry without times lands at the epoch
                    // and one without a type reads as AvailabilityTypeAvailable.
                    Integer dateFrom = ((Integer)availData.get("date_from"));
                    if(dateFrom == null) {
                        dateFrom = 0;
                    }
                    availability.setDateFrom(new Date((long)dateFrom * 1000));
                    Integer dateTo = ((Integer)availData.get("date_to"));
                    if(dateTo == null) {
                        dateTo = 0;
                    }
                    availability.setDateTo(new Date((long)dateTo * 1000));
                    Integer availType = ((Integer)availData.get("availability_type"));
                    if(availType == null) {
                        availType = 0;
                    }
                    availability.setAvailabilityType(availType);
                    availabilities.add(availability);
                }
            }
        }
    }

    /**
     * Attaches this manager's reply handler to a request of one of the two availability types and
     * returns true; any other type is left untouched and returns false.
     */
    public boolean RegisterRequest(EENetworkRequest request) {
        boolean matched = true;
        switch (request.getRequestType()) {
            case EERequestFactory.EERequestTypeAvailabilityDetails: // availability request
                request.setListener(availabilityListener);
                break;
            case EERequestFactory.EERequestTypeAvailabilityUpdate: // availability update request
                request.setListener(availabilityUpdateListener);
                break;
            default:
                matched = false;
                break;
        }
        return matched;
    }
    /**
     * Clears the cached periods and queues downloads for eight consecutive weeks starting at the
     * beginning of the current roster week. The week's weekday and time of day come from the
     * current org's roster start in the org's time zone; if no org matches, the calendar's first
     * day of week at midnight in the device zone is used. Requires user to be set.
     */
    public void updateAvailabilityCache() {
        // Iterate 8 weeks into the future
        // Determine the start of the roster week using the current org's data
        Calendar now = Calendar.getInstance();
        int firstDay = now.getFirstDayOfWeek();// Org's roster start day of the week
        int startHours = 0;
        int startMins = 0;
        int startSeconds = 0;
        int startMilliseconds = 0;
        // Reset to the device zone on every call, then replaced by the org's zone when the org
        // names one.
        timeZone = TimeZone.getDefault();
        for (EEOrg org : user.getOrganisations()) {
            if(org.getOrgId() == user.getOrgId()) {
                // The roster start supplies only its weekday and time of day as seen in the org
                // zone; its date is discarded when now is reset below.
                now.setTime(org.getRosterStart());
                String tzString = org.getTimeZone();
                if(tzString != null) {
                    timeZone = TimeZone.getTimeZone(tzString);
                }
                now.setTimeZone(timeZone);
                startHours = now.get(Calendar.HOUR_OF_DAY);
                startMins = now.get(Calendar.MINUTE);
                startSeconds = now.get(Calendar.SECOND);
                startMilliseconds = now.get(Calendar.MILLISECOND);
                firstDay = now.get(Calendar.DAY_OF_WEEK);
            }
        }
        // Applied again so the fallback zone also takes effect when no org matched.
        now.setTimeZone(timeZone);

        now.setTime(new Date());

        // Steps back one day at a time to the roster start weekday, with today counting if it
        // already matches, so at most six steps. Example: roster start Monday 09:00 and today
        // Wednesday gives two steps back to Monday, then 09:00:00.000 is set.
        while (now.get(Calendar.DAY_OF_WEEK) != firstDay) {
            now.add(Calendar.DATE, -1);
        }
        now.set(Calendar.HOUR_OF_DAY, startHours);
        now.set(Calendar.MINUTE, startMins);
        now.set(Calendar.SECOND, startSeconds);
        now.set(Calendar.MILLISECOND, startMilliseconds);

        Date prevDate = now.getTime();

        // Cleared before downloading, so listeners are not told about the emptying; the list
        // refills as replies arrive.
        if(availabilityPeriods != null) {
            availabilityPeriods.clear();
        } else {
            availabilityPeriods = new ArrayList<>();
        }

        // Each pass queues the window from prevDate to seven calendar days later and the window
        // end becomes the next start, so the eight windows touch without gaps; adding days keeps
        // the same wall-clock start across daylight-saving changes.
        for(int i = 0; i < AVAILABILITY_CACHE_WEEKS; i++) {
            now.add(Calendar.DATE, 7);
            Date nextDate = now.getTime();
            DownloadAvailability(prevDate, nextDate);
            prevDate = nextDate;
        }
    }
    /**
     * Queues one availability download for the window; the reply goes through availabilityListener
     * into AvailabilityResult. Without a current org the org id is 0.
     */
    public void DownloadAvailability(Date dateFrom, Date dateTo) {
        int userId = -1;
        int orgId = 0;
        String username = null;
        String password = null;
        if(user != null) {
            username = user.getUsername();
            password = user.getPassword();
            userId = user.getUserId();
            EEOrg org = user.getCurrentOrg();
            orgId = org != null ? org.getOrgId() : 0;
        }
        EENetworkRequest request = requestFactory.createAvailabilityRequest(
                username,
                password,
                orgId,
                userId,
                dateFrom,
                dateTo);
        // The listener is attached here directly, so requests built by this method do not need
        // RegisterRequest.
        request.setListener(availabilityListener);
        // With no user, or a non-positive user id, the request is still queued but held instead of
        // sent.
        if(userId <= 0) {
            // Status 2: hold the request
            request.setStatus(2);
        }
        requestQueue.addRequest(request);
    }

    /**
     * Sends the period's availability entries to the server, then merges the period locally and
     * queues a fresh download of the same window. Only each entry's start and end times go into
     * the per-entry JSON. Requires user, request factory and request queue to be set.
     */
    public void SubmitAvailability(EEAvailabilityPeriod period, String reason, boolean isLeaveRequest) {
        TimeZone tz = timeZone;
        // Formats wall-clock time with no zone suffix, so 09:00 in the chosen zone is sent as
        // T09:00:00.
        DateFormat dateFormatISO = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

        ArrayList<JSONObject> availabilities = new ArrayList<>();

        for (EEAvailability availability : period.getAvailabilities()) {
            try {
                // Without a zone from updateAvailabilityCache or setTimeZone, times are formatted
                // in the device default zone.
                if(tz != null) {
                    dateFormatISO.setTimeZone(tz);
                }
                String dateFrom = dateFormatISO.format(availability.getDateFrom());
                String dateTo = dateFormatISO.format(availability.getDateTo());

                JSONObject data = new JSONObject();
                data.put("date_start", dateFrom);
                data.put("date_end", dateTo);

                availabilities.add(data);
            } catch (JSONException e) {
                // This shouldn't happen with mandatory/hard coded data
                Log.d("EEAvailabilityManager", "JSON Error: " + e.getMessage());
            }
        }

        // Sends the period bounds, reason and leave flag together with the formatted entries; an
        // entry whose JSON could not be built is left out.
        EENetworkRequest request = requestFactory.createAvailabilityUpdateRequest(
                user.getUsername(),
                user.getPassword(),
                user.getUserId(),
                period.getDateFrom(),
                period.getDateTo(),
                reason,
                isLeaveRequest,
                availabilities);
        request.setListener(availabilityUpdateListener);
        requestQueue.addRequest(request);

        // The local merge happens right away, before any reply, so listeners see the submitted
        // period at once; a downloaded period with exactly the same bounds later replaces it.
        AvailabilityResult(period);
        DownloadAvailability(period.getDateFrom(), period.getDateTo());
    }

    public void addListener(EEAvailabilityListener listener) {
        if(!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
    public void removeListener(EEAvailabilityListener listener) {
        listeners.remove(listener);
    }
    /**
     * Callback fired after each merge into availabilityPeriods; LoadData, setAvailabilityPeriods
     * and the clearing in updateAvailabilityCache do not fire it.
     */
    public interface EEAvailabilityListener {
        void notifyAvailabilityUpdate();
    }
}
