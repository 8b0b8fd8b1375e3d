/*
 * Keeps the signed-in user's timesheets, actual shifts and leave shifts in memory, refreshes them
 * from the server, saves them to a form data collection and loads them back, and applies local
 * edits before the server confirms them. A refresh starts at updateTimesheets, which pages through
 * the timesheet list and merges each page by start date. After the last page, updateShifts works
 * out the date span that the timesheets cover and requests actual shifts and leave shifts for it,
 * each paged in turn. Three listener classes turn each JSON response into model objects before the
 * manager's callbacks merge them. The request factory, request queue and user, and for sendMessage
 * also the time clock, must be set before any of these methods run.
 */
package au.com.rentavex.easyemployer.api;

import android.util.Log;

import au.com.rentavex.easyemployer.networking.EENetworkRequest;

import com.renveto.droplet.formsmodel.FormDataCollection;
import com.renveto.droplet.formsmodel.FormDataObject;
import com.renveto.libnetwork.LRNetworkRequest;
import com.renveto.libnetwork.LRNetworkRequestQueue;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The timesheet manager keeps a list of current timesheets and shifts.
 */

public class EETimesheetManager extends EEModuleManager {
    /**
     * Builds every server request from the user's username, password and ids.
     */
    private EERequestFactory requestFactory;
    private LRNetworkRequestQueue requestQueue;
    /**
     * Timesheets from the server or from loadData, plus any working timesheet that updateShift
     * adds; paged refreshes merge into this list rather than replacing it outright.
     */
    private ArrayList<EETimesheet> timesheetList = new ArrayList<>();
    /**
     * Actual shifts for the span of all timesheets; shiftsForTimesheet and offlineGetShifts filter
     * this list by date.
     */
    private ArrayList<EEActualShift> shiftList = new ArrayList<>();
    private ArrayList<EELeaveShift> leaveShifts = new ArrayList<>();

    private EETimeClock timeClock;
    private EEUser user;

    public EETimeClock getTimeClock() {
        return timeClock;
    }

    public void setTimeClock(EETimeClock timeClock) {
        this.timeClock = timeClock;
    }

    public ArrayList<EELeaveShift> getLeaveShifts() {
        return leaveShifts;
    }

    public void setLeaveShifts(ArrayList<EELeaveShift> leaveShifts) {
        this.leaveShifts = leaveShifts;
    }

    public EEUser getUser() {
        return user;
    }

    public void setUser(EEUser user) {
        this.user = user;
    }

    public EERequestFactory getRequestFactory() {
        return requestFactory;
    }

    public void setRequestFactory(EERequestFactory requestFactory) {
        this.requestFactory = requestFactory;
    }

    public LRNetworkRequestQueue getRequestQueue() {
        return requestQueue;
    }

    public void setRequestQueue(LRNetworkRequestQueue requestQueue) {
        this.requestQueue = requestQueue;
    }

    /**
     * A null list is replaced by an empty one here, so callers such as saveData can always iterate
     * the result.
     */
    public ArrayList<EETimesheet> getTimesheets() {
        if (this.timesheetList == null) {
            this.timesheetList = new ArrayList<>();
        }

        return timesheetList;
    }

    public ArrayList<EEActualShift> getShifts() {
        return shiftList;
    }

    /**
     * These abstract classes are used to pre-process the JSON that is received from various
     * web requests.
     */
    private abstract class TimesheetResultListener implements LRNetworkRequest.LRNetworkRequestListener {
        /**
         * Receives the timesheets that passed the status filter, the first error, if any, and the
         * page numbers from the response; page and pages stay 0 when there is an error or no
         * result.
         */
        abstract void callback(ArrayList<EETimesheet> tsList, Error e, int page, int pages);

