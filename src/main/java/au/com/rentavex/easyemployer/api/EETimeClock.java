/*
 * Keeps the user's current shift and its breaks for a time clock, applying each clock-on,
 * clock-off, break and message action to the local shift at once and queuing a matching network
 * request. Each public action builds a request through requestFactory, stores it in a field, makes
 * this object its listener, applies the local change and only then adds the request to
 * requestQueue. When a request finishes, requestComplete routes it by type to a process method
 * that parses the response and reconciles currentShift with it. The state these steps share is
 * currentShift, the clearCurrentShift flag and timesheetManager, which receives updateShift after
 * every change. Locally stamped times come from getLocalAdjustedTime, and loadCachedData and
 * saveCacheData restore and store the shift through a form data collection.
 */
package au.com.rentavex.easyemployer.api;

import au.com.rentavex.easyemployer.R;
import au.com.rentavex.easyemployer.networking.EENetworkRequest;
import au.com.rentavex.easyemployer.networking.EERequestController;

import com.renveto.droplet.formsmodel.FormDataCollection;
import com.renveto.droplet.formsmodel.FormDataObject;
import com.renveto.libnetwork.LRNetworkRequest;
import com.renveto.libnetwork.LRNetworkRequestQueue;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Is the listener for every request it creates or registers, so all responses for the time clock
 * arrive in requestComplete.
 */
public class EETimeClock extends EEModuleManager implements LRNetworkRequest.LRNetworkRequestListener {

    // Network requests
    private LRNetworkRequest clockOnRequest;
    /**
     * Each field holds the latest request of its kind; a new action overwrites the reference, and
     * the earlier request stays wherever the queue holds it.
     */
    private LRNetworkRequest clockOffRequest;
    private LRNetworkRequest startBreakRequest;
    private LRNetworkRequest endBreakRequest;
    private LRNetworkRequest sendMessageRequest;
    private LRNetworkRequest breakRequest;
    private LRNetworkRequest updateRequest;
    private LRNetworkRequest onBreakRequest;

    // Member variables
    private EEUser user;
    private EEActualShift currentShift;
    private LRNetworkRequestQueue requestQueue;
    private EERequestFactory requestFactory;
    /**
     * Supplies ids for breaks created offline; see offlineClockOnBreak.
     */
    private Random rng = new Random();
    /**
     * Set by updateCurrentShift and read by processUpdateRequest and processClockOnRequest; a read
     * response with no shift clears currentShift only while this is true, and any shift received
     * resets it.
     */
    private boolean clearCurrentShift;
    /**
     * Held only for the getter and setter; no method in this class reads it.
     */
    private int errorMessage = 0;


    // Constants
    public static final int MAX_REATTEMPTS = 10;


    // Getters and Setters

    public EEUser getUser() {
        return user;
    }

    public void setUser(EEUser user) {
        this.user = user;
    }

    public EEActualShift getCurrentShift() {
        return currentShift;
    }

    public void setCurrentShift(EEActualShift currentShift) {
        this.currentShift = currentShift;
    }

    public LRNetworkRequestQueue getRequestQueue() {
        return requestQueue;
    }

    public void setRequestQueue(LRNetworkRequestQueue requestQueue) {
        this.requestQueue = requestQueue;
    }

    public EERequestFactory getRequestFactory() {
        return requestFactory;
    }

    public void setRequestFactory(EERequestFactory requestFactory) {
        this.requestFactory = requestFactory;
    }


    /**
     * Picks the organisation whose id equals the user's orgId, the last one if several match, and
     * falls back to the device zone when none matches or its zone is null; TimeZone.getTimeZone
     * returns GMT for an id it does not recognise.
     */
    public TimeZone getOrgTimeZone() {
        EEOrg defaultOrg = null;
        TimeZone orgTZ = TimeZone.getDefault();
        for (EEOrg org : user.getOrganisations()) {
            if (org.getOrgId() == user.getOrgId()) {
                defaultOrg = org;
            }
        }

        if (defaultOrg != null && defaultOrg.getTimeZone() != null) {
            orgTZ = TimeZone.getTimeZone(defaultOrg.getTimeZone());
        }
        return orgTZ;
    }

