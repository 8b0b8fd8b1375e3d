/*
 * Holds one signed-in user's identity, credentials, feature permissions and organisation list, and
 * refreshes them from the server. Passwords are stored as a lowercase hex SHA-256 of a random salt
 * followed by the password, and checked the same way. updateUserInfo queues a user-info request
 * with this object as its listener, so the JSON answer arrives in requestComplete. requestComplete
 * rebuilds groups, break types and the timeclock permission, then patches queued requests that
 * still carry user id -1. A request factory and data queue must be set, directly or through
 * switchOrganisations, before updateUserInfo is called.
 */
package au.com.rentavex.easyemployer.api;

import android.util.Log;

import au.com.rentavex.easyemployer.networking.EENetworkRequest;

import com.renveto.libnetwork.LRNetworkRequest;
import com.renveto.libnetwork.LRNetworkRequestQueue;

import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * EasyEmployer user object containing details about the user with privileged access to request and
 * modify data on the EasyEmployer system in the name of the user.
 */
public class EEUser implements LRNetworkRequest.LRNetworkRequestListener {
    private String username;
    /**
     * The plain password, null until setPassword is called; updateUserInfo and updateUserOrgs send
     * it with their requests.
     */
    private String password;
    /**
     * Lowercase hex SHA-256 of salt bytes followed by password bytes, 64 characters; replaced
     * together with passwordSalt when setPassword is called with secure true.
     */
    private String passwordHash;
    private String passwordSalt;
    private String firstName;
    private String lastName;
    private String cachePath;
    private String baseUrl;
    private String emailAddress;
    private int groupId;
    private int userId;
    private int orgId;
    private String pinHash;
    /**
     * Stays null until setDataQueue or switchOrganisations; updateUserInfo throws while it is null
     * and requestComplete walks its queued requests.
     */
    private LRNetworkRequestQueue dataQueue = null;
    /**
     * Created empty by the constructor; this class only hands it out and replaces it.
     */
    private ArrayList<EENetworkRequest> requestLog;

    private Date lastUpdate;
    /**
     * These flags start true so features stay on until told otherwise; of them, only
     * timeclockPermission is changed by requestComplete.
     */
    private boolean timeclockModuleAvailable = true;
    private boolean timeclockPermission = true;
    private boolean rosterAllowed = true;
    private boolean timesheetAllowed = true;
    private boolean availabilityAllowed = true;

    private EERequestFactory requestFactory = null;

    /**
     * Null until setOrganisations; getCurrentOrg checks for null, while updateUserOrgs expects a
     * list to be set.
     */
    private ArrayList<EEOrg> organisations = null;
    private ArrayList<EENotice> notices = new ArrayList<>();
    private ArrayList<EEPositionTypeBreak> breakTypes;
    private ArrayList<EEGroup> groups;
    private boolean leaveAllowed;

    /**
     * Takes an already computed hash and salt rather than a password, so password stays null until
     * setPassword runs.
     */
    public EEUser(int userId, int orgId, String username, String passwordHash, String passwordSalt, String firstName, String lastName, String emailAddress, String cachePath, String baseUrl) {
        this.userId = userId;
        this.orgId = orgId;
        this.username = username;
        this.passwordHash = passwordHash;
        this.passwordSalt = passwordSalt;
        this.firstName = firstName;
        this.lastName = lastName;
        this.emailAddress = emailAddress;
        this.cachePath = cachePath;
        this.baseUrl = baseUrl;

        requestLog = new ArrayList<>();
    }

    public int getUserId() {
        return userId;
    }