        @Override
        public void requestComplete(LRNetworkRequest request) {
            ArrayList<EETimesheet> timesheetList = new ArrayList<>();
            Calendar calendar = Calendar.getInstance();
            // Server dates are moved by whole days in the organisation's time zone, so that a day
            // boundary falls on the organisation's midnight and not the device's.
            TimeZone tz = TimeZone.getTimeZone(user.getCurrentOrg().getTimeZone());
            if (tz != null) {
                calendar.setTimeZone(tz);
            }
            int page = 0;
            int pages = 0;
            Error e = null;

            // Only the first error is passed on; when there is one, the body is not parsed and the
            // list stays empty.
            if (request.getErrors() != null && request.getErrors().length > 0) {
                e = request.getErrors()[0];
            }

            if (request.getRequestResult() != null) {
                try {
                    JSONObject response = ((EENetworkRequest)request).getJsonData();
                    // A missing body becomes an empty object, so getInt("page") throws and the
                    // callback receives a parse error instead of a null pointer.
                    if (response == null) {
                        response = new JSONObject();
                    }
                    if (e == null) {
                        page = response.getInt("page");
                        pages = response.getInt("pages");
                        JSONArray timesheets = response.getJSONArray("timesheets");
                        for (int i = 0; i < timesheets.length(); i++) {
                            JSONObject tsInfo = timesheets.getJSONObject(i);
                            EETimesheet timesheet = new EETimesheet();
                            timesheet.setTimesheetId(tsInfo.getInt("timesheet_id"));
                            timesheet.setName(tsInfo.getString("name"));
                            // The server sends epoch seconds; multiplying by 1000 gives the
                            // milliseconds that Date expects.
                            timesheet.setDateStart(new Date(tsInfo.getLong("date_start") * 1000));
                            timesheet.setFinalised(tsInfo.optInt("is_finalised") != 0);
                            calendar.setTime(new Date(tsInfo.getLong("date_end") * 1000));
                            // date_end is moved forward one day so that the end is exclusive. For
                            // example, a date_end of Sunday 00:00 becomes Monday 00:00, and a
                            // shift on Sunday afternoon is earlier than the end.
                            calendar.add(Calendar.DATE, 1);
                            timesheet.setDateEnd(calendar.getTime());
                            boolean valid = true;

                            // Entries that have no status key are kept; only an explicit status
                            // other than 1 drops the entry.
                            if (tsInfo.has("status")) {
                                if (tsInfo.getInt("status") != 1) {
                                    valid = false;
                                }
                            }
                            if (valid) {
                                timesheetList.add(timesheet);
                            }
                        }
                    }
                } catch (JSONException je) {
                    // Wrapping the parse failure as an Error sends it to the callback, which then
                    // logs it and stops paging.
                    e = new Error(je);
                }
            }

            callback(timesheetList, e, page, pages);

            request.setStatus(4);
        }
    }

    private abstract class ActualShiftResultListener implements LRNetworkRequest.LRNetworkRequestListener {
        abstract void callback(ArrayList<EEActualShift> sList, Error e, int page, int pages);

        @Override
        public void requestComplete(LRNetworkRequest request) {
            ArrayList<EEActualShift> shiftList = new ArrayList<>();
            Error e = null;
            int page = 0;
            int pages = 0;

            if (request.getErrors() != null && request.getErrors().length > 0) {
                e = request.getErrors()[0];
            }

            if (request.getRequestResult() != null) {
                try {
                    JSONObject response = ((EENetworkRequest)request).getJsonData();
                    if (response == null) {
                        response = new JSONObject();
                    }

                    if (e == null) {
                        page = response.getInt("page");
                        pages = response.getInt("pages");

                        JSONArray shifts = response.getJSONArray("actual_shifts");
                        for (int i = 0; i < shifts.length(); i++) {
                            JSONObject shiftInfo = shifts.getJSONObject(i);
                            // Shift parsing is delegated to EEActualShift together with the user.
                            EEActualShift shift = EEActualShift.createShiftWithInfo(shiftInfo, getUser());
                            boolean valid = true;

                            if (shiftInfo.has("status")) {
                                if (shiftInfo.getInt("status") != 1) {
                                    valid = false;
                                }
                            }
                            if (valid) {
                                shiftList.add(shift);
                            }
                        }
                    }
                } catch (JSONException je) {
                    // A parse failure here is only printed. The callback then gets no error, the
                    // entries parsed before the failure, and page and pages as far as they were
                    // read.
                    je.printStackTrace();
                }
            }

            callback(shiftList, e, page, pages);

            request.setStatus(4);
        }
    }