    /**
     * Shifts the current instant by the device offset minus the organisation offset, both taken at
     * that instant so daylight saving in either zone counts. Example: device at UTC+10 (36,000,000
     * ms) and org at UTC+8 (28,800,000 ms) give +7,200,000, so the result is now plus two hours;
     * equal offsets return the plain current date.
     */
    public Date getLocalAdjustedTime() {
        Date adjustedTime = new Date();
        long dateMS = adjustedTime.getTime();
        TimeZone orgTZ = getOrgTimeZone();
        long offset = TimeZone.getDefault().getOffset(dateMS) - orgTZ.getOffset(dateMS);
        if (offset != 0) {
            adjustedTime = new Date(dateMS + offset);
        }
        return adjustedTime;
    }

    // Public Class Methods

    public boolean registerRequest(EENetworkRequest request) {
        // Stores the request in the field for its type, makes this object its listener and sets
        // status 1; online and offline clock-on share one field, as do online and offline
        // clock-off. Any other type, such as shifts-in-progress or available-breaks, returns false
        // and leaves the request unchanged.
        boolean isRegistered = true;
        switch (request.getRequestType()) {
            case EERequestFactory.EERequestTypeOnlineClockOn:
                this.clockOnRequest = request;
                this.clockOnRequest.setListener(this);
                this.clockOnRequest.setStatus(1);
                break;
            case EERequestFactory.EERequestTypeOfflineClockOn:
                this.clockOnRequest = request;
                this.clockOnRequest.setListener(this);
                this.clockOnRequest.setStatus(1);
                break;
            case EERequestFactory.EERequestTypeOnlineClockOff:
                this.clockOffRequest = request;
                this.clockOffRequest.setListener(this);
                this.clockOffRequest.setStatus(1);
                break;
            case EERequestFactory.EERequestTypeOfflineClockOff:
                this.clockOffRequest = request;
                this.clockOffRequest.setListener(this);
                this.clockOffRequest.setStatus(1);
                break;
            case EERequestFactory.EERequestTypeBreakClockOn:
                this.startBreakRequest =  request;
                this.startBreakRequest.setListener(this);
                this.startBreakRequest.setStatus(1);
                break;
            case EERequestFactory.EERequestTypeBreakClockOff:
                this.endBreakRequest =  request;
                this.endBreakRequest.setListener(this);
                this.endBreakRequest.setStatus(1);
                break;
            case EERequestFactory.EERequestTypeSendMessage:
                this.sendMessageRequest =  request;
                this.sendMessageRequest.setListener(this);
                this.sendMessageRequest.setStatus(1);
                break;
            default:
                isRegistered = false;
                break;
        }
        return isRegistered;
    }