    public int getOrgId() {
        return orgId;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword()
    {
        return password;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getCachePath() {
        return cachePath;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getPasswordSalt() {
        return passwordSalt;
    }

    public String getPasswordHash() {
        return passwordHash;
    }

    public ArrayList<EEGroup> getGroups()
    {
        return groups;
    }

    public void setGroups(ArrayList<EEGroup> groups)
    {
        this.groups = groups;
    }

    public ArrayList<EEPositionTypeBreak> getBreakTypes()
    {
        return breakTypes;
    }

    public void setBreakTypes(ArrayList<EEPositionTypeBreak> breaks)
    {
        this.breakTypes = breaks;
    }

    public LRNetworkRequestQueue getDataQueue() {
        return dataQueue;
    }

    public void setDataQueue(LRNetworkRequestQueue dataQueue)
    {
        this.dataQueue = dataQueue;
    }

    public EERequestFactory getRequestFactory()
    {
        return requestFactory;
    }

    public void setRequestFactory(EERequestFactory requestFactory)
    {
        this.requestFactory = requestFactory;
    }

    public int getGroupId()
    {
        return groupId;
    }

    public void setGroupId(int groupId)
    {
        this.groupId = groupId;
    }

    public String getPinHash()
    {
        return pinHash;
    }

    public void setPinHash(String pinHash)
    {
        this.pinHash = pinHash;
    }

    /**
     * True only when both flags hold; for example, an available module with
     * perms.actual_shift.mobile false in the last response gives false.
     */
    public boolean isTimeclockAllowed() {
        return timeclockModuleAvailable && timeclockPermission;
    }

    public void setTimeclockModuleAvailable(boolean timeclockAvailable) {
        this.timeclockModuleAvailable = timeclockAvailable;
    }

    public boolean isTimeclockModuleAvailable() {
        return timeclockModuleAvailable;
    }

    public void setTimeclockModulePermission(boolean timeclockPermission) { this.timeclockPermission = timeclockPermission; }
    public boolean getTimeclockModulePermission() {
        return timeclockPermission;
    }

    public boolean isRosterAllowed() {
        return rosterAllowed;
    }

    public void setRosterAllowed(boolean rosterAllowed) {
        this.rosterAllowed = rosterAllowed;
    }

    public void setTimesheetAllowed(boolean timesheetAllowed) {
        this.timesheetAllowed = timesheetAllowed;
    }

    public boolean isTimesheetAllowed() {
        return timesheetAllowed;
    }

    public boolean isAvailabilityAllowed() {
        return availabilityAllowed;
    }

    public void setAvailabilityAllowed(boolean availabilityAllowed) {
        this.availabilityAllowed = availabilityAllowed;
    }

    public ArrayList<EEOrg> getOrganisations() {
        return organisations;
    }

    public void setOrganisations(ArrayList<EEOrg> organisations)
    {
        this.organisations = organisations;
    }

    public ArrayList<EENotice> getNotices()
    {
        return notices;
    }

    public void setNotices(ArrayList<EENotice> notices)
    {
        this.notices = notices;
    }

    /**
     * A null password is ignored and leaves every stored value as it was. With secure false, only
     * the plain text changes and the old hash and salt stay, so checkPassword still checks against
     * the previous password.
     */
    public void setPassword(String password, boolean secure)
    {
        if (password == null) {
            return;
        }

        this.password = password;

        if (secure) {
            MessageDigest md;
            try {
                md = MessageDigest.getInstance("SHA-256");
                // Draws a random integer in [0, 2^130); written in base 32 it has at most 26
                // digits (130 / 5), fewer when leading digits are zero.
                BigInteger saltBigInt = new BigInteger(130, new SecureRandom());
                passwordSalt = saltBigInt.toString(32);

                // The salt goes into the digest before the password; checkPassword feeds them in
                // the same order, and both use getBytes with the platform default charset.
                md.update(passwordSalt.getBytes());
                md.update(password.getBytes());
                byte[] digest = md.digest();
                StringBuilder result = new StringBuilder();
                for (byte b : digest) {
                    // Masking with 0xff turns the signed byte into 0..255, so a byte of -1 prints
                    // as "ff" and each of the 32 bytes adds exactly two characters.
                    result.append(String.format("%02x", b & 0xff));
                }

                passwordHash = result.toString();
            } catch (NoSuchAlgorithmException ex) {

            }
        }
    }

    /**
     * Hashes the candidate with the stored salt and compares hex strings, so it needs passwordSalt
     * and password to be non-null. Returns false on mismatch or when SHA-256 is unavailable.
     */
    public boolean checkPassword(String password)
    {
        boolean result = false;
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA-256");

            md.update(passwordSalt.getBytes());
            md.update(password.getBytes());
            byte[] digest = md.digest();
            StringBuilder pwHash = new StringBuilder();
            for (byte b : digest) {
                pwHash.append(String.format("%02x", b & 0xff));
            }

            result = pwHash.toString().equals(passwordHash);
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Queue a request for the user's info if the queue is online.
     * @return true if the request was queued
     */
    public boolean updateUserInfo() {
        // Both checks run before any request is built, so a missing dependency fails right away
        // rather than inside the queue.
        if (requestFactory == null) {
            throw new RuntimeException("Could not find request factory");
        }

        if (dataQueue == null) {
            throw new RuntimeException("Could not find data queue");
        }

        LRNetworkRequest userRequest = requestFactory.createUserInfoRequest(username, password);
        // Routes the response back to requestComplete on this object.
        userRequest.setListener(this);

        boolean result = false;

        // When the queue is offline, the request is dropped and false is returned; nothing here
        // retries it later.
        if (dataQueue.isOnline()) {
            dataQueue.addRequest(userRequest);
            result = true;
        }

        return result;
    }

    /**
     * Update the details of the organisation the user is currently in.
     */
    public void updateUserOrgs(LRNetworkRequestQueue dataQueue,
                               EERequestFactory requestFactory) {
        // The parameters shadow the fields, so the given factory and queue are used, not the
        // stored ones. Only organisations whose id equals the current orgId are refreshed.
        ArrayList<EEOrg> orgs = getOrganisations();

        for (EEOrg org : orgs) {
            if (orgId == org.getOrgId()) {
                org.updateDetails(requestFactory, dataQueue, username, password, 2);
            }
        }

    }

    public Date getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Date lastUpdate)
    {
        this.lastUpdate = lastUpdate;
    }

    /**
     * User updated so we refresh some details
     */
    @Override
    public void requestComplete(LRNetworkRequest request) {
        // Only a status of 3 is processed; whatever the status, the request is set to 4 at the
        // end.
        if (request.getStatus() == 3) {
            JSONObject userObj = ((EENetworkRequest) request).getJsonData();
            // A null JSON body skips all field parsing and is only logged, but the rewrite of
            // queued requests below still runs.
            Error error = userObj == null ? new Error("Could not decode user info") : null;
            if (error == null) {
                try {
                    // Parsing stops at the first missing or mistyped key; for example, without
                    // "pin" the userId is updated but groupId keeps its old value. The error is
                    // recorded and the later sections still run.
                    userId = userObj.getInt("user_id");
                    pinHash = userObj.getString("pin");
                    groupId = userObj.getInt("group_id");
                } catch (JSONException e) {
                    error = new Error(e);
                }

                // Fresh lists on every response, so groups and breaks from an earlier response
                // never carry over.
                groups = new ArrayList<>();
                breakTypes = new ArrayList<>();

                if (userObj.has("user_groups")) {
                    try {
                        JSONArray groupArr = userObj.getJSONArray("user_groups");
                        for (int i = 0; i < groupArr.length(); i++) {
                            JSONObject groupObj = groupArr.getJSONObject(i);
                            // Keeps only entries whose status is 1. The role name starts as the
                            // group name and is replaced below if a matching role entry exists.
                            if (groupObj.has("status") && groupObj.getInt("status") == 1) {
                                EEGroup group = new EEGroup();
                                group.setGroupId(groupObj.getInt("group_id"));
                                group.setGroupName(groupObj.getString("group_name"));
                                group.setRoleName(groupObj.getString("group_name"));
                                groups.add(group);
                            }
                        }
                    } catch (JSONException ex) {
                        error = new Error(ex);
                    }
                }

                // Groups that are not roles are dropped from the user's groups
                ArrayList<EEGroup> rejectGroups = new ArrayList<>();
                if (userObj.has("groups")) {
                    try {
                        JSONArray groupArr = userObj.getJSONArray("groups");
                        for (int i = 0; i < groupArr.length(); i++) {
                            JSONObject groupObj = groupArr.getJSONObject(i);
                            EEGroup foundGroup = null;
                            int id = groupObj.getInt("group_id");
                            // If several groups share an id, the last match wins.
                            for (EEGroup group : groups) {
                                if (group.getGroupId() == id) {
                                    foundGroup = group;
                                }
                            }
                            if (foundGroup != null) {
                                // An entry with no "type" is treated as a role. A role entry gets
                                // a display name such as "Site > Area > Role".
                                if (groupObj.has("type") && !groupObj.getString("type").equals("role")) {
                                    rejectGroups.add(foundGroup);
                                } else {
                                    foundGroup.setGroupName(String.format("%s > %s > %s", groupObj.getString("site_name"), groupObj.getString("area_name"), groupObj.getString("name")));
                                    foundGroup.setSiteName(groupObj.getString("site_name"));
                                    foundGroup.setAreaName(groupObj.getString("area_name"));
                                    foundGroup.setRoleName(groupObj.getString("name"));
                                }
                            }
                        }

                    } catch (JSONException ex) {
                        error = new Error(ex);
                    }
                }

                // Removal waits until here so the inner loop over groups never sees the list
                // change while iterating.
                for (EEGroup group : rejectGroups) {
                    groups.remove(group);
                }

                // Set even when some sections failed to parse, so it records when the response was
                // applied, not that it was complete.
                lastUpdate = new Date();

                if (userObj.has("position_type_breaks")) {
                    try {
                        JSONArray breaksArr = userObj.getJSONArray("position_type_breaks");
                        for (int i = 0; i < breaksArr.length(); i++) {
                            JSONObject breakObj = breaksArr.getJSONObject(i);
                            EEPositionTypeBreak breakType = new EEPositionTypeBreak();
                            breakType.setPositionTypeBreakId(breakObj.getInt("position_type_break_id"));
                            breakType.setBreakName(breakObj.getString("comment"));
                            breakType.setMaxSeconds(breakObj.getInt("max_length"));
                            breakType.setMinSeconds(breakObj.getInt("min_length"));
                            breakType.setBreaksPerShift(breakObj.getInt("max_num_shift"));
                            breakTypes.add(breakType);
                        }
                    } catch (JSONException ex) {
                        error = new Error(ex);
                    }
                }

                if (userObj.has("perms")) {
                    // With "perms" present, a missing or malformed actual_shift turns the
                    // permission off; with no "perms" at all, the previous value stays.
                    boolean timeclockAllowed = false;
                    try {
                        JSONObject perms = userObj.getJSONObject("perms");
                        if (perms.has("actual_shift")) {
                            JSONObject actualShift = perms.getJSONObject("actual_shift");
                            timeclockAllowed = actualShift.getBoolean("mobile");
                        }

                    } catch (JSONException ex) {

                    }

                    timeclockPermission = timeclockAllowed;
                }

            } else {
                // Only the undecodable-response case reaches this log line.
                Log.d("EEUser", error.getLocalizedMessage());
            }

            // Fill in the real user id on queued requests that were built without one
            for (LRNetworkRequest requestObj : dataQueue.getQueuedRequests()) {
                EENetworkRequest eeRequest = (EENetworkRequest) requestObj;
                // Only queued requests at status 2 are examined; a rewritten one is moved to
                // status 1.
                if (eeRequest.getStatus() == 2) {
                    String urlFrag = eeRequest.getUrl().toString();
                    // The match must not be at the very start of the URL. Every occurrence is
                    // replaced, so with userId 57 "...&user_id=-1" becomes "...&user_id=57".
                    if (urlFrag.indexOf("&user_id=-1") > 0) {
                        try {
                            eeRequest.setUrl(new URL(urlFrag.replace("&user_id=-1", String.format(Locale.US, "&user_id=%d", userId))));
                            eeRequest.setStatus(1);
                        } catch (MalformedURLException ex) {

                        }
                    }

                    if (eeRequest.getRequestType() == EERequestFactory.EERequestTypeAvailabilityDetails) {
                        String searchUrlFrag = "/availability/-1";
                        // Availability-detail URLs carry the id in the path instead, for example
                        // ".../availability/-1" becomes ".../availability/57".
                        if (urlFrag.indexOf(searchUrlFrag) > 0) {
                            try {
                                String urlString = urlFrag.replace(searchUrlFrag, String.format(Locale.US, "/availability/%d", userId));
                                eeRequest.setUrl(new URL(urlString));
                                eeRequest.setStatus(1);
                            } catch (MalformedURLException ex) {

                            }
                        }
                    }
                }
            }
        }

        request.setStatus(4);
    }

    /**
     * Stores the factory and queue so the updateUserInfo call at the end can use them.
     */
    public void switchOrganisations(int orgId, LRNetworkRequestQueue dataQueue, EERequestFactory requestFactory)
    {
        this.requestFactory = requestFactory;
        this.dataQueue = dataQueue;
        URL oldUrl = requestFactory.getBaseUrl();
        // The whole old path is replaced by /org/<id>, and the query string is kept.
        String path = String.format(Locale.getDefault(), "/org/%d", orgId);
        String query = oldUrl.getQuery();
        URL newUrl = oldUrl;
        try {
            newUrl = new URL(oldUrl.getProtocol(), oldUrl.getHost(), oldUrl.getPort(), path);
            if (query != null) {
                // Resolves "?query" against the new URL, which keeps its path and sets only the
                // query.
                newUrl = new URL(newUrl, "?"+query);
            }
            // If building the URL fails, the factory keeps its old base URL, yet orgId below still
            // changes and baseUrl is set from the old URL.
            requestFactory.setBaseUrl(newUrl);
        } catch (MalformedURLException ex) {

        }

        this.orgId = orgId;
        baseUrl = newUrl.toExternalForm();

        // The return value is not used, so when the queue is offline the user info is not
        // refreshed after the switch.
        updateUserInfo();
    }

    public void setOrgId(int orgId)
    {
        this.orgId = orgId;
    }

    public void setBaseUrl(String url)
    {
        baseUrl = url;
    }

    /**
     * Returns the last organisation whose id equals orgId, or null when there is no match or no
     * list.
     */
    public EEOrg getCurrentOrg() {
        if (organisations == null) {
            return null;
        }

        EEOrg result = null;
        for (EEOrg org : organisations) {
            if (org.getOrgId() == orgId) {
                result = org;
            }
        }

        return result;
    }

    public void setLeaveAllowed(boolean leaveAllowed)
    {
        this.leaveAllowed = leaveAllowed;
    }

    public boolean isLeaveAllowed()
    {
        return leaveAllowed;
    }

    /**
     * Returns the live list, not a copy, so callers' changes are seen here.
     */
    public ArrayList<EENetworkRequest> getRequestLog() {
        return requestLog;
    }

    public void setRequestLog(ArrayList<EENetworkRequest> requestLog) {
        this.requestLog = requestLog;
    }

}