    private abstract class LeaveShiftResultListener implements LRNetworkRequest.LRNetworkRequestListener {
        abstract void callback(ArrayList<EELeaveShift> sList, Error e, int page, int pages);

        @Override
        public void requestComplete(LRNetworkRequest request) {
            ArrayList<EELeaveShift> leaveShiftList = new ArrayList<>();
            Error e = null;
            int page = 0;
            int pages = 0;

            if (request.getErrors() != null && request.getErrors().length > 0) {
                e = request.getErrors()[0];
            }

            JSONObject response = null;
            if (request != null) {
                response = ((EENetworkRequest) request).getJsonData();
            }

            if (response != null && e == null) {
                // Missing page fields default to 1, so a body without them counts as one complete
                // page and no further request follows.
                page = response.optInt("page", 1);
                pages = response.optInt("pages", 1);

                JSONArray lShifts = response.optJSONArray("leave_shifts");
                if (lShifts != null) {
                    for (int i = 0; i < lShifts.length(); i++) {
                        JSONObject shiftInfo = lShifts.optJSONObject(i);
                        EELeaveShift shift = null;
                        boolean valid = true;

                        if (shiftInfo != null) {
                            shift = EELeaveShift.createWithInfo(shiftInfo);
                        }
                        if (shiftInfo.optInt("status", 1) != 1){
                            valid = false;
                        }
                        // An entry without a leave object gives no shift.
                        if (valid && shift != null) {
                            leaveShiftList.add(shift);
                        }
                    }
                }
            }

            callback(leaveShiftList, e, page, pages);

            request.setStatus(4);
        }
    }

    /**
     * The public entry point asks for page 0; the merge callback clears the list only when a
     * response reports page 1.
     */
    public void updateTimesheets() {
        updateTimesheets(0);
    }

    /**
     * This method is used to request an updated timesheet list from the server.
     * @param page Indicates which 'page' (subresult) of the timesheet list is requested.
     *             Further pages are requested until the last one is received.
     */
    private void updateTimesheets(int page) {
        LRNetworkRequest lrnr = this.requestFactory.createTimesheetListRequest(user.getUsername(), user.getPassword(), user.getUserId(), page);
        lrnr.setListener(new TimesheetResultListener() {
            public void callback(ArrayList<EETimesheet> tsList, Error error, int page, int pages) {
                EETimesheet match;

                if (error == null) {
                    // Clearing happens only on page 1, so later pages add to the list that the
                    // first page started.
                    if (timesheetList == null || page == 1) {
                        timesheetList = new ArrayList<>();
                    }
                    for (EETimesheet timesheet : tsList) {
                        match = null;
                        // Timesheets are identified by start date, not by id. A fetched timesheet
                        // replaces any stored one that starts on the same Date, and the last such
                        // match in the list is the one removed.
                        for (EETimesheet ts : timesheetList) {
                            if (timesheet.getDateStart().equals(ts.getDateStart())) {
                                match = ts;
                            }
                        }
                        if (match != null) {
                            timesheetList.remove(match);
                        }
                        timesheetList.add(timesheet);
                    }
                    // Listeners are notified after every page, so the UI can show partial results
                    // while later pages load.
                    notifyModuleUpdates();
                    // Pages are fetched one after another. Shifts are requested only once the last
                    // page has arrived, so that their date range covers every timesheet.
                    if (page != pages) {
                        updateTimesheets(page + 1);
                    } else {
                        updateShifts();
                    }
                } else {
                    // On error the chain stops: no further pages are fetched and shifts are not
                    // refreshed.
                    Log.d("EETimesheetManager", error.getMessage());
                }
            }
        });
        requestQueue.addRequest(lrnr);
    }

