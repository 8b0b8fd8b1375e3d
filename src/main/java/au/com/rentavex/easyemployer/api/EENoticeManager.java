/*
 * Keeps the signed-in user's notice list in step with the server through a shared request queue.
 * updateNotices queues a page-1 details request from the highest known notice id, and
 * requestComplete routes each finished request by type to a handler. The details handler merges
 * each page into the user's list, chains the next page and queues leave-info requests, whose
 * handler appends an HTML summary to the matching notice. sendNotice queues a post plus two
 * user-notice requests held at status 2 until completePostRequest swaps in the server's id and
 * releases them. maxNoticeId is shared between updateNotices and the details handler.
 */
package au.com.rentavex.easyemployer.api;

import android.text.TextUtils;
import android.util.Log;

import au.com.rentavex.easyemployer.networking.EENetworkRequest;

import com.renveto.libnetwork.LRNetworkRequest;
import com.renveto.libnetwork.LRNetworkRequestQueue;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EENoticeManager extends EEModuleManager implements LRNetworkRequest.LRNetworkRequestListener {
	
	/**
	 * Supplies the credentials for every request and owns the notice list that the completion
	 * handlers replace and edit in place.
	 */
	private EEUser user;
	private EERequestFactory requestFactory;
	private LRNetworkRequestQueue requestQueue;
	/**
	 * Zero means not yet worked out; updateNotices fills it lazily and the last details page
	 * recomputes it.
	 */
	private int maxNoticeId = 0;
	
	/* Accessors */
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
	
	public boolean isLoading() {
		boolean loading = false;
		
		// Loading while a notice details request (type 20) is still queued (status 1)
		for (LRNetworkRequest request : requestQueue.getQueuedRequests()) {
			EENetworkRequest eeRequest = (EENetworkRequest) request;
			if ((eeRequest.getRequestType() == EERequestFactory.EERequestTypeNoticeDetails) && (eeRequest.getStatus() == 1)) {
				loading = true;
			}
		}
		
		return loading;
	}
	
	/**
	 * Returns false and queues nothing when the queue is offline; otherwise always returns true
	 * once the request is added.
	 */
	public boolean updateNotices() {
		boolean updating = false;
		
		// Worked once from the cached list, e.g. cached ids 4, 9 and 7 give 9, which is then sent
		// as the lower bound of the first page request.
		if (maxNoticeId == 0) {
			if ((user != null) && (user.getNotices() != null)) {
				for (EENotice notice : user.getNotices()) {
					if (notice.getNoticeId() > maxNoticeId)
						maxNoticeId = notice.getNoticeId();
				}
			}
		}
		
		if (requestQueue.isOnline()) {
			LRNetworkRequest request = requestFactory.createNoticeDetailsRequest(user.getUsername(), user.getPassword(), user.getUserId(), 1, maxNoticeId);
		
			// A user id of 0 or less queues the request at status 2, the status this file also
			// uses for held requests, instead of 1.
			if (user.getUserId() > 0)
				request.setStatus(1);
			else
				request.setStatus(2);
		
			// Without this listener the response would never reach completeDetailRequest.
			request.setListener(this);
			requestQueue.addRequest(request);
			updating = true;
		}
		
		return updating;
	}
	
	public void markRead(EENotice notice) {
		// Already-read notices send nothing. The flag is set locally right after queuing, without
		// waiting for the server, and a fresh fetch follows.
		if (!notice.isRead()) {
			LRNetworkRequest request = requestFactory.createNoticeReadMessage(user.getUsername(), user.getPassword(), notice.getNoticeId());
			requestQueue.addRequest(request);
			notice.setIsRead(true);
			
			updateNotices();
		}
	}
	
	public void sendNotice(EENotice notice) {
		// All three requests use the post's ref record id, which completePostRequest later matches
		// to find the two user-notice requests.
		EENetworkRequest outerNotice = requestFactory.createNoticePostRequest(user.getUsername(), user.getPassword(), notice.getSubject(), notice.getMessage(), notice.getFromUserId(), notice.getDateSent());
		outerNotice.setListener(this);
		
		EENetworkRequest fromNotice = requestFactory.createNoticeUserNotice(user.getUsername(), user.getPassword(), outerNotice.getRefRecordId(), notice.getToUserId(), notice.getFromName(), 1);
		fromNotice.setListener(this);
		// Both user-notice requests start at status 2 so they wait until the post completes and
		// they are set to 1.
		fromNotice.setStatus(2);
		
		EENetworkRequest toNotice = requestFactory.createNoticeUserNotice(user.getUsername(), user.getPassword(), outerNotice.getRefRecordId(), notice.getFromUserId(), notice.getFromName(), 3);
		toNotice.setListener(this);
		toNotice.setStatus(2);
		
		// The post goes in first so it is queued ahead of the two requests that depend on its id.
		requestQueue.addRequest(outerNotice);
		requestQueue.addRequest(fromNotice);
		requestQueue.addRequest(toNotice);
	}
	
	public void completeDetailRequest(LRNetworkRequest request) {
		ArrayList <EENotice> updatedNotices = new ArrayList <EENotice> ();
		ArrayList <EENotice> addedNotices = new ArrayList <EENotice> ();
		// Only status 3 parses the response; any other status builds an error message from the
		// request's errors instead.
		if (request.getStatus() == 3) {
			ArrayList <EENotice> existingNotices = null;
			
			try {				
				JSONObject json = ((EENetworkRequest) request).getJsonData();
				
				// Parsed notices are merged straight into the user's own list when one exists, so
				// changes are visible before setNotices runs.
				if (user.getNotices() != null)
					existingNotices = user.getNotices();
				else
					existingNotices = new ArrayList <EENotice> ();
				
				int page = json.getInt("page");
				int pages = json.getInt("pages");
				
				// Later pages are chained one at a time with the same maxNoticeId. On the last
				// page maxNoticeId is recomputed from the cached list and then from that page's
				// notices, so the next updateNotices starts from the highest id held.
				if (page < pages) {
					LRNetworkRequest noticeRequest = requestFactory.createNoticeDetailsRequest(user.getUsername(), user.getPassword(), user.getUserId(), page + 1, maxNoticeId);
					noticeRequest.setListener(this);
					// Follow-up pages are added only while online; if offline, paging stops after
					// the current page.
					noticeRequest.setPriority(3);
					
					if (requestQueue.isOnline()) requestQueue.addRequest(noticeRequest);
				} else {
					maxNoticeId = 0;
					
					for (EENotice notice : existingNotices) {
						if (notice.getNoticeId() > maxNoticeId)
							maxNoticeId = notice.getNoticeId();
					}
				}
				
				JSONArray notices = json.getJSONArray("user_notices");
				
				for (int i = 0; i < notices.length(); i++) {
					JSONObject noticeJson = notices.getJSONObject(i);
					JSONObject messageJson = noticeJson.getJSONObject("notice");
					
					EENotice notice = new EENotice();
					notice.setNoticeId(noticeJson.getInt("user_notice_id"));
					notice.setNoticeType(messageJson.getInt("type"));
					notice.setIsRead(noticeJson.getInt("is_read") == 1);
					notice.setFromUserId(messageJson.getInt("from_user_id"));
					notice.setFromName(messageJson.getString("from_name"));
					notice.setDateSent(new Date(messageJson.getLong("date_sent") * 1000));
					notice.setSubject(messageJson.getString("subject"));
					notice.setMessage(messageJson.getString("body"));
					notice.setIsHTML(messageJson.getInt("rich") == 1);
					
					// Type 3 is a leave request, type 2 an availability request
					if (notice.getNoticeType() == 3)
						notice.setLeaveRequestId(messageJson.getInt("request_id"));
					if (notice.getNoticeType() == 2)
						notice.setAvailabilityRequestId(messageJson.getInt("request_id"));
					
					int index = 0;
					EENotice existingNotice = null;
					
					// Finds the cached notice with the same id and its position; if none matches,
					// index ends up equal to the list size.
					for (EENotice e : existingNotices) {
						if (e.getNoticeId() == notice.getNoticeId()) {
							existingNotice = e;
							break;
						}
						
						index += 1;
					}
					
					if (existingNotice == null) {
						// Insert before the first notice sent earlier than this one
						index = 0;
						
						// Keeps the list newest first, e.g. with cached dates 10:00, 9:00, 8:00 a
						// notice sent at 8:30 stops at 8:00 and goes in at index 2; if none is
						// older it goes at the end.
						for (EENotice noticeFromArray : existingNotices) {
							if (notice.getDateSent().compareTo(noticeFromArray.getDateSent()) > 0) {
								break;
							}
							index += 1;
						}
						
						addedNotices.add(notice);
						existingNotices.add(index, notice);
					} else {
						updatedNotices.add(notice);
						// Adding at the old position shifts the stale copy one place later, and
						// removing it by object leaves the new copy exactly where the old one was.
						existingNotices.add(index, notice);
						existingNotices.remove(existingNotice);
					}
					
					// Only the last page raises maxNoticeId, so earlier pages keep requesting with
					// the same lower bound.
					if (page >= pages && notice.getNoticeId() > maxNoticeId)
						maxNoticeId = notice.getNoticeId();
					
					// Each leave notice triggers its own leave-info request, whose handler appends
					// the leave details to this notice's message.
					if ((notice.getLeaveRequestId() > 0) && (notice.getNoticeType() == 3)) {
						LRNetworkRequest leaveDetailRequest = requestFactory.createLeaveInfoRequest(user.getUsername(), user.getPassword(), notice.getNoticeId(), notice.getLeaveRequestId());
						leaveDetailRequest.setListener(this);
						requestQueue.addRequest(leaveDetailRequest);
					}
				}
			} catch (JSONException e) {
				// A malformed entry ends the loop early, but notices merged so far are still saved
				// and listeners are still told.
				e.printStackTrace();
			}
			
			user.setNotices(existingNotices);
			notifyModuleUpdates();
		} else {
			String errorString = "Could not load notices: ";
			Error[] errors = request.getErrors();
			
			for (Error e : errors) {
				errorString += "\n" + e.getMessage();
			}
			
			// Sets the module's error state with a message such as "Could not load notices:"
			// followed by one error message per line.
			setModuleErrorState(errorString, "Update Failed");
		}
		
		// Every path through this handler ends at status 4, success or failure.
		request.setStatus(4);
	}
	
	/**
	 * Parses a leave record, formats its dates in the device locale, and appends an HTML table to
	 * the notice whose id equals the request's ref record id.
	 */
	private void completeLeaveInfoRequest(EENetworkRequest request) {
		DateFormat shortDate = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
		DateFormat	shortTime = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
		DateFormat shortDateTime = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());
		
		Calendar cal = Calendar.getInstance();
		
		if (request.getStatus() == 3) {
			JSONObject leave = request.getJsonData();
			String errorString = null;
			boolean typeError = false;
			
			if (leave == null) {
				errorString = "Could not decode JSON data";
				typeError = true;
			}
			
			String typeString = "";
			boolean paid = false;
			boolean allDayStart = false;
			boolean allDayEnd = false;
			int recurrenceId = 0;
			String comments = "";
			Date dateStart = null;
			Date dateEnd = null;
			Date dateAdded = null;
			boolean approved = false;
			boolean actioned = false;
			
			if (!typeError) {
				try {
					// Read but not kept, so a missing or non-numeric key throws and marks the
					// whole record as failed, like the two reads at the end of this block.
					leave.getInt("user_id");
					typeString = leave.optString("leave_type_name");
					if (typeString == null) typeString = "";
					paid = leave.getInt("paid") == 1;
					dateStart = new Date(leave.getLong("date_start") * 1000);
					allDayStart = leave.getInt("date_start_all_day") == 1;
					dateEnd = new Date(leave.getLong("date_end") * 1000);
					allDayEnd = leave.getInt("date_end_all_day") == 1;
					recurrenceId = leave.getInt("recurrence_id");
					comments = leave.getString("comment");
					dateAdded = new Date(leave.getLong("date_added") * 1000);
					approved = leave.getInt("approved") == 1;
					actioned = leave.getInt("actioned") == 1;
					leave.getInt("actioned_user_id");
					leave.getString("reply_comment");
				} catch (JSONException e) {
					errorString = e.getMessage();
					typeError = true;
				}
			}
			
			if (!typeError) {
				cal.setTime(dateStart);
				int startYear = cal.get(Calendar.YEAR);
				int startMonth = cal.get(Calendar.MONTH);
				int startDay = cal.get(Calendar.DAY_OF_MONTH);
				cal.setTime(dateEnd);
				int endYear = cal.get(Calendar.YEAR);
				int endMonth = cal.get(Calendar.MONTH);
				int endDay = cal.get(Calendar.DAY_OF_MONTH);
				
				boolean sameDay = false;
				// Compares calendar fields in the default time zone, so a period is the same day
				// only if start and end share year, month and day.
				if ((startYear == endYear) && (startMonth == endMonth) && (startDay == endDay)) sameDay = true;
				StringBuilder dateString = new StringBuilder();
				
				// Build date string
				if (recurrenceId == 0) {
					if (sameDay && allDayStart) {
						cal.setTime(dateStart);
						dateString.append("All Day ");
						dateString.append(shortDate.format(dateStart));
					} else if (sameDay) {
						dateString.append(shortTime.format(dateStart));
						dateString.append(" to ");
						dateString.append(shortTime.format(dateEnd));
						dateString.append(" ");
						dateString.append(shortDate.format(dateStart));
					} else {
						if (allDayStart) {
							dateString.append(shortDate.format(dateStart));
						} else {
							dateString.append(shortDateTime.format(dateStart));
						}
						
						dateString.append(" to ");
						
						if (allDayEnd) {
							dateString.append(shortDate.format(dateEnd));
						} else {
							dateString.append(shortDateTime.format(dateEnd));
						}
					}
				} else {
					String recurrenceString = null;
					
					// Recurring leave uses the server's recurrence text when present and
					// "Recurring" otherwise.
					JSONObject recurrence = leave.optJSONObject("recurrence");
					if (recurrence != null)
						recurrenceString = recurrence.optString("string");
					
					if (recurrenceString != null)
						dateString.append(recurrenceString);
					else
						dateString.append("Recurring");
				}
				
				String statusString = "Pending";
				
				// Unactioned leave stays "Pending", whatever the approved flag says.
				if (actioned) {
					if (approved) statusString = "Approved";
					else statusString = "Declined";
				}
				
				String appendedMessage = String.format(
						"<table><tr><td>Type</td><td>%s</td></tr>" +
						"<tr><td>Paid</td><td>%s</td></tr>" +
						"<tr><td>Dates</td><td>%s</td></tr>" +
						"<tr><td>Comment</td><td>%s</td></tr>" +
						"<tr><td>Submitted</td><td>%s</td></tr>" +
						"<tr><td>Status</td><td>%s</td></tr>" +
						"</table>",
						TextUtils.htmlEncode(typeString),
						paid ? "Yes" : "No",
						TextUtils.htmlEncode(dateString.toString()),
						TextUtils.htmlEncode(comments),
						shortDateTime.format(dateAdded),
						statusString
					);
				
				EENotice notice = null;
				
				for (EENotice e : user.getNotices()) {
					if (e.getNoticeId() == request.getRefRecordId())
						notice = e;
				}
				
				notice.setMessage(notice.getMessage() + appendedMessage.toString());
				// The message now holds markup, so it must be shown as HTML.
				notice.setIsHTML(true);
				
				notifyModuleUpdates();
			}
			
			// Parse failures are only logged; the notice is left as it was.
			if (typeError)
				Log.d("Notice Manager", errorString);
		}
		
		request.setStatus(4);
	}
	
	/**
	 * Releases the user-notice requests that were held behind this post once the server's notice
	 * id is known.
	 */
	public void completePostRequest(EENetworkRequest request) {
		if (request.getStatus() == 3) {
			int newId = 0;
			
			try {
				JSONObject response = request.getJsonData();
				newId = (Integer) response.get("notice_id");
			} catch (JSONException e) {}
			
			// The temporary id is rewritten inside each held request's post data, e.g.
			// "&notice_id=-3" becomes "&notice_id=57". If the response has no notice_id, newId
			// stays 0 and the held requests are released with 0.
			String oldParam = String.format(Locale.US, "&notice_id=%d", request.getRefRecordId());
			String newParam = String.format(Locale.US, "&notice_id=%d", newId);
			
			// Point queued user notice requests (type 25) at the id assigned by the server
			for (LRNetworkRequest queuedRequest : requestQueue.getQueuedRequests()) {
				EENetworkRequest eeQueuedRequest = (EENetworkRequest) queuedRequest;
				
				// Only user-notice requests whose ref id matches the post's temporary id are
				// changed; their ref id and post data get the new id and their status is set to 1.
				if ((eeQueuedRequest.getRefRecordId() == request.getRefRecordId()) && (eeQueuedRequest.getRequestType() == EERequestFactory.EERequestTypeNoticeUserNotice)) {
					try {
						String requestData = new String(eeQueuedRequest.getPostData(), "utf-8");
						eeQueuedRequest.setPostData(requestData.replace(oldParam, newParam).getBytes("utf-8"));
						eeQueuedRequest.setRefRecordId(newId);
						eeQueuedRequest.setStatus(1);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		request.setStatus(4);
	}

	@Override
	public void requestComplete(LRNetworkRequest networkRequest) {
		// Assumes every request routed here is an EENetworkRequest. Types not listed are left
		// untouched, status included.
		EENetworkRequest request = (EENetworkRequest) networkRequest;
		
		switch (request.getRequestType()) {
		case EERequestFactory.EERequestTypeNoticeDetails:
			completeDetailRequest(request);
			break;
		case EERequestFactory.EERequestTypeNoticePost:
			completePostRequest(request);
			break;
		case EERequestFactory.EERequestTypeLeaveInfo:
			completeLeaveInfoRequest(request);
			break;
		case EERequestFactory.EERequestTypeNoticeRead:
		case EERequestFactory.EERequestTypeNoticeUserNotice:
			request.setStatus(4);
			break;
		default:
			break;
		}
	}

	/**
	 * Claims a request by type, sets this manager as its listener and chooses its starting status;
	 * returns false for types it does not handle.
	 */
	public boolean registerRequest(EENetworkRequest request) {
		boolean registered = true;
		
		switch (request.getRequestType()) {
		case EERequestFactory.EERequestTypeNoticeDetails:
			// A details request is closed at status 4 instead of being re-run.
			request.setStatus(4);
			break;
		case EERequestFactory.EERequestTypeNoticeRead:
			request.setListener(this);
			request.setStatus(1);
			break;
		case EERequestFactory.EERequestTypeNoticePost:
			request.setListener(this);
			request.setStatus(1);
			break;
		case EERequestFactory.EERequestTypeNoticeUserNotice:
			request.setListener(this);
			// A user-notice request with a positive id is ready. Otherwise it is closed, unless a
			// post with the same temporary id is still queued, e.g. ref -3 with post -3 queued
			// gets status 2.
			request.setStatus((request.getRefRecordId() > 0) ? 1 : 4);
			if (request.getRefRecordId() < 0) {
				// Hold the request while the notice it belongs to is still waiting to be posted
				for (LRNetworkRequest noticeRequest : requestQueue.getQueuedRequests()) {
					EENetworkRequest eeRequest = (EENetworkRequest) noticeRequest;
					if (eeRequest.getRequestType() == EERequestFactory.EERequestTypeNoticePost) {
						if (eeRequest.getRefRecordId() == request.getRefRecordId())
							request.setStatus(2);
					}
				}
			}
			break;
		case EERequestFactory.EERequestTypeLeaveInfo:
			request.setListener(this);
			request.setStatus(1);
			break;
		default:
			registered = false;
			break;
		}
		
		return registered;
	}
	
	EENoticeManager() {
		// The listener list is inherited from EEModuleManager and must exist before
		// notifyModuleUpdates is called.
		listeners = new ArrayList<>();
		maxNoticeId = 0;
	}
}
