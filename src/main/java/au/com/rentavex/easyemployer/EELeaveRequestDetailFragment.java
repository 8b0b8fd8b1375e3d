/*
 * Shows one leave request as a read-only detail page of labelled sections: leave details, hours,
 * comments and activity. All work happens in onCreate, which looks up the request's leave type in
 * the manager's list and passes headers, lines and notes to a DetailBuilder that commits them to
 * this fragment. setRequest and setLeaveRequestManager must both be called before onCreate, or the
 * page stays empty.
 */
package au.com.rentavex.easyemployer;

import android.os.Bundle;

import au.com.rentavex.easyemployer.api.EELeaveRequest;
import au.com.rentavex.easyemployer.api.EELeaveRequestManager;
import au.com.rentavex.easyemployer.api.EELeaveType;

import java.util.Locale;

public class EELeaveRequestDetailFragment extends EEDetailFragment {

	private EELeaveRequest request = null;
	private EELeaveRequestManager leaveRequestManager;
	
	public EELeaveRequest getRequest() {
		return request;
	}

	public void setRequest(EELeaveRequest request) {
		this.request = request;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DetailBuilder detailBuilder = new DetailBuilder();
		// Both conversions format the same argument, giving month/day/two-digit-year followed by
		// 24-hour time, e.g. "03/14/21 09:05:00".
		String dateFormat = "%1$tD %1$tT";
		Locale locale = Locale.getDefault();
		
		// Leaving before commit means no rows are added at all, rather than a partial page.
		if(request==null) return;
		if(leaveRequestManager==null) return;
		
		EELeaveType leaveType = null;
		// If several leave types share the id, the last match wins; no match ends onCreate with
		// nothing shown.
		for(EELeaveType atype : leaveRequestManager.getLeaveTypes())
		{
			if(atype.getLeaveTypeId()==request.getLeaveTypeId())
				leaveType = atype;
		}
		if(leaveType==null) return;
		
		String approvalStatus;
		// Any request not flagged approved is shown as declined unless the zero-timestamp check
		// below overrides it.
		if(request.isApproved())
			approvalStatus = "Approved";
		else
			approvalStatus = "Declined";
			
		String dateActionedStr = String.format(locale, dateFormat, 
				request.getDateActioned());
			
		// A zero timestamp means the request has not been actioned yet
		if(request.getDateActioned().getTime()==0)
		{
			approvalStatus = "Awaiting Approval";
			dateActionedStr = "N/A";
		}
		
		detailBuilder.addHeader("Leave Details", null);
		detailBuilder.addLine("Leave Type", leaveType.getName(), null);
		detailBuilder.addLine("Date", request.getDateString(), null);
		
		detailBuilder.addHeader("Balances", null);
		// Unpaid is derived, not stored: 7.5 total hours with 3 paid gives 4.5 unpaid.
		detailBuilder.addLine("Unpaid Hours", String.valueOf(request.getTotalHours() - request.getPaidHours()), null);
		detailBuilder.addLine("Paid Hours", String.valueOf(request.getPaidHours()), null);
		detailBuilder.addLine("Total Hours", String.valueOf(request.getTotalHours()), null);
		
		detailBuilder.addHeader("Comments", null);
		detailBuilder.addNote("Comment", request.getComment(), null);
		detailBuilder.addNote("Response", request.getReplyComment(), null);
		
		detailBuilder.addHeader("Activity", null);
		detailBuilder.addLine("Status", approvalStatus, null);
		detailBuilder.addLine("Date Added", 
			String.format(locale, dateFormat, request.getDateAdded()), null);
		detailBuilder.addLine("Date Actioned", 
			dateActionedStr, 
			null);
		
		detailBuilder.commit(this);
	}

	public void setLeaveRequestManager(EELeaveRequestManager leaveRequestManager) {
		this.leaveRequestManager = leaveRequestManager;
	}

	public EELeaveRequestManager getLeaveRequestManager() {
		return leaveRequestManager;
	}

}