    /**
     * This method is used to request an updated leave shift list from the server.
     * @param startDate This indicates the date to start requesting shifts from.
     * @param endDate This indicates the date to stop requesting shifts from.
     * @param page Indicates which 'page' (subresult) of the shift list is requested.
     *             Further pages are requested until the last one is received.
     */
    private void updateLeaveShifts(final Date startDate, final Date endDate, final int page) {

        LeaveShiftResultListener lsL = new LeaveShiftResultListener() {
            @Override
            void callback(ArrayList<EELeaveShift> sList, Error e, int p, int pages) {
                // The reset runs before the error check, so a failed first page leaves leaveShifts
                // empty.
                if (p == 1 || leaveShifts == null) {
                    leaveShifts = new ArrayList<>();
                }

                if (e == null) {
                    leaveShifts.addAll(sList);
                    // The next page is queued before the notification, and the listener for that
                    // page appends to the same list.
                    if (p != pages) {
                        updateLeaveShifts(startDate, endDate, p + 1);
                    }
                    notifyModuleUpdates();
                } else {
                    Log.d("EETimesheetManager", e.getMessage());
                }
            }
        };

        LRNetworkRequest lShifts = this.requestFactory.createLeaveShiftsRequest(user.getUsername(),
                user.getPassword(), user.getUserId(), startDate, endDate, page);

        lShifts.setListener(lsL);
        requestQueue.addRequest(lShifts);
    }

    /**
     * Fetches actual shifts in the given range one page at a time, and each page's callback queues
     * the next. It starts again from an empty list when page 1 arrives.
     */
    private void updateShifts(final Date startDate, final Date endDate, final int page) {
        LRNetworkRequest lrnr = this.requestFactory.createActualShiftsRequest(user.getUsername(), user.getPassword(), user.getUserId(), startDate, endDate, page);
        lrnr.setListener(new ActualShiftResultListener() {
            public void callback(ArrayList<EEActualShift> sList, Error error, int page, int pages) {
                // As with leave shifts, the reset comes before the error check, so a failed first
                // page clears shiftList.
                if (page == 1 || shiftList == null) {
                    shiftList = new ArrayList<>();
                }

                if (error == null) {
                    shiftList.addAll(sList);
                    if (page != pages) {
                        updateShifts(startDate, endDate, page + 1);
                    }
                    notifyModuleUpdates();
                } else {
                    Log.d("EETimesheetManager", error.getMessage());
                }
            }
        });
        requestQueue.addRequest(lrnr);
    }

    public void updateShifts() {
        Date startDate = null;
        Date endDate = null;
        // The range is the earliest start and the latest exclusive end over all timesheets. For
        // example, weeks starting 1 and 8 of a month give a range from the 1st to the 15th at
        // 00:00.
        for (EETimesheet timesheet : timesheetList) {
            if (startDate == null || timesheet.getDateStart().before(startDate)) {
                startDate = timesheet.getDateStart();
            }
            if (endDate == null || timesheet.getDateEnd().after(endDate)) {
                endDate = timesheet.getDateEnd();
            }
        }
        // With no timesheets, both ends fall back to the epoch, which gives a zero-length range.
        if (startDate == null) {
            startDate = new Date(0);
        }
        if (endDate == null) {
            endDate = new Date(0);
        }

        // Both requests are queued together, and their callbacks fill shiftList and leaveShifts
        // independently.
        updateShifts(startDate, endDate, 1);
        updateLeaveShifts(startDate, endDate, 1);
    }

