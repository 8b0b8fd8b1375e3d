/*
 * Keeps the signed-in user's leave types and leave requests in memory, fills them from stored form
 * data or from paged server downloads, and writes them back to form data. Submitting a request
 * saves it locally under a temporary negative ID. It then queues a create request whose reference
 * ID carries that ID, and the submit listener later copies the server's fields onto the cached
 * request. Download listeners clear their list on page 1, add each item and queue the next page
 * until the reported page count is reached. Changes reach UI code through the inherited module
 * listeners, and setUser must be called before any submit or download, since every request reads
 * the user's credentials.
 */
package au.com.rentavex.easyemployer.api;

import android.util.Log;

import au.com.rentavex.easyemployer.R;
import au.com.rentavex.easyemployer.networking.EENetworkRequest;

import com.renveto.droplet.formsmodel.FormDataCollection;
import com.renveto.droplet.formsmodel.FormDataObject;
import com.renveto.libnetwork.LRNetworkRequest;
import com.renveto.libnetwork.LRNetworkRequestQueue;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class EELeaveRequestManager extends EEModuleManager {

	/**
	 * Page size sent with both the leave list download and the leave type download.
	 */
	private static final int ITEMS_PER_PAGE = 50;
	private EERequestFactory requestFactory;
	private LRNetworkRequestQueue requestQueue;
	/**
	 * Cached leave types, rebuilt by loadData and cleared on page 1 of a type download;
	 * submitLeaveRequest reads the paid flag from here.
	 */
	ArrayList<EELeaveType> leaveTypes;
	/**
	 * Cached leave requests in display order; saveLeaveRequest replaces an entry with the same
	 * leave ID at its old position instead of adding a second one.
	 */
	ArrayList<EELeaveRequest> leaveRequests;
	private EEUser user;
	/**
	 * Date of the latest leave type download, reused so that later pages ask for the same date.
	 */
	private Date typesRequestDate = null;
	
	/**
	 * Linear scan that returns the first request with this ID, or null when none matches or the
	 * list is empty.
	 */
	public EELeaveRequest findLeaveRequestById(int id) {
		
		if(leaveRequests == null || leaveRequests.isEmpty()) {
			return null;
		}
		
		for(EELeaveRequest request : leaveRequests) {
			if(request.getLeaveId() == id) {
				return request;
			}
		}
		
		return null;
	}
	
	public EELeaveRequestManager(EERequestFactory requestFactory, LRNetworkRequestQueue queue) {
		this.requestFactory = requestFactory;
		requestQueue = queue;
		leaveTypes = new ArrayList<EELeaveType>();
		leaveRequests = new ArrayList<EELeaveRequest>();
	}
	
	/**
	 * Works out the flags the server needs, caches the request under a temporary ID, then queues a
	 * create request that leaveSubmitListener resolves.
	 */
	public void submitLeaveRequest(EELeaveRequest leaveRequest) {
		// Source of the temporary local ID: nextInt(Integer.MAX_VALUE) yields 0 to 2147483646, so
		// the negated ID ranges from -2147483646 to 0.
		Random rand = new Random();
		
		EEOrg primaryOrg = null;
		
		// The primary org is the organisation whose ID equals the user's own org ID; if several
		// match, the last one wins, and it stays null when none match.
		for(EEOrg org : user.getOrganisations()) {
			if(org.getOrgId() == user.getOrgId()) {
				primaryOrg = org;
			}
		}
		
		EELeaveType theLeaveType = null;
		
		// An unknown leave type ID leaves theLeaveType null, so isPaid stays false.
		for(EELeaveType leaveType : leaveTypes) {
			if(leaveType.getLeaveTypeId() == leaveRequest.getLeaveTypeId()) {
				theLeaveType = leaveType;
			}
		}
		
		boolean isPaid = false;
		
		if(theLeaveType != null) {
			isPaid = theLeaveType.isPaid();
		}
		
		boolean isFlexible = false;
		boolean isDefaultStart = true;
		boolean isDefaultEnd = true;
		
		if(leaveRequest != null) {
			// Paid needs both a paid leave type and the request's own paid flag; for example, a
			// paid type with an unpaid request sends false.
			if(isPaid) {
				isPaid = leaveRequest.isPaid();
			}
			
			isDefaultStart = leaveRequest.isDefaultStart();
			isDefaultEnd = leaveRequest.isDefaultEnd();
			
			isFlexible = false;
			// The request's flexible flag is used only when there is no primary org or that org
			// allows flexible leave; otherwise it is false. An org without timesheets then forces
			// it to true. Example: an org with flexibleLeave false and timesheets gives false,
			// while the same org without timesheets gives true.
			if( primaryOrg == null || primaryOrg.flexibleLeave()) {
				isFlexible = true;
			}
			
			if(isFlexible) { 
				isFlexible = leaveRequest.isFlexible();
			}
			
			if(primaryOrg != null && !primaryOrg.hasTimesheets()) {
				isFlexible = true;
			}
		}
		
		// Temporary negative leave ID until the server response supplies the real one.
		leaveRequest.setLeaveId(-rand.nextInt(Integer.MAX_VALUE));
		// The cached copy stores the combined paid value worked out above, so it matches what the
		// server is sent.
		leaveRequest.setPaid(isPaid);
		
		// Caching the request before the network request is built notifies listeners of the
		// pending request straight away.
		saveLeaveRequest(leaveRequest);
		
		// Build the network request
		EENetworkRequest request = requestFactory.createLeaveRequest(user.getUsername(), user.getPassword(),
				leaveRequest.getLeaveTypeId(), leaveRequest.getDateStart(), leaveRequest.getDateEnd(), leaveRequest.getComment(),
				isPaid, isFlexible, isDefaultStart, isDefaultEnd);
		
		// Set the reference ID to the leave ID because we are newly submitting a leave request, so we
		// will need it later on.
		request.setRefRecordId(leaveRequest.getLeaveId());
		
		// register the listener
		registerRequest(request);
		
		// Send it off to the server!
		requestQueue.addRequest(request);
		
		// Save this to local data again now that the request is queued.
		saveLeaveRequest(leaveRequest);
	}
	
	// This will overwrite a leave request if there is one with the same leave ID
	public void saveLeaveRequest(EELeaveRequest newRequest) {
		// Keeps list order by putting the new object at the old index. For example, saving ID 7
		// into [5, 7, 9] removes index 1 and inserts the new object at index 1, while an unknown
		// ID is appended. Listeners are notified either way.
		EELeaveRequest existingRequest = findLeaveRequestById(newRequest.getLeaveId());
		
		int idx = -1;
		
		if(existingRequest != null) {
			idx = leaveRequests.indexOf(existingRequest);
			leaveRequests.remove(existingRequest);
		}
		
		if(idx >= 0) {
			leaveRequests.add(idx, newRequest);
		} else {
			leaveRequests.add(newRequest);
		}
		
		notifyModuleUpdates();
	}
	
	public void downloadRequests(int page) {
		// A timestamp of zero milliseconds (the epoch) is passed as the list request's date
		// argument.
		Date ts = new Date(0);
		
		EENetworkRequest request = requestFactory.createLeaveListRequest(user.getUsername(), user.getPassword(), user.getUserId(), ts, page, ITEMS_PER_PAGE);
		
		// Bound to the download listener directly, not through registerRequest, so its status is
		// not set to 1 here.
		request.setListener(leaveDownloadListener);
		requestQueue.addRequest(request);
	}
	
	/**
	 * Handles the create request queued by submitLeaveRequest. On status 3 it copies the server's
	 * record onto the cached request; otherwise it only logs the errors. Both paths end by setting
	 * status 4.
	 */
	private LRNetworkRequest.LRNetworkRequestListener leaveSubmitListener = new LRNetworkRequest.LRNetworkRequestListener() {

		@Override
		public void requestComplete(LRNetworkRequest baseReq) {
			EENetworkRequest request = (EENetworkRequest) baseReq;
			

			if(request.getStatus() == 3) {
				JSONObject json = request.getJsonData();
				
				// Holds the temporary negative ID that submitLeaveRequest set.
				int reference = request.getRefRecordId();
				
				EELeaveRequest leaveRequest = null;
				
				// A negative reference is the temporary local ID of a newly submitted request;
				// find it so it can be updated with the data returned by the server.
				if(reference < 0) {
					// Scans the whole list, so if several entries share the ID the last one is
					// taken.
					for(EELeaveRequest cachedRequest : leaveRequests) {
						if(cachedRequest.getLeaveId() == request.getRefRecordId()) {
							leaveRequest = cachedRequest;
						}
					}
				}
				
				if(json != null && leaveRequest != null) {
					
					// The server's leave_id replaces the temporary ID; the object is changed in
					// place, so it keeps its list position.
					leaveRequest.setLeaveId(json.optInt("leave_id", 0));
					leaveRequest.setLeaveTypeId(json.optInt("leave_type_id", 0));
					leaveRequest.setApproved(json.optInt("approved", 0) == 1 ? true : false);
					leaveRequest.setComment(json.optString("comment"));
					leaveRequest.setRecurrenceId(json.optInt("recurrence_id"));
					leaveRequest.setDateString(json.optString("date_period"));
					leaveRequest.setReplyComment(json.optString("reply_comment"));
					// Server dates are Unix seconds, and casting to long before multiplying avoids
					// int overflow: 1600000000 times 1000 exceeds the int range but fits in a
					// long.
					leaveRequest.setDateStart(new Date((long)json.optInt("date_start") * 1000));
					leaveRequest.setDateEnd(new Date((long)json.optInt("date_end") * 1000));
					leaveRequest.setDateAdded(new Date((long)json.optInt("date_added") * 1000));
					leaveRequest.setDateActioned(new Date((long)json.optInt("date_actioned") * 1000));
					leaveRequest.setTotalHours(json.optDouble("hour_totals", 0));
					leaveRequest.setUnpaidHours(json.optDouble("unpaid_hour_totals", 0));
					leaveRequest.setPaidHours(json.optDouble("paid_hour_totals", 0));
					
					// Finds the changed object by its new ID, puts it back at the same index and
					// notifies listeners.
					saveLeaveRequest(leaveRequest);
					
				} 

				
				if(json != null) {
					Log.d("Response", json.toString());
				}
			} else {
				for(Error e : request.getErrors()) {
					Log.d("EELeaveRequestManager", e.getLocalizedMessage());
				}
				
			}
			
			// Status 4 is set whatever the outcome, and isDownloadingData counts status 4 as
			// finished.
			request.setStatus(4);
		}
		
	};

	/**
	 * Rebuilds both caches from the base form's children of type leave_type and leave_request.
	 * Types are cleared before the base form check, so with no base form the types end up empty
	 * while the requests are left as they were. Each numeric field is cast to Integer and unboxed,
	 * so it must be present with that type.
	 */
	public void loadData(FormDataCollection dataCollection) {
		FormDataObject baseForm = dataCollection.getBaseForm();
		
		leaveTypes.clear();
	
		if(baseForm == null) {
			return;
		}
		
		for(FormDataObject lTypeObject : dataCollection.childrenOf(baseForm.getRecordId().toString(), "leave_type")) {
			EELeaveType leaveType = new EELeaveType();
			
			leaveType.setLeaveTypeId((Integer)lTypeObject.get("leave_type_id"));
			leaveType.setName((String)lTypeObject.get("type_name"));
			leaveType.setPaid(((Integer) lTypeObject.get("paid")) == 1);
			leaveType.setEntitlementId((Integer) lTypeObject.get("entitlement_id"));
			leaveType.setEntitlementName((String)lTypeObject.get("entitlement_name"));
			leaveType.setBalance(lTypeObject.getDouble("balance"));
			leaveType.setShowBalance(((Integer)lTypeObject.get("balance_visible")) == 1);
			
			leaveTypes.add(leaveType);
			
		}
		
		leaveRequests.clear();
		
		for(FormDataObject lRequestObject : dataCollection.childrenOf(baseForm.getRecordId().toString(), "leave_request")) {
			EELeaveRequest leaveRequest = new EELeaveRequest();
			
			leaveRequest.setLeaveId((Integer) lRequestObject.get("leave_id"));
			leaveRequest.setApproved((Integer) lRequestObject.get("approved") == 1);
			leaveRequest.setLeaveTypeId((Integer) lRequestObject.get("leave_type_id"));
			leaveRequest.setComment((String) lRequestObject.get("comment"));
			leaveRequest.setRecurrenceId((Integer) lRequestObject.get("recurrence_id"));
			leaveRequest.setDateString((String) lRequestObject.get("date_string"));
			leaveRequest.setReplyComment((String) lRequestObject.get("reply_comment"));
			// Stored dates are in seconds, as saveData writes them; the long cast keeps the
			// multiplication by 1000 from overflowing.
			leaveRequest.setDateStart(new Date((long) (Integer) lRequestObject.get("date_start") * 1000));
			leaveRequest.setDateEnd(new Date((long) (Integer) lRequestObject.get("date_end") * 1000));
			leaveRequest.setDateAdded(new Date((long) (Integer) lRequestObject.get("date_added") * 1000));
			leaveRequest.setDateActioned(new Date((long) (Integer) lRequestObject.get("date_actioned") * 1000));
			leaveRequest.setUnpaidHours(lRequestObject.getDouble("unpaid_hours"));
			leaveRequest.setPaidHours(lRequestObject.getDouble("paid_hours"));
			leaveRequest.setTotalHours(lRequestObject.getDouble("total_hours"));
			
			leaveRequests.add(leaveRequest);
		}
		
	}
	
	/**
	 * Writes one form child per cached type and request, parented to the base form and using the
	 * same keys loadData reads. These keys differ from the server's JSON keys (date_string versus
	 * date_period, total_hours versus hour_totals). baseForm must not be null, and each request's
	 * four dates must be set.
	 */
	public void saveData(FormDataCollection dataCollection) {
		FormDataObject baseForm = dataCollection.getBaseForm();
		
		
		for(EELeaveType lTypeObject : leaveTypes) {
			FormDataObject fObject = dataCollection.newDataObjectOfType("leave_type");
			fObject.setParentId(baseForm.getRecordId());

			fObject.put("leave_type_id", lTypeObject.getLeaveTypeId());
			fObject.put("type_name", lTypeObject.getName());
			fObject.put("paid", lTypeObject.isPaid() ? 1 : 0);
			fObject.put("entitlement_id", lTypeObject.getEntitlementId());
			fObject.put("entitlement_name", lTypeObject.getEntitlementName());
			fObject.put("balance", lTypeObject.getBalance());
			fObject.put("balance_visible", lTypeObject.showBalance() ? 1 : 0);
			
		}
		
		for(EELeaveRequest lRequestObject : leaveRequests) {
			FormDataObject fObject = dataCollection.newDataObjectOfType("leave_request");
			fObject.setParentId(baseForm.getRecordId());

			fObject.put("leave_id", lRequestObject.getLeaveId());
			fObject.put("approved", lRequestObject.isApproved() ? 1 : 0);
			fObject.put("leave_type_id", lRequestObject.getLeaveTypeId());
			fObject.put("comment", lRequestObject.getComment());
			fObject.put("recurrence_id", lRequestObject.getRecurrenceId());
			fObject.put("date_string", lRequestObject.getDateString());
			fObject.put("reply_comment", lRequestObject.getReplyComment());
			// Converts milliseconds back to seconds, the unit that loadData multiplies by 1000.
			fObject.put("date_start", lRequestObject.getDateStart().getTime() / 1000);
			fObject.put("date_end", lRequestObject.getDateEnd().getTime() / 1000);
			fObject.put("date_added", lRequestObject.getDateAdded().getTime() / 1000);
			fObject.put("date_actioned", lRequestObject.getDateActioned().getTime() / 1000);
			fObject.put("paid_hours", lRequestObject.getPaidHours());
			fObject.put("unpaid_hours", lRequestObject.getUnpaidHours());
			fObject.put("total_hours", lRequestObject.getTotalHours());
		}

	}
	
	/**
	 * Handles one page of the leave list. With pages 3, page 1 clears the cache, merges its items
	 * and queues page 2; page 2 queues page 3, and page 3 queues nothing. A missing leaves array
	 * ends handling of that page without queuing another.
	 */
	private LRNetworkRequest.LRNetworkRequestListener leaveDownloadListener = new LRNetworkRequest.LRNetworkRequestListener() {

		@Override
		public void requestComplete(LRNetworkRequest baseReq) {
			EENetworkRequest request = (EENetworkRequest) baseReq;
			
			JSONObject jsonObject = request.getJsonData();
			
			if(baseReq.getStatus() == 3 && jsonObject != null) {
				int page = jsonObject.optInt("page", 0);
				int pages = jsonObject.optInt("pages", 0);
				
				if(leaveRequests == null) {
					leaveRequests = new ArrayList<EELeaveRequest>();
				}
				
				
				if(page == 1)
					leaveRequests.clear();
				
				
				JSONArray leaveArray = jsonObject.optJSONArray("leaves");
				
				if(leaveArray == null) {
					return;
				}
				
				for (int i = 0; i < leaveArray.length(); i ++) {
					
					JSONObject leaveObject = leaveArray.optJSONObject(i);
					
					if(leaveObject == null) {
						continue;
					}
					
					EELeaveRequest leaveRequest = new EELeaveRequest();
					
					leaveRequest.setLeaveId(leaveObject.optInt("leave_id", 0));
					leaveRequest.setLeaveTypeId(leaveObject.optInt("leave_type_id", 0));
					leaveRequest.setApproved(leaveObject.optInt("approved", 0) == 1 ? true : false);
					leaveRequest.setComment(leaveObject.optString("comment"));
					leaveRequest.setRecurrenceId(leaveObject.optInt("recurrence_id"));
					leaveRequest.setDateString(leaveObject.optString("date_period"));
					leaveRequest.setReplyComment(leaveObject.optString("reply_comment"));
					leaveRequest.setDateStart(new Date((long)leaveObject.optInt("date_start") * 1000));
					leaveRequest.setDateEnd(new Date((long)leaveObject.optInt("date_end") * 1000));
					leaveRequest.setDateAdded(new Date((long)leaveObject.optInt("date_added") * 1000));
					leaveRequest.setDateActioned(new Date((long)leaveObject.optInt("date_actioned") * 1000));
					leaveRequest.setTotalHours(leaveObject.optDouble("hour_totals", 0));
					leaveRequest.setUnpaidHours(leaveObject.optDouble("unpaid_hour_totals", 0));
					leaveRequest.setPaidHours(leaveObject.optDouble("paid_hour_totals", 0));
					
					// Merged by leave ID, so an item already cached is replaced at its position,
					// and listeners are notified once per item.
					saveLeaveRequest(leaveRequest);
				}
				
				// A missing pages value reads as 0 and stops paging.
				if(pages > 0 && page < pages) {
					downloadRequests(page + 1);
				}
		
			} else {
	
				// Errors reach listeners only when the response carried JSON. The last error's
				// message becomes the reason, and it is empty if there were no errors.
				if(jsonObject != null) {
				String message = "";
				
				for(Error e : request.getErrors()) {
					message = (e.getMessage());
					Log.d("EELeaveRequestManager", message);
				}
				
				setModuleErrorState(message, requestQueue.getContext().getString(R.string.message_error_submitleave));
				}
			}

			
			request.setStatus(4);
		}
	
	};

	/**
	 * Returns the cached list itself, so callers see later changes to it.
	 */
	public ArrayList<EELeaveType> getLeaveTypes() {
		return leaveTypes;
	}

	public ArrayList<EELeaveRequest> getLeaveRequests() {
		return leaveRequests;
	}

	public EELeaveType findTypeById(int leaveTypeId) {
		if(leaveTypes == null) {
			return null;
		}
		for(EELeaveType type : leaveTypes) {
			if(leaveTypeId  == type.getLeaveTypeId()) {
				return type;
			}
		}
		
		return null;
	}
	
	/**
	 * True while any queued request of the four leave download types has a status other than 3, 4
	 * or 5.
	 */
	public boolean isDownloadingData() {
		boolean isDownloading = false;

		for(LRNetworkRequest request : requestQueue.getQueuedRequests()) {
			EENetworkRequest req = (EENetworkRequest) request;
			
			boolean finished = false;
			
			if(request.getStatus() == 4) {
				finished = true;
			}
			
			if(request.getStatus() == 5) {
				finished = true;
			}
			
			if(request.getStatus() == 3) {
				finished = true;
			}
			
			if(finished) {
				continue;
			}
			
			switch(req.getRequestType()) {
			case EERequestFactory.EERequestTypeLeaveInfo:
			case EERequestFactory.EERequestTypeLeaveShifts:
			case EERequestFactory.EERequestTypeLeaveList:
			case EERequestFactory.EERequestTypeLeaveTypeList:
				isDownloading = true;
				break;
			default:
				break;
			}
		}
		return isDownloading;
	}
	
	/**
	 * Stores targetDate in typesRequestDate so the types listener can request later pages for the
	 * same date.
	 */
	public void downloadLeaveTypes(Date targetDate, int page) {
		typesRequestDate = targetDate;
		EENetworkRequest request = requestFactory.createLeaveTypesRequest(user.getUsername(), user.getPassword(),
				user.getUserId(), targetDate, page, ITEMS_PER_PAGE);
		
		request.setListener(typesDownloadListener);
		requestQueue.addRequest(request);
	}

	/**
	 * Handles one page of leave types. Page 1 clears the cache, and each type is appended without
	 * merging by ID, with one listener notification per type. The next page is queued until page
	 * reaches pages.
	 */
	private LRNetworkRequest.LRNetworkRequestListener typesDownloadListener = new LRNetworkRequest.LRNetworkRequestListener() {

		@Override
		public void requestComplete(LRNetworkRequest baseRequest) {
			EENetworkRequest request = (EENetworkRequest) baseRequest;
			JSONObject jsonData = request.getJsonData();
			
			
			if(request.getStatus() == 3 && jsonData != null) {
				int page = jsonData.optInt("page", 0);
				int pages = jsonData.optInt("pages", 0);
				
				if(leaveTypes == null) {
					leaveTypes = new ArrayList<EELeaveType>();
				}
				
				
				if(page == 1)
					leaveTypes.clear();
				
				
				JSONArray leaveArray = jsonData.optJSONArray("leave_types");
				if(leaveArray != null) {
				
				for (int i = 0; i < leaveArray.length(); i ++) {
					
					JSONObject leaveObject = leaveArray.optJSONObject(i);

					JSONObject entitlementObject = leaveObject.optJSONObject("entitlement");

					String leaveName = leaveObject.optString("name", "");
					int leaveId = leaveObject.optInt("leave_type_id", 0);
					boolean leavePaid = leaveObject.optInt("paid", 0) == 1 ? true : false;
					int entitlementId = leaveObject.optInt("entitlement_id", 0);
					double balance = leaveObject.optDouble("balance", 0);
					String entitlementName = "";
					
					if(entitlementObject != null) {
						// The entitlement name comes from a nested entitlement object, while
						// entitlement_id is read from the leave type object itself.
						entitlementName = entitlementObject.optString("name", "");
					}
					
					boolean showBalance = false;
					
					// showBalance is true only when balance is present and not JSON null. The
					// balance value falls back to 0, so a type with no balance stores 0 with
					// showBalance false.
					if(leaveObject.has("balance") && !leaveObject.isNull("balance")) {
						showBalance = true;
					}
					
					EELeaveType entitlement = new EELeaveType();
					
					entitlement.setName(leaveName);
					entitlement.setLeaveTypeId(leaveId);
					entitlement.setPaid(leavePaid);
					entitlement.setEntitlementId(entitlementId);
					entitlement.setEntitlementName(entitlementName);
					entitlement.setBalance(balance);
					entitlement.setShowBalance(showBalance);
					
					leaveTypes.add(entitlement);
					
					notifyModuleUpdates();
				}
				}
				
				if(page < pages && pages > 0) {
					downloadLeaveTypes(typesRequestDate, page + 1);
				}
				
			} else {

				if(jsonData != null) {
					Error errors[] = request.getErrors();
					
					for(Error e : errors) {
						Log.d("EELeaveRequestManager", e.getMessage());
					}
				}
			}
			
			request.setStatus(4);
			
		}
		
	};
	
	/**
	 * Attaches the matching listener and sets status 1 for list, type list and create requests. An
	 * update request only gets status 1, and any other type is left untouched.
	 */
	public void registerRequest(EENetworkRequest request) {

		switch (request.getRequestType()) {
		case EERequestFactory.EERequestTypeLeaveList:
			request.setListener(leaveDownloadListener);
			request.setStatus(1);
			break;
		case EERequestFactory.EERequestTypeLeaveTypeList:
			request.setListener(typesDownloadListener);
			request.setStatus(1);
			break;
		case EERequestFactory.EERequestTypeLeaveCreate:
			request.setListener(leaveSubmitListener);
			request.setStatus(1);
			break;
		case EERequestFactory.EERequestTypeLeaveUpdate:
			request.setStatus(1);
			break;
		default:
			break;
		
		}
	}

	/**
	 * Must be set before the submit and download calls, which read the user's credentials and IDs.
	 */
	public void setUser(EEUser user) {
		this.user = user;
	}
}