    public int getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(int errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Handles shifts-in-progress, breaks-in-progress and clock-off responses by taking the first
     * entry of the actual_shifts array as the server's current shift, then deciding whether to
     * adopt it, keep the local shift or clear it.
     */
    private void processUpdateRequest(LRNetworkRequest request) {
        EEActualShift responseShift = null;
        try {
            JSONObject json = null;
            // The body is read only for status 3; for any other status json stays null and no
            // shift is parsed.
            if (request.getStatus() == 3) {
                json = ((EENetworkRequest) request).getJsonData();
                if (json == null) {
                    // A missing body becomes an empty object, so getJSONArray below throws
                    // JSONException, which is caught and leaves responseShift null.
                    json = new JSONObject();
                }
                JSONArray shiftArray = json.getJSONArray("actual_shifts");
                // An empty array means the server reports no shift in progress.
                if (shiftArray != null && shiftArray.length() > 0) {
                    json = shiftArray.getJSONObject(0);
                } else {
                    json = null;
                }
            }
            if (json != null) {
                responseShift = EEActualShift.createShiftWithInfo(json, this.getUser());
            }
        } catch(JSONException e) {
            new Error(e);
            e.printStackTrace();
        }

        // While the local shift's id is below zero the server's shift is ignored and any pending
        // clear is cancelled, so the local record is kept as it is.
        if (currentShift != null && currentShift.getShiftId() < 0) {
            responseShift = null;
            clearCurrentShift = false;
        }

        if (responseShift != null) {
            currentShift = responseShift;
            clearCurrentShift = false;
        }

        // Clearing needs all three: the response was read, it held no shift, and
        // updateCurrentShift asked for it; a failed request therefore never removes the shift.
        if (responseShift == null && request.getStatus() == 3 && clearCurrentShift) {
            currentShift = null;
            clearCurrentShift = false;
        }

        // Seeds the shift with the user's break types, then asks the server for the breaks
        // available on it; currentShift equals responseShift here, and the answer comes back
        // through processBreakRequest.
        if (responseShift != null && requestQueue.isOnline()) {
            responseShift.setAvailableBreaks(new ArrayList<EEPositionTypeBreak>(getUser().getBreakTypes()));
            LRNetworkRequest checkBreaks = requestFactory.createAvailableBreaksRequest(getUser().getUsername(), getUser().getPassword(), currentShift.getShiftId());
            checkBreaks.setListener(this);
            breakRequest = checkBreaks;
            requestQueue.addRequest(checkBreaks);
        }

        if (responseShift != null) {
            // refRecordId is the id the request was made for, and 0 falls back to the new id.
            // updateShift is called only when they differ, e.g. ref 5 and server id 812 pass the
            // new shift together with 5.
            int shiftIdToUpdate = ((EENetworkRequest)request).getRefRecordId();
            if (shiftIdToUpdate == 0) {
                shiftIdToUpdate = responseShift.getShiftId();
            }
            if (responseShift != null && responseShift.getShiftId() != shiftIdToUpdate) {
                timesheetManager.updateShift(responseShift, shiftIdToUpdate);
            }
        }

        // State Changed
        notifyModuleUpdates();
    }


    /**
     * Parses the whole clock-on response as one shift and swaps it in for the placeholder that
     * offlineClockOn created under the request's refRecordId.
     */
    private void processClockOnRequest(LRNetworkRequest request) {
        EEActualShift clockedOnShift = null;

        // Read before parsing because it is the id under which the placeholder shift was handed to
        // timesheetManager.
        int oldShiftId = ((EENetworkRequest)request).getRefRecordId();

        try {
            JSONObject json;
            if (request.getStatus() == 3) {
                json = ((EENetworkRequest) request).getJsonData();
                if (json == null) {
                    json = new JSONObject();
                }
            } else {
                json = null;
            }

            if (json != null) {
                clockedOnShift = EEActualShift.createShiftWithInfo(json, this.getUser());
            }
        } catch(JSONException e) {
            e.printStackTrace();
        }

        if (clockedOnShift != null) {
            // The timesheet is told about the server shift under the old id before currentShift is
            // replaced.
            timesheetManager.updateShift(clockedOnShift, oldShiftId);
        }


        if (clockedOnShift != null) {
            currentShift = clockedOnShift;
            clearCurrentShift = false;
        }

        // Same clearing rule as in processUpdateRequest: only a read response with no shift, and
        // only while the flag is set.
        if (clockedOnShift == null && request.getStatus() == 3 && clearCurrentShift) {
            currentShift = null;
            clearCurrentShift = false;
        }

        // Available breaks are seeded from the user's break types and then fetched for the new
        // shift id when online.
        if (clockedOnShift != null && requestQueue.isOnline()) {
            clockedOnShift.setAvailableBreaks(new ArrayList<EEPositionTypeBreak>(getUser().getBreakTypes()));
            LRNetworkRequest checkBreaks = requestFactory.createAvailableBreaksRequest(getUser().getUsername(), getUser().getPassword(), currentShift.getShiftId());
            checkBreaks.setListener(this);
            breakRequest = checkBreaks;
            requestQueue.addRequest(checkBreaks);
        }


        notifyModuleUpdates();

        // Runs after the notification, so a clock-on response is always followed by a fresh shifts
        // and breaks refresh when the queue is online.
        updateCurrentShift();
    }


    /**
     * Turns the position_type_breaks array of an available-breaks response into the shift's list
     * of breaks that may be started, then drops types whose per-shift limit is used up.
     */
    private void processBreakRequest(LRNetworkRequest request) {
        try {
            JSONArray breakArray = null;
            JSONObject json = ((EENetworkRequest) request).getJsonData();
            ArrayList<EEPositionTypeBreak> availableBreaks = null;
            // Unlike the other process methods this does not check the status; a null body leaves
            // the shift's breaks untouched, while any body replaces them.
            if (json != null) {
                breakArray = json.optJSONArray("position_type_breaks");
                availableBreaks = new ArrayList<EEPositionTypeBreak>();
                if (currentShift != null) {
                    // The empty list is handed to the shift before it is filled, and the loop
                    // below adds to that same list object.
                    currentShift.setAvailableBreaks(availableBreaks);
                }
            }

            if (breakArray != null && breakArray.length() > 0) {
                for (int i=0;i<breakArray.length();i++) {
                    json = breakArray.getJSONObject(i);
                    EEPositionTypeBreak breakItem = new EEPositionTypeBreak();
                    // getInt and getString throw JSONException for a missing key, which ends the
                    // loop and keeps only the breaks parsed before it.
                    breakItem.setPositionTypeBreakId(json.getInt("position_type_break_id"));
                    breakItem.setBreakName(json.getString("comment"));
                    breakItem.setMinSeconds(json.getInt("min_length"));
                    breakItem.setMaxSeconds(json.getInt("max_length"));
                    breakItem.setBreaksPerShift(json.getInt("max_num_shift"));
                    String shiftsString = null;
                    if (json.has("break_sequence")) {
                        shiftsString = json.getString("break_sequence");
                    }
                    // A break counts as combined only when break_sequence is present and not
                    // empty.
                    boolean hasBreakSequence = (shiftsString != null && shiftsString.length() != 0);
                    breakItem.setCombined(hasBreakSequence);
                    availableBreaks.add(breakItem);
                }

            }
        } catch(JSONException e) {
            new Error(e);
            e.printStackTrace();
        }

        // updateBreakBalances dereferences the current shift, which a refresh may have cleared.
        if (currentShift != null) {
            updateBreakBalances();
        }

        // The timesheet gets the shift under its own id, so no record is renamed.
        if (currentShift != null && timesheetManager != null) {
            EEActualShift shiftUpdated = currentShift;
            if (shiftUpdated != null) {
                timesheetManager.updateShift(shiftUpdated, shiftUpdated.getShiftId());
            }
        }
        notifyModuleUpdates();
    }


    // Offline actions

    private void offlineClockOn(int groupId, int refRecordId) {
        // Builds a placeholder shift at once so the clock shows as on before the server answers;
        // its id is the request's refRecordId, which processClockOnRequest later uses to replace
        // it. A date of 0 marks an unset time, and the break and clock-off code tests for
        // getTime() == 0.
        EEActualShift cachedShift = new EEActualShift();
        cachedShift.setShiftId(refRecordId);
        cachedShift.setOriginalShiftId(refRecordId);
        cachedShift.setGroupId(groupId);
        cachedShift.setClockOnDate(getLocalAdjustedTime());
        cachedShift.setClockOffDate(new Date(0));
        cachedShift.setMessage(null);
        cachedShift.setScheduleStartDate(new Date(0));
        cachedShift.setScheduleEndDate(new Date(0));

        EEGroup newGroup = null;
        // The last group with a matching id wins; with no match the role and group names are empty
        // strings.
        for (EEGroup group : this.user.getGroups()) {
            if (group.getGroupId() == groupId) {
                newGroup = group;
            }
        }

        cachedShift.setRoleName(newGroup!=null ? newGroup.getRoleName() : "");
        cachedShift.setGroupName(newGroup!=null ? newGroup.getGroupName() : "");
        cachedShift.setAvailableBreaks(new ArrayList<EEPositionTypeBreak>(getUser().getBreakTypes()));

        currentShift = cachedShift;


        // The placeholder enters the timesheet under its own id, which is the id a later clock-on
        // response passes as the old id.
        timesheetManager.updateShift(cachedShift, cachedShift.getShiftId());

        notifyModuleUpdates();
    }

    private void offlineClockOff() {
        // Needs a current shift. Stamps the clock-off time and closes the open break, the last one
        // if several have an end date of 0.
        currentShift.setClockOffDate(getLocalAdjustedTime());
        EEActualShiftBreak breakToClose = null;
        for (EEActualShiftBreak actualBreak : currentShift.getBreaksTaken()) {
            if (actualBreak.getDateEnd().getTime() == 0 ) {
                breakToClose = actualBreak;
            }
        }

        if (breakToClose != null) {
            breakToClose.setDateEnd(getLocalAdjustedTime());
        }

        // With the list emptied, offlineClockOnBreak can no longer find a break type for this
        // shift.
        currentShift.getAvailableBreaks().clear();


        if (currentShift != null) {
            EEActualShift shiftUpdated = currentShift;
            if (shiftUpdated != null) {
                timesheetManager.updateShift(shiftUpdated, shiftUpdated.getShiftId());
            }
        }

        notifyModuleUpdates();

    }

    private void offlineSendMessage(String message) {
        // Needs a current shift; sendMessage checks this before calling.
        currentShift.setMessage(message);


        if (currentShift != null) {
            EEActualShift shiftUpdated = currentShift;
            if (shiftUpdated != null) {
                timesheetManager.updateShift(shiftUpdated, shiftUpdated.getShiftId());
            }
        }
        notifyModuleUpdates();


    }
    private void offlineClockOnBreak(int breakType) {
        EEPositionTypeBreak breakTypeFound = null;
        // Needs a current shift; the type must be among the shift's available breaks, and the last
        // matching entry wins.
        for (EEPositionTypeBreak pBreak : currentShift.getAvailableBreaks()) {
            if (breakType == pBreak.getPositionTypeBreakId()) {
                breakTypeFound = pBreak;
            }
        }

        if (breakTypeFound != null) {
            EEActualShiftBreak newBreak = new EEActualShiftBreak();
            // The id is never positive: e.g. nextInt 37 gives -37, 0 gives 0, and
            // Integer.MIN_VALUE stays itself because Math.abs cannot negate it.
            newBreak.setActualShiftBreakId(-Math.abs(rng.nextInt()));
            newBreak.setPositionTypeBreakId(breakType);
            newBreak.setDateStart(getLocalAdjustedTime());
            newBreak.setDateEnd(new Date(0));
            newBreak.setComment(breakTypeFound.getBreakName());
            newBreak.setMaxLength(breakTypeFound.getMaxSeconds());
            currentShift.getBreaksTaken().add(newBreak);
        }

        // If the type is not found, no break is added, but the timesheet is still updated and
        // listeners still notified.
        if (breakTypeFound != null) {
            // May remove this type from the available list once this break reaches its per-shift
            // limit.
            updateBreakBalances();
        }


        if (currentShift != null) {
            EEActualShift shiftUpdated = currentShift;
            if (shiftUpdated != null) {
                timesheetManager.updateShift(shiftUpdated, shiftUpdated.getShiftId());
            }
        }

        notifyModuleUpdates();

    }
    private void offlineClockOffBreak() {
        EEActualShiftBreak breakToClose = null;
        // Needs a current shift; closes the last break whose end date is 0 and does nothing to the
        // breaks when none is open.
        for (EEActualShiftBreak actualBreak : currentShift.getBreaksTaken()) {
            if (actualBreak.getDateEnd().getTime() == 0 ) {
                breakToClose = actualBreak;
            }
        }

        if (breakToClose != null) {
            breakToClose.setDateEnd(getLocalAdjustedTime());
        }


        if (currentShift != null) {
            EEActualShift shiftUpdated = currentShift;
            if (shiftUpdated != null) {
                timesheetManager.updateShift(shiftUpdated, shiftUpdated.getShiftId());
            }
        }

        notifyModuleUpdates();

    }

    // Request actions
    public void clockOn(int groupId) {

        // create a new request object
        LRNetworkRequest newRequest;
        // Online or offline is decided by the queue's state at call time; the request carries the
        // plain device time, not getLocalAdjustedTime.
        if (requestQueue.isOnline()) {
            newRequest = requestFactory.createOnlineClockOnRequest(getUser().getUsername(), getUser().getPassword(), getUser().getUserId(), groupId, new Date());
        } else {
            newRequest = requestFactory.createOfflineClockOnRequest(getUser().getUsername(), getUser().getPassword(), getUser().getUserId(), groupId, new Date());
        }

        // set the class define variable
        clockOnRequest = newRequest;

        // set the listener
        clockOnRequest.setListener(this);
        // Only clock-on sets status 1 here; the other actions keep the status the factory gave the
        // request.
        clockOnRequest.setStatus(1);

        // The local shift is created before the request is queued, under the request's
        // refRecordId, so the response can be matched to it.
        offlineClockOn(groupId, ((EENetworkRequest) newRequest).getRefRecordId());

        // add to queue
        requestQueue.addRequest(newRequest);

    }


    public void clockOff() {
        LRNetworkRequest newRequest;
        if (requestQueue.isOnline()) {
            // Needs a current shift, since its id is sent with the request.
            newRequest = requestFactory.createOnlineClockOffRequest(getUser().getUsername(), getUser().getPassword(), getUser().getUserId(), new Date(), currentShift.getShiftId());
        } else {
            newRequest = requestFactory.createOfflineClockOffRequest(getUser().getUsername(), getUser().getPassword(), getUser().getUserId(), new Date(), currentShift.getShiftId());
        }

        clockOffRequest = newRequest;
        clockOffRequest.setListener(this);

        // The local shift is closed before the request is queued.
        offlineClockOff();

        // add to queue
        requestQueue.addRequest(newRequest);

    }

    public void sendMessage(String message) {
        // Without a shift, or with a null or empty message, nothing is queued or changed.
        if (currentShift == null) {
            return;
        }
        if (message != null && !message.isEmpty()) {
            // Sends the original shift id rather than getShiftId.
            LRNetworkRequest newRequest = requestFactory.createSendMessageRequest(getUser().getUsername(), getUser().getPassword(), getUser().getOrgId(), currentShift.getOriginalShiftId(), message);

            sendMessageRequest = newRequest;
            sendMessageRequest.setListener(this);

            offlineSendMessage(message);

            // add to queue
            requestQueue.addRequest(newRequest);
        }
    }

    public void clockOnBreak(int type) {
        // Refuses to start a break without a shift or once the shift has a non-zero clock-off
        // date.
        if (currentShift == null) {
            return;
        }

        if (currentShift != null && currentShift.getClockOffDate().getTime() != 0) {
            return;
        }

        // The request is queued even when offlineClockOnBreak finds no matching break type.
        LRNetworkRequest newRequest = requestFactory.createBreakClockOnRequest(getUser().getUsername(), getUser().getPassword(), getUser().getUserId(), type, new Date());
        startBreakRequest = newRequest;
        startBreakRequest.setListener(this);

        offlineClockOnBreak(type);

        // add to queue
        requestQueue.addRequest(newRequest);

    }

    public void clockOffBreak() {
        // There is no shift check here, but offlineClockOffBreak dereferences currentShift, so a
        // shift must exist.
        LRNetworkRequest newRequest = requestFactory.createBreakClockOffRequest(getUser().getUsername(), getUser().getPassword(), getUser().getUserId(), new Date());
        startBreakRequest = newRequest;
        startBreakRequest.setListener(this);

        offlineClockOffBreak();

        // add to queue
        requestQueue.addRequest(newRequest);

    }

    /**
     * Needs a current shift. Breaks are counted by name, by comparing each taken break's comment
     * with the type's name, not by id. Example: a type named Lunch with a limit of 2 and two taken
     * breaks commented Lunch is removed; a limit of 0 or less never removes a type.
     */
    private void updateBreakBalances() {

        // remove break types whose per-shift limit has been used up
        ArrayList<EEPositionTypeBreak> availableBreaks = currentShift.getAvailableBreaks();
        ArrayList<EEActualShiftBreak> breaksTaken = currentShift.getBreaksTaken();
        ArrayList<EEPositionTypeBreak> breaksToRemove = new ArrayList<EEPositionTypeBreak>();


        for (EEPositionTypeBreak breakType : availableBreaks) {
            if (breakType.getBreaksPerShift() > 0) {

                int takenTotal = 0;
                for (EEActualShiftBreak actualBreak : breaksTaken) {
                    if (breakType.getBreakName().equals(actualBreak.getComment())) {
                        takenTotal++;
                    }
                }

                if (takenTotal >= breakType.getBreaksPerShift()) {
                    breaksToRemove.add(breakType);
                }

            }
        }

        // Removing after the loop avoids changing availableBreaks while it is being iterated.
        availableBreaks.removeAll(breaksToRemove);

    }

    public void updateCurrentShift() {
        // Does nothing when no queue is set or the queue is offline.
        if (requestQueue != null && requestQueue.isOnline()) {
            // Allows a read response with no shift to clear the local one, except while the local
            // shift has a zero or negative id.
            if (currentShift == null || currentShift.getShiftId() > 0) {
                clearCurrentShift = true;
            }
            LRNetworkRequest newRequest = requestFactory.createShiftsInProgressRequest(getUser().getUsername(), getUser().getPassword(), getUser().getUserId());
            // Requests get status 1 only for a positive user id; a status 2 request is moved to 1
            // by requestComplete once it is first in the queue after another request finishes.
            if (getUser().getUserId() > 0) {
                newRequest.setStatus(1);
            } else {
                newRequest.setStatus(2);
            }

            newRequest.setListener(this);

            updateRequest = newRequest;

            requestQueue.addRequest(newRequest);


            // Check for current break list
            LRNetworkRequest nextBreakCheck = requestFactory.createBreaksInProgressRequest(getUser().getUsername(), getUser().getPassword(), getUser().getUserId());
            if (getUser().getUserId() > 0) {
                nextBreakCheck.setStatus(1);
            } else {
                nextBreakCheck.setStatus(2);
            }
            nextBreakCheck.setListener(this);
            onBreakRequest = nextBreakCheck;
            requestQueue.addRequest(nextBreakCheck);

        }
    }



    // Reload Cache data
    public void loadCachedData(FormDataCollection cachedData) {

        // find base form
        FormDataObject cachedObject = cachedData.getBaseForm();

        // Without a base form nothing is loaded and any current shift is kept.
        if (cachedObject == null) {
            return;
        }

        // Only the first child of type shift is restored; with none, the current shift is left as
        // it was.
        ArrayList<FormDataObject> shiftsList = cachedData.childrenOf(cachedObject.getRecordId().toString(), "shift");
        FormDataObject cachedShift = null;
        if (shiftsList.size() > 0) {
            cachedShift = shiftsList.get(0);
        }

        if (cachedShift != null) {
            this.currentShift = EEActualShift.createShiftWithData(cachedShift, cachedData);
        }

    }

    // save variables to cache
    public void saveCacheData(FormDataCollection cachedData) {

        // get base form
        FormDataObject baseForm = cachedData.getBaseForm();

        // Nothing is written when there is no current shift; the base form is fetched before this
        // check.
        if (currentShift == null) {
            return;
        }

        currentShift.saveData(cachedData, baseForm);


    }


    //region LRNetworkRequestListener
    @Override
    public void requestComplete(LRNetworkRequest request) {


        // network error reporting
        EENetworkRequest eeRequest = (EENetworkRequest) request;
        // Keeps the message of the last error whose class is exactly EERequestError; subclasses of
        // it are not matched.
        String networkError = null;
        if (eeRequest.getErrors() != null && eeRequest.getErrors().length > 0) {
            for (Error error : eeRequest.getErrors()) {
                if (error.getClass() == EERequestController.EERequestError.class) {
                    networkError = error.getMessage();
                }
            }
        }
        String customiseErrorMessage = "";

        // Clock-off responses are parsed like shift refreshes, as an actual_shifts array, and
        // clock-on responses as a single shift.
        switch (eeRequest.getRequestType()) {
            default:
                break;
            case EERequestFactory.EERequestTypeShiftsInProgress:
                processUpdateRequest(eeRequest);
                break;
            case EERequestFactory.EERequestTypeBreaksInProgress:
                processUpdateRequest(eeRequest);
                break;
            case EERequestFactory.EERequestTypeOnlineClockOn:
                processClockOnRequest(eeRequest);
                customiseErrorMessage = "There was a problem clocking on to your shift";
                break;
            case EERequestFactory.EERequestTypeOfflineClockOn:
                processClockOnRequest(eeRequest);
                customiseErrorMessage = "There was a problem clocking on to your shift";
                break;
            case EERequestFactory.EERequestTypeOnlineClockOff:
                processUpdateRequest(eeRequest);
                customiseErrorMessage = "There was a problem clocking off your shift";
                break;
            case EERequestFactory.EERequestTypeOfflineClockOff:
                processUpdateRequest(eeRequest);
                customiseErrorMessage = "There was a problem clocking off your shift";
                break;
            case EERequestFactory.EERequestTypeAvailableBreaks:
                processBreakRequest(eeRequest);
                break;
            case EERequestFactory.EERequestTypeBreakClockOn:
                processBreakClockRequest(eeRequest);
                customiseErrorMessage = "There was a problem clocking on to your break";
                break;
            case EERequestFactory.EERequestTypeBreakClockOff:
                processBreakClockRequest(eeRequest);
                customiseErrorMessage = "There was a problem clocking off your break";
                break;
        }

        // Example: on an eleventh failure the count is 11, which is more than 10, so the request
        // is forced to status 4 and is no longer reset to 1.
        if (eeRequest.getFailures() > MAX_REATTEMPTS ) {
            eeRequest.setStatus(4);
        }

        // Status 3 and 4 both end as 4, and the first queued request is promoted from 2 to 1 so
        // that it is next to run.
        if (eeRequest.getStatus() == 4 || eeRequest.getStatus() == 3) {
            eeRequest.setStatus(4);

            // queue up next request
            LRNetworkRequest nextRequest = null;
            if (requestQueue.size() > 0) {
                nextRequest = requestQueue.getQueuedRequests().get(0);
            }
            if (nextRequest != null && nextRequest.getStatus() == 2) {
                nextRequest.setStatus(1);
            }



        } else {
            // Any other status counts one failure and sets the request back to 1.
            eeRequest.incrementFailures();
            eeRequest.setStatus(1);
        }

        // The module error state is set only when an EERequestError was found; types without their
        // own message pass an empty string.
        if (networkError != null) {
            setModuleErrorState(networkError, customiseErrorMessage);
        }

    }

    /**
     * Reconciles a server break with the one recorded locally: the matched local copy is removed,
     * the server copy added unless reject_sync is 1, and available breaks refetched.
     */
    private void processBreakClockRequest(LRNetworkRequest request) {
        EEActualShiftBreak currentShiftBreak = null;
        boolean rejectSync = false;
        try {

            JSONObject json;
            if (request.getStatus() == 3) {
                json = ((EENetworkRequest) request).getJsonData();
                if (json == null) {
                    json = new JSONObject();
                }
                // Marks the request 4 right after reading it, which is what the status check below
                // relies on; requestComplete then keeps it at 4.
                request.setStatus(4);
            } else {
                json = null;
            }

            if (json != null) {
                if (json.has("actual_shift_break_id")) {
                    currentShiftBreak = EEActualShiftBreak.createShiftBreakWithInfo(json);
                    if (json.has("reject_sync")) {
                        rejectSync = json.getInt("reject_sync")==1;
                    }
                }

                // When both keys are present the array wins; an empty array leaves no break, and
                // the method returns early.
                if (json.has("actual_shift_breaks")) {
                    ArrayList<EEActualShiftBreak> shiftBreaksArray = EEActualShiftBreak.createBreakArrayWithInfo(json.getJSONArray("actual_shift_breaks"));
                    if (shiftBreaksArray.size()>0) {
                        currentShiftBreak = shiftBreaksArray.get(0);
                    } else {
                        currentShiftBreak = null;
                    }
                }
            }

        } catch(JSONException e) {
            e.printStackTrace();
            currentShiftBreak = null;
        }


        // Nothing is reconciled without a parsed break or a current shift.
        if (currentShiftBreak == null || currentShift == null) {
            return;
        }

        Date currentBreakStart = currentShiftBreak.getDateStart();
        // Start times are compared in whole seconds. Example: a server start of 10:00:30 matches a
        // local start of 09:59:45 (45 s), but not one of 10:01:31 (61 s); if several match, the
        // last one in the list wins.
        long currentSeconds = currentBreakStart.getTime() / 1000;
        long diffSeconds;

        EEActualShiftBreak bestMatch = null;

        // match the locally recorded break that started within a minute of the server's break
        for (EEActualShiftBreak shiftBreak : currentShift.getBreaksTaken()) {

            diffSeconds = Math.abs(currentSeconds - (shiftBreak.getDateStart().getTime() / 1000));
            if (diffSeconds <= 60 ) {
                bestMatch = shiftBreak;
            }
        }

        if (bestMatch != null) {
            bestMatch.getActualShiftBreakId();
        }

        if (bestMatch != null) {
            // The matched local copy is removed even when reject_sync stops the server copy from
            // being added.
            currentShift.getBreaksTaken().remove(bestMatch);
        }
        if (!rejectSync) {
            currentShift.getBreaksTaken().add(currentShiftBreak);
        }

        // Status 4 is set above only for a read response, so available breaks are refetched only
        // after a real answer while online.
        if (request.getStatus() == 4 && requestQueue.isOnline()) {

            // Update breaks available
            LRNetworkRequest checkBreaks = requestFactory.createAvailableBreaksRequest(getUser().getUsername(), getUser().getPassword(), currentShift.getShiftId());
            checkBreaks.setListener(this);
            breakRequest = checkBreaks;
            requestQueue.addRequest(checkBreaks);
        }

        // update timesheet
        if (currentShift != null) {
            EEActualShift shiftUpdated = currentShift;
            if (shiftUpdated != null) {
                timesheetManager.updateShift(shiftUpdated, shiftUpdated.getShiftId());
            }
        }

        if (rejectSync) {

            // The message text comes from the queue's Android context string resources.
            setModuleErrorState(requestQueue.getContext().getString(R.string.error_break_sync_rejected), "Timeclock Error");

        }

        notifyModuleUpdates();

    }

    /**
     * Used by the offline actions and process methods, all but processBreakRequest without a null
     * check, so it must be set before any action or response.
     */
    private EETimesheetManager timesheetManager =null;

    public EETimesheetManager getTimesheetManager() {
        return timesheetManager;
    }

    public void setTimesheetManager(EETimesheetManager timesheetManager) {
        this.timesheetManager = timesheetManager;
    }
    //endregion
}