    /**
     * This method sends a message on the specified shift.
     * @param message The message to be sent.
     * @param sid The shift that the message is to be sent on.
     * @return A reference to the request.
     */
    public LRNetworkRequest sendMessage(String message, int sid) {
        EEActualShift shift = null;
        LRNetworkRequest req;

        /* But don't send it if we don't have a valid shift ID */
        if (sid == 0) {
            // A shift id of 0 returns null without building or queuing any request, so callers
            // must handle a null result.
            return null;
        }
        req = this.requestFactory.createSendMessageRequest(user.getUsername(), user.getPassword(), user.getOrgId(), sid, message);

        /* Enqueue it to go */
        timeClock.registerRequest((EENetworkRequest)req);
        requestQueue.addRequest(req);

        /* Update our visible shift list to reflect the message. These will
         * be synched in next time the timesheet is updated anyway */
        for (EEActualShift s : shiftList) {
            if (s.getOriginalShiftId() == sid) {
                shift = s;
            }
        }
        if (shift != null) {
            shift.setMessage(message);
        }

        return req;
    }

    /**
     * This method marks the specified shift as confirmed by the user. This will also be sent
     * to the server.
     * @param sid The shift to be confirmed.
     */
    public void confirmShift(int sid) {
        LRNetworkRequest req;
        EEActualShift shift = null;

        /* Create and queue the request */
        req = this.requestFactory.createActualShiftConfirmation(user.getUsername(), user.getPassword(), user.getUserId(), sid);
        // The request is queued before the local change, and the local flag is set whether or not
        // that request later succeeds.
        requestQueue.addRequest(req);

        /* Next modify our current shift data (to avoid sync shenanigans)
         * These will be updated when the timesheet list is requested anyway */
        for (EEActualShift s : shiftList) {
            if (s.getShiftId() == sid) {
                shift = s;
            }
        }
        if (shift != null) {
            // OR-ing keeps the other flags. For example, a state of 4 (user modified) becomes 5.
            shift.setShiftState(shift.getShiftState() | EETimesheetShift.EEShiftFlagConfirmed);
        }
    }

    /**
     * Each timesheet is stored as a child of the base form, and each shift that falls in its range
     * is saved as a child of that timesheet. Shifts outside every timesheet's range are not saved.
     */
    public void saveData(FormDataCollection fdc) {
        FormDataObject baseForm = fdc.getBaseForm();
        FormDataObject tsForm;

        /* Save timesheets */
        for (EETimesheet timesheet : getTimesheets()) {
            tsForm = fdc.newDataObjectOfType("timesheet");

            tsForm.setParentId(baseForm.getRecordId());
            tsForm.put("timesheet_id", timesheet.getTimesheetId());
            // Dates are stored as epoch seconds. date_end is the exclusive end that was already
            // moved forward on parsing, so loadData must not add the day again.
            tsForm.put("date_start", timesheet.getDateStart().getTime() / 1000);
            tsForm.put("date_end", timesheet.getDateEnd().getTime() / 1000);
            tsForm.put("timesheet_name", timesheet.getName());
            tsForm.put("is_finalised", timesheet.isFinalised() ? 1 : 0);

            for (EETimesheetShift shift : shiftsForTimesheet(timesheet)) {
                shift.saveData(fdc, tsForm);
            }
        }
    }

    public void loadData(FormDataCollection fdc) {
        // All three lists are cleared first, so a collection with no base form leaves the manager
        // empty and not holding stale data.
        timesheetList = new ArrayList<>();
        shiftList = new ArrayList<>();
        leaveShifts = new ArrayList<>();

        FormDataObject fdo = fdc.getBaseForm();
        if (fdo == null) {
            return;
        }
        ArrayList<FormDataObject> children = fdc.childrenOf(fdo.getRecordId().toString(), "timesheet");
        EETimesheet timesheet;

        for (FormDataObject ts : children) {
            timesheet = new EETimesheet();
            timesheet.setTimesheetId((Integer)ts.get("timesheet_id"));
            // The stored seconds are cast to long before the multiplication. Multiplying as an int
            // would overflow for any current timestamp, since about 1.7 billion seconds times 1000
            // is far beyond the int range.
            timesheet.setDateStart(new Date((long) (Integer) ts.get("date_start") * 1000));
            timesheet.setDateEnd(new Date((long) (Integer) ts.get("date_end") * 1000));
            timesheet.setName((String) ts.get("timesheet_name"));
            timesheet.setFinalised((Integer) ts.get("is_finalised") != 0);
            timesheetList.add(timesheet);

            // Shifts are read from each timesheet's children. Rows named "shift" become actual
            // shifts and rows named "leave_shift" become leave shifts.
            ArrayList<FormDataObject> shifts = fdc.childrenOf(ts.getRecordId().toString(), "shift");

            for (FormDataObject shiftData : shifts) {
                EEActualShift shift = EEActualShift.createShiftWithData(shiftData, fdc);
                shiftList.add(shift);
            }

            shifts = fdc.childrenOf(ts.getRecordId().toString(), "leave_shift");

            for (FormDataObject shiftData : shifts) {
                EELeaveShift leaveShift = EELeaveShift.createWithData(shiftData, fdc);
                leaveShifts.add(leaveShift);
            }
        }
    }

