/*
 * Caches the user's confirmed upcoming shifts and the custom entity types fetched from the server,
 * and answers time-based queries over the shifts. updateRoster queues a request with this object
 * as listener, so requestComplete parses the reply into upcomingShifts and calls
 * notifyModuleUpdates. updateCustomEntityTypes uses the separate customEntityTypeListener, so its
 * reply fills customEntityTypes instead. currentShift and startingSoon only read the cached list.
 * requestQueue, requestFactory and user are dereferenced without null checks, so they must be set
 * before any request method runs.
 */
package au.com.rentavex.easyemployer.api;

import au.com.rentavex.easyemployer.networking.EENetworkRequest;

import com.renveto.libnetwork.LRNetworkRequest;
import com.renveto.libnetwork.LRNetworkRequestQueue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EEEmployeeRoster extends EEModuleManager implements LRNetworkRequest.LRNetworkRequestListener {

    /**
     * Half-width of the time window around a given moment: 1000 × 60 × 60 × 4 = 14,400,000 ms,
     * four hours either side.
     */
    private final static long TARGET_TIME_DIFF = 1000l * 60l * 60l * 4l;

    private LRNetworkRequestQueue requestQueue;
    private EERequestFactory requestFactory;
    private ArrayList<EERosterItem> upcomingShifts = new ArrayList<EERosterItem>();
    private EEUser user;
    private ArrayList<EECustomEntityType> customEntityTypes = new ArrayList<EECustomEntityType>();
    public EEUser getUser() {
        return user;
    }

    public void setUser(EEUser user) {
        this.user = user;
    }

    public EERequestFactory getRequestFactory() {
        return requestFactory;
    }
    
    public ArrayList<EECustomEntityType> getCustomEntityTypes() {
		return customEntityTypes;
	}

	public void setCustomEntityTypes(
			ArrayList<EECustomEntityType> customEntityTypes) {
		this.customEntityTypes = customEntityTypes;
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

    public ArrayList<EERosterItem> getUpcomingShifts() {
        return upcomingShifts;
    }

    public void setUpcomingShifts(ArrayList<EERosterItem> upcomingShifts) {
        this.upcomingShifts = upcomingShifts;
    }

    /**
     * Returns true only when the request was actually queued. When the queue reports offline,
     * nothing is sent and the cached roster is left unchanged.
     */
    public boolean updateRoster()
    {
        boolean added = false;
        Date now = new Date();
        Date startDate = new Date(now.getTime() - (24l * 1000l * 60l * 60l));

        if (requestQueue.isOnline()) {
            // EERequestIncludeRoster selects the roster sync module
            LRNetworkRequest updateRequest = requestFactory.createMobileAPIRequest(user.getUsername(), user.getPassword(),
                    user.getOrgId(), new int[]{EERequestFactory.EERequestIncludeRoster}, null);
            if (user.getUserId() > 0)
                updateRequest.setStatus(1);
            else
                updateRequest.setStatus(2);

            updateRequest.setListener(this);
            // Online state is checked again right before queuing, and added reflects this second
            // check.
            if (requestQueue.isOnline()) {
                requestQueue.addRequest(updateRequest);
                added = true;
            }
        }

        return added;
    }

    /**
     * Replaces upcomingShifts unless the request failed, then finishes the request and notifies.
     * A missing or unparsable response leaves an empty list.
     */
    @Override
    public void requestComplete(LRNetworkRequest request)
    {
        EENetworkRequest networkRequest = (EENetworkRequest)request;
        ArrayList<EERosterItem> rosterItems = new ArrayList<EERosterItem>();
        try {
            JSONObject responseObject = networkRequest.getJsonData();
            JSONArray rosterObjects = (responseObject != null ? responseObject.optJSONArray("roster") : null);
            if (rosterObjects != null) {
                for (int i = 0; i < rosterObjects.length(); i++) {
                    // getJSONObject and getInt throw JSONException on a malformed entry, which
                    // ends the loop. Items already collected stay in rosterItems and still replace
                    // the cache. With five entries and the third malformed, only the confirmed
                    // items among the first two are kept.
                    JSONObject jobj = rosterObjects.getJSONObject(i);
                    EERosterItem rosterItem = EERosterItem.newRosterItem(jobj);
                    int status = 1; // unknown status is assumed to be confirmed
                    if (jobj.has("status"))
                        status = jobj.getInt("status");

                    if (status == 1) { // only collect confirmed items
                        rosterItems.add(rosterItem);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A failed download keeps the cached roster.
        if (networkRequest.getStatus() != 5)
            this.upcomingShifts = rosterItems;
        // Status 4 is set whether or not parsing succeeded, and listeners are notified even when
        // the cache was kept.
        networkRequest.setStatus(4);
        notifyModuleUpdates();
    }

    /**
     * Queues a confirmation at priority 3 without the online check that updateRoster makes. It
     * marks the local item confirmed at once rather than waiting for the reply.
     */
    public void confirmRosterItem(EERosterItem rosterItem)
    {
        LRNetworkRequest confRequest = requestFactory.createRosterConfirmation(user.getUsername(),
                user.getPassword(), rosterItem.getShiftId());
        confRequest.setPriority(3);
        requestQueue.addRequest(confRequest);

        // we'll just update the state in our local copy of the shift
        rosterItem.setState(EERosterItem.STATE_CONFIRMED);
        notifyModuleUpdates();

    }

    /**
     * Picks the unconsumed shift whose start is nearest to date, within four hours before or
     * after, or returns null if there is none. For date 09:00 with shifts at 06:00, 12:30 and
     * 14:00, the distances are 3h, 3.5h and 5h. 14:00 falls outside the window and 06:00 wins.
     * Because the comparison is strict, a tie keeps the shift that comes earlier in the list.
     */
    public EERosterItem currentShift(Date date)
    {
        EERosterItem currentShift = null;
        long baseTime = date.getTime();
        long shiftStartTime;
        // Starting one past the window lets the first in-window unconsumed shift always win.
        long bestDistance = TARGET_TIME_DIFF + 1;
        long distance = 0;
        for (EERosterItem rosterItem : getUpcomingShifts()) {
            shiftStartTime = rosterItem.getStartDate().getTime();
            distance = Math.abs(baseTime - shiftStartTime);

            if (distance <= TARGET_TIME_DIFF) {
                if (distance < bestDistance) {
                    // found the current shift for this clock in operation
                    // taking into account if the state means it's already been used for this shift
                    if (!rosterItem.isShiftConsumed()) {
                        bestDistance = distance;
                        currentShift = rosterItem;
                    }
                }
            }
        }
        return currentShift;
    }

    /**
     * Returns every unconsumed shift that starts within four hours before or after date, in
     * ascending start order, or an empty list when none match. Shifts that started up to four
     * hours ago are included.
     */
    public ArrayList<EERosterItem> startingSoon(Date date) {
        ArrayList<EERosterItem> startingShifts = new ArrayList<EERosterItem>();
        long baseTime = date.getTime();
        long shiftStartTime;
        long distance = 0;
        for (EERosterItem rosterItem : getUpcomingShifts()) {
            shiftStartTime = rosterItem.getStartDate().getTime();
            distance = Math.abs(baseTime - shiftStartTime);

            if (distance <= TARGET_TIME_DIFF) {
                // add the rosterItem to the array as long as the state means it can be used
                if (!rosterItem.isShiftConsumed()) {
                    startingShifts.add(rosterItem);
                }
            }
        }

        // Collections.sort is stable, so shifts with equal start dates keep their cached order.
        Collections.sort(startingShifts, new Comparator<EERosterItem>() {
            @Override
            public int compare(EERosterItem lhs, EERosterItem rhs) {
                return lhs.getStartDate().compareTo(rhs.getStartDate());
            }
        });

        return startingShifts;
    }

    /**
     * The request is built even when offline but only queued when online. Otherwise
     * customEntityTypes keeps its previous contents.
     */
    public void updateCustomEntityTypes()
    {
    	EENetworkRequest customEntityTypesRequest = requestFactory.createCustomEntityTypeRequest(user.getUsername(), user.getPassword());
    	
    	customEntityTypesRequest.setListener(customEntityTypeListener);
    	
        if (requestQueue.isOnline()) {
        	requestQueue.addRequest(customEntityTypesRequest);
        }    	 
    }
    
    /**
     * A separate listener keeps this reply away from the roster handler. It always replaces
     * customEntityTypes: any status other than 3, missing JSON or a missing custom_entity_types
     * array yields an empty list.
     */
    LRNetworkRequest.LRNetworkRequestListener customEntityTypeListener = new LRNetworkRequest.LRNetworkRequestListener() {
		
		@Override
		public void requestComplete(LRNetworkRequest request) {
			EENetworkRequest customEntityTypesRequest = (EENetworkRequest)request;
			ArrayList<EECustomEntityType> customEntityTypes = new ArrayList<EECustomEntityType>();
			JSONArray customEntityTypesArray = null;
			
			// status 3 means the request succeeded
			if (customEntityTypesRequest.getStatus() == 3 &&
				customEntityTypesRequest.getJsonData() != null) {
				customEntityTypesArray = customEntityTypesRequest.getJsonData().optJSONArray("custom_entity_types");
			}
			
			if (customEntityTypesArray != null) {
				for (int i=0; i < customEntityTypesArray.length(); i++)
				{
					EECustomEntityType customEntityType = EECustomEntityType.createWithJSONObject(customEntityTypesArray.optJSONObject(i));
					customEntityTypes.add(customEntityType);
				}
			}
			
			request.setStatus(4);
			
			setCustomEntityTypes(customEntityTypes);
			
		}
	};    
}