    /**
     * Returns the shifts that fall within the days of the given timesheet.
     */
    public ArrayList<EETimesheetShift> shiftsForTimesheet(EETimesheet timesheet) {
        // Both bounds are truncated to midnight in the device's default time zone. For example, a
        // date_end on Sunday parsed as Monday gives an end of Monday 00:00, so Sunday's shifts are
        // included.
        // The same bounds as EETimesheet.containsShift.
        Date startDate = new Date(EETimesheet.midnight(timesheet.getDateStart()));
        // Because both bounds are midnights, a shift clocking on at 23:30 on the last day is still
        // inside the range.
        Date endDate = new Date(EETimesheet.midnight(timesheet.getDateEnd()));

        return offlineGetShifts(startDate, endDate);
    }

    /**
     * Returns an array of shifts for the date range specified.
     */
    private ArrayList<EETimesheetShift> offlineGetShifts(Date startDate, Date endDate) {
        // Shifts are selected over the half-open range from start to end, so a shift clocking on
        // exactly at the end belongs to the next timesheet. A null bound counts as the epoch.
        ArrayList<EETimesheetShift> shifts = new ArrayList<>();
        long startTime = 0;
        long endTime = 0;

        if (startDate != null) {
            startTime = startDate.getTime();
        }
        if (endDate != null) {
            endTime = endDate.getTime();
        }
        
        ArrayList<EETimesheetShift> allShifts = new ArrayList<>();
        // Actual shifts and leave shifts are merged into one list, so each timesheet shows both
        // kinds.
        allShifts.addAll(shiftList);
        allShifts.addAll(leaveShifts);

        for (EETimesheetShift s : allShifts) {
            long cOnTime = 0;
            Date cOnDate = s.getClockOnDate();
            // A shift with no clock-on date counts as the epoch, so it only matches a range that
            // starts at the epoch.
            if (cOnDate != null) {
                cOnTime = cOnDate.getTime();
            }
            if (cOnTime >= startTime && cOnTime < endTime) {
                shifts.add(s);
            }
        }

        Collections.sort(shifts, new Comparator<EETimesheetShift>() {
            public int compare(EETimesheetShift s1, EETimesheetShift s2) {
                Date date1 = s1.getClockOnDate();
                Date date2 = s2.getClockOnDate();
                // For sorting, a missing clock-on date counts as the current time, which places
                // such shifts after every earlier shift.
                if (date1 == null) {
                    date1 = new Date();
                }
                if (date2 == null) {
                    date2 = new Date();
                }
                return date1.compareTo(date2);
            }
        });

        return shifts;
    }

    /**
     * This method is called when a shift that was created locally has its
     * real shift ID returned by the server. This allows any messages or
     * confirmations still in the queue to be updated.
     * @param oldId Old ID of shift (time-created locally).
     * @param newId New ID of shift (allocated by server).
     */
    private void shiftIdChangedFrom(int oldId, int newId) {
        // Locale.US keeps the id as ASCII digits, so the text matches what the request factory
        // wrote into the URL and body.
        String oldStr = String.format(Locale.US, "&actual_shift_original_id=%d", oldId);
        String newStr = String.format(Locale.US, "&actual_shift_original_id=%d", newId);

        for (LRNetworkRequest req : requestQueue.getQueuedRequests()) {
            EENetworkRequest nreq = (EENetworkRequest)req;

            // Only queued requests that still refer to the old id are rewritten. For example, with
            // oldId 42 and newId 9001, "&actual_shift_original_id=42" becomes
            // "&actual_shift_original_id=9001" in both the URL and the post body.
            if (nreq.getRefRecordId() == oldId) {
                String urlStr = nreq.getUrl().toString();
                String dataStr = null;
                if (nreq.getPostData() != null) {
                    dataStr = "";
                    try {
                        // The body is decoded as UTF-8 so that the text can be replaced, and it is
                        // encoded back the same way further down.
                        dataStr = new String(nreq.getPostData(), "utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        /* Shouldn't get here */
                    }
                }

                urlStr = urlStr.replace(oldStr, newStr);
                if (dataStr != null) {
                    dataStr = dataStr.replace(oldStr, newStr);
                }

                try {
                    nreq.setUrl(new URL(urlStr));
                } catch (MalformedURLException me) {
                    /* Shouldn't get here */
                }
                if (dataStr != null) {
                    try {
                        nreq.setPostData(dataStr.getBytes("utf-8"));
                    } catch (UnsupportedEncodingException uee) {
                        uee.printStackTrace();
                    }
                }
                // Storing the new id means a later id change for the same shift finds this request
                // again.
                nreq.setRefRecordId(newId);
            }
        }
    }

    public void updateShift(EEActualShift shift, int oldId) {
        EETimesheet workingTs = null;
        EEActualShift match = null;

        if (shiftList == null) {
            shiftList = new ArrayList<>();
        }
        if (timesheetList == null) {
            timesheetList = new ArrayList<>();
        }

        // The shift is matched on its old id, so a shift that the server has just created replaces
        // its locally created copy.
        for (EEActualShift as : shiftList) {
            if (as.getShiftId() == oldId) {
                match = as;
            }
        }
        if (match != null) {
            shiftList.remove(match);
        }
        if (shift != null) {
            shiftList.add(shift);
        }

        // The list is kept in clock-on order, and every shift in it must have a non-null clock-on
        // date, or the comparison throws.
        Collections.sort(shiftList, new Comparator<EEActualShift>() {
            public int compare(EEActualShift s1, EEActualShift s2) {
                return s1.getClockOnDate().compareTo(s2.getClockOnDate());
            }
        });

        /* This creates a new working timesheet if no existing timesheet
         * contains the shift. */
        boolean createTs = true;
        for (EETimesheet ts : timesheetList) {
            // containsShift decides whether an existing timesheet already covers the shift. If
            // none does, a timesheet is made for the current week, not for the week of the shift.
            if (ts.containsShift(shift)) {
                createTs = false;
            }
        }
        if (createTs) {
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat formatter = new SimpleDateFormat();

            cal.setTime(new Date());

            /* Find the most recent Monday */
            while (cal.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
                cal.add(Calendar.DATE, -1);
            }
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            Date start = cal.getTime();
            // The end is the next Monday 00:00, exclusive like the server's timesheets.
            cal.add(Calendar.DATE, 7);
            Date end = cal.getTime();

            workingTs = new EETimesheet();
            // The id -1 marks a timesheet created locally that the server has not yet assigned.
            workingTs.setTimesheetId(-1);
            workingTs.setDateStart(start);
            workingTs.setDateEnd(end);
            // SimpleDateFormat with no arguments uses the default locale's short date and time
            // pattern for the name.
            workingTs.setName(String.format("%s Timesheet", formatter.format(start)));

            timesheetList.add(workingTs);
        }

        /* If shift ID has changed due to it being created on the server, we
         * need to update any messages etc in the queue. */
        if (shift != null && oldId != shift.getShiftId()) {
            shiftIdChangedFrom(oldId, shift.getShiftId());
        }
    }
}
