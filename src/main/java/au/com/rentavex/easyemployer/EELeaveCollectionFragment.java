/*
 * Shows a pull-to-refresh list of the user's current leave requests followed by leave entitlement
 * balances, and opens an edit or detail fragment when the add button or a request row is tapped.
 * The owner must call setUser, setTimesheetManager and setLeaveRequestManager before the fragment
 * resumes, because onResume, the add button and the adapter all use them. While resumed, the
 * fragment listens to the leave request manager. Each resume or recordsUpdated callback sets
 * listItems to null, so the adapter's getCount rebuilds the rows from the manager's current data.
 * getView then renders each typed ListItem by its itemType.
 */
package au.com.rentavex.easyemployer;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import au.com.rentavex.easyemployer.api.EELeaveRequest;
import au.com.rentavex.easyemployer.api.EELeaveRequestManager;
import au.com.rentavex.easyemployer.api.EELeaveType;
import au.com.rentavex.easyemployer.api.EEModuleManager;
import au.com.rentavex.easyemployer.api.EETimesheet;
import au.com.rentavex.easyemployer.api.EETimesheetManager;
import au.com.rentavex.easyemployer.api.EEUser;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class EELeaveCollectionFragment extends Fragment implements EEModuleManager.ModuleListener
{
	/**
	 * Pairs a row kind, one of the LISTITEM_ constants, with its payload. The payload is a String
	 * for header and text rows, an EELeaveRequest for request rows and an EELeaveType for balance
	 * rows, and getView casts value according to itemType.
	 */
	private class ListItem
	{
		public int itemType;
		public Object value;
		
		public ListItem(int type, Object obj) {
			itemType = type;
			value = obj;
		}
	}
	
	public static final int LISTITEM_HEADER = 0;
	public static final int LISTITEM_REQUEST = 1;
	public static final int LISTITEM_LEAVETYPE = 2;
	public static final int LISTITEM_TEXT = 3;
	
	
    ListView tableView = null;
	private FloatingActionButton actionButton = null;
	private SwipeRefreshLayout refreshLayout;
	private EEUser user = null;
	private EETimesheetManager timesheetManager = null;
	private EELeaveRequestManager leaveRequestManager;
	/**
	 * Cached row model, where null means stale. getCount rebuilds it on its next call, and getItem
	 * reads it by position.
	 */
	private ArrayList<ListItem> listItems = null;
	
	public EEUser getUser()
	{
		return user;
	}
	
	public void setUser(EEUser value)
	{
		user = value;
	}
	
	public EETimesheetManager getTimesheetManager()
	{
		return timesheetManager;
	}
	
	public void setTimesheetManager(EETimesheetManager value)
	{
		timesheetManager = value;
	}
	
	/**
	 * Replaces this fragment in contentView with the leave edit screen and adds the change to the
	 * back stack, so Back returns here. The timesheet manager's user must already have a current
	 * org.
	 */
	public void tappedAdd(View sender)
    {
    	EELeaveEditFragment fragment = new EELeaveEditFragment();
    	
    	fragment.setLeaveRequestManager(leaveRequestManager);
    	fragment.setOrgDetails(timesheetManager.getUser().getCurrentOrg());
    	
    	FragmentTransaction tran = getFragmentManager().beginTransaction();
        tran.replace(R.id.contentView, fragment);
        tran.addToBackStack(null);
        tran.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        tran.commit();
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) 
    {
        // Inflate the layout from XML and return the root View. 
        View root = inflater.inflate(R.layout.leave_list_view, null);
        
        tableView = (ListView)root.findViewById(R.id.tableView);
        actionButton = (FloatingActionButton)root.findViewById(R.id.actionButton);
        tableView.setAdapter(listAdapter);
		tableView.setOnItemClickListener(itemClickListener);
		
        actionButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tappedAdd(v);
			}
		});
        
        refreshLayout = (SwipeRefreshLayout)root.findViewById(R.id.refreshLayout);
        
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh() 
            {
                onRefreshBegin();
            }
        });
        
    	return root;
    }
	
	/**
	 * Starts both downloads. The spinner stops in recordsUpdated only once the manager reports it
	 * is no longer downloading.
	 */
	private void onRefreshBegin()
	{
		leaveRequestManager.downloadRequests(0);
		leaveRequestManager.downloadLeaveTypes(null, 0);
	}
	
	@Override
    public void onResume()
    {
    	super.onResume();
    	
    	this.getActivity().setTitle(getString(R.string.lbl_leave));
    	
    	// Shows the floating add button half a second after resume rather than at once.
    	new Handler().postDelayed(new Runnable()
		{
			@Override
	        public void run()
	        {
				actionButton.show();
	        }
        }, 500);
    	
    	// The listener is registered here and removed in onPause, so updates reach the list only
    	// while it is visible. Clearing listItems makes changes that arrived while paused appear
    	// on return.
    	leaveRequestManager.addListener(this);
    	listItems = null;
    	listAdapter.notifyDataSetChanged();
    }
	
	@Override
    public void onPause()
    {
    	super.onPause();
    	
    	leaveRequestManager.removeListener(this);
    }
	
	public void setLeaveRequestManager(EELeaveRequestManager value)
	{
		leaveRequestManager = value;
	}
	
	public EELeaveRequestManager getLeaveRequestManager()
	{
		return leaveRequestManager;
	}
	
	/**
	 * Called by the manager when its data changes; it discards the cached rows and redraws the
	 * list. While the manager still reports a download in progress, the refresh spinner keeps
	 * running. The null check covers an update that arrives before onCreateView has set
	 * refreshLayout.
	 */
	@Override
	public void recordsUpdated(EEModuleManager mod)
	{		
		listItems = null;
		listAdapter.notifyDataSetChanged();
		
		if (leaveRequestManager.isDownloadingData() == false)
		{
			if (refreshLayout != null)
			{
				refreshLayout.setRefreshing(false);
			}
		}
	}
    
    @Override
    public void notifyModuleErrorState(String message, String title)
    {
        // A detached fragment has no activity to build the dialog from, so the error is dropped.
        if (getActivity() == null)
        {
            return;
        }
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        
        builder.setTitle(title);
        builder.setMessage(message);
        
        AlertDialog dlg = builder.create();
        
        dlg.show();
    }
    
    /**
     * Only request rows open the detail screen. Taps on headers, the empty notice or balance rows
     * do nothing, because request stays null for them.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			ListItem listItem = (ListItem)listAdapter.getItem(position);
			
			EELeaveRequest request = null;
			
			if (listItem.itemType == LISTITEM_REQUEST)
			{
				request = (EELeaveRequest)listItem.value;
			}
			
			if (request != null)
			{
				EELeaveRequestDetailFragment fragment = new EELeaveRequestDetailFragment();
				
				fragment.setRequest(request);
				fragment.setLeaveRequestManager(leaveRequestManager);
				
				FragmentTransaction tran = getFragmentManager().beginTransaction();
		        tran.replace(R.id.contentView, fragment);
		        tran.addToBackStack(null);
		        tran.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		        tran.commit();
			}
		}
	};
    
    private BaseAdapter listAdapter = new BaseAdapter()
	{
    	// Keeps a request if its end is still in the future or its end time is 0. When the user's
    	// timesheets are allowed, a past request is also kept if it overlaps any timesheet that is
    	// not finalised. For example, a request that ended yesterday is kept if it overlaps an
    	// open timesheet, and dropped if that timesheet is finalised.
    	ArrayList<EELeaveRequest> filterRequests(ArrayList<EELeaveRequest> requests)
    	{
    		ArrayList<EELeaveRequest> ret = new ArrayList<EELeaveRequest>();
    		Date current = new Date();
    		
    		for (EELeaveRequest lr : requests)
    		{
    			boolean ignore = false;
    			
    			// An end at or before now counts as past, but an end time of exactly 0 is never
    			// treated as past.
    			if (current.compareTo(lr.getDateEnd()) >= 0 && lr.getDateEnd().getTime() != 0)
    			{
    				ignore = true;
    			}
    			
    			if (user.isTimesheetAllowed() == true)
    			{
    				// If the user tracks their timesheet, past requests which overlap a timesheet
    				// that is not finalised are still displayed.
    				for (EETimesheet ts : timesheetManager.getTimesheets())
    				{
    					// The overlap test is strict on both sides. A request that ends exactly
    					// when the timesheet starts, or starts exactly when it ends, does not
    					// count as overlapping.
    					boolean overlap = lr.getDateStart().compareTo(ts.getDateEnd()) < 0 && lr.getDateEnd().compareTo(ts.getDateStart()) > 0;
    					
    					if (ts.isFinalised() == false && overlap == true)
    					{
    						ignore = false;
    					}	
    				}
    			}
    			
    			if (ignore == false)
    			{
    				ret.add(lr);
    			}
    		}
    		
    		return ret;
    	}
		
		@Override
		public int getCount()
		{
			// Each section starts with a header row. When there are no requests, a notice row
			// is shown in place of the request rows.
			
			if (listItems == null)
			{
				// The rows are built here, on the first call after listItems was invalidated.
				// getItem and getView depend on this, and ListView queries the count before it
				// asks for items.
				listItems = new ArrayList<ListItem>();
				
				ArrayList<EELeaveRequest> leaveRequests = filterRequests(leaveRequestManager.getLeaveRequests());
				ArrayList<EELeaveType> listWithDups = leaveRequestManager.getLeaveTypes();
				// Works on a new list, so the sorting and removal below leave the manager's own
				// list untouched.
				ArrayList<EELeaveType> leaveTypes = new ArrayList<EELeaveType>(listWithDups);
				
				Collections.sort(leaveRequests, new Comparator<EELeaveRequest>()
				{
					@Override
					public int compare(EELeaveRequest lhs, EELeaveRequest rhs)
					{
						// The negated comparison sorts requests with the latest start first.
						return - lhs.getDateStart().compareTo(rhs.getDateStart());
					}
				});
				
				listItems.add(new ListItem(LISTITEM_HEADER, getString(R.string.lbl_leave_requests)));
				
				if (leaveRequests.size() > 0)
				{
					for (EELeaveRequest lr : leaveRequests)
					{
						listItems.add(new ListItem(LISTITEM_REQUEST, lr));
					}
				}
				else
				{
					listItems.add(new ListItem(LISTITEM_TEXT, getString(R.string.message_leave_empty)));
				}
				
				// Sorting by entitlement id puts equal ids next to each other. The loop below then
				// marks each type whose id matches the one before it, so ids 3, 3, 5 mark the
				// second 3.
				Collections.sort(leaveTypes, new Comparator<EELeaveType>()
				{
					@Override
					public int compare(EELeaveType lhs, EELeaveType rhs)
					{
						return Integer.compare(lhs.getEntitlementId(), rhs.getEntitlementId());
					}
				});
				
				ArrayList<EELeaveType> toRemove = new ArrayList<EELeaveType>();
				
				int prevEntitlement = -1;
				
				for (EELeaveType type : leaveTypes)
				{
					if (type.getEntitlementId() == prevEntitlement)
					{
						toRemove.add(type);
					}
					
					prevEntitlement = type.getEntitlementId();
				}
				
				// removeAll drops every element of leaveTypes that equals an entry in toRemove.
				leaveTypes.removeAll(toRemove);
				
				// Now lets sort the list based on the leave name.
				Collections.sort(leaveTypes, new Comparator<EELeaveType>()
				{
					@Override
					public int compare(EELeaveType lhs, EELeaveType rhs)
					{
						String lhsName = lhs.getEntitlementName();
						String rhsName = rhs.getEntitlementName();
						
						return lhsName.compareTo(rhsName);
					}
				});
				
				// The balance header is added whenever any type exists, even if none has
				// showBalance set, so the section can show only its header.
				if (leaveTypes.size() > 0)
				{
					listItems.add(new ListItem(LISTITEM_HEADER, getString(R.string.lbl_entitlement_balance)));
					
					for (EELeaveType type : leaveTypes)
					{
						if (type.showBalance() == true)
						{
							listItems.add(new ListItem(LISTITEM_LEAVETYPE, type));
						}
					}
				}
			}
			
			return listItems.size();
		}
	
		@Override
		public Object getItem(int position)
		{
			return listItems.get(position);
		}
	
		@Override
		public long getItemId(int position)
		{
			// Just return the position.
			return position;
		}
		
		// Reuses the shift row layout and hides its message, confirm and action controls. text1
		// shows the date string, text2 the leave type name, or an empty string when the type id is
		// not found, and text3 the status. The status is "Awaiting Approval" when the actioned
		// date has time 0, and otherwise "Approved" or "Declined" from isApproved. Only approved
		// requests get a coloured swatch.
		private View getRequestView(EELeaveRequest request)
		{
			View v = getActivity().getLayoutInflater().inflate(R.layout.shift_row, null);
			
			EELeaveType lt = leaveRequestManager.findTypeById(request.getLeaveTypeId());
			
			TextView text1 = (TextView)v.findViewById(R.id.textView1);
			TextView text2 = (TextView)v.findViewById(R.id.textView2);
			TextView text3 = (TextView)v.findViewById(R.id.textView3);
			View swatchV = v.findViewById(R.id.colorSwatch);
			View btnAddMsg = v.findViewById(R.id.btnAddMessage);
			View btnConfirm = v.findViewById(R.id.btnConfirm);
			View actionV = v.findViewById(R.id.actionView);
			
			text2.setText((lt != null ? lt.getEntitlementName(): ""));
			
			String line1 = "";
			String line2 = "";
			
			if (request != null)
			{
				line1 = request.getDateString();
				line2 = (request.isApproved() ? "Approved": "Declined");
				
				if (request.getDateActioned().getTime() == 0)
				{
					// Not approved yet.
					line2 = "Awaiting Approval";
				}
			}
			
			text3.setText(line2);
			
			if (request != null && request.isApproved() == true)
			{
				swatchV.setBackgroundColor(getResources().getColor(R.color.ee_shift_approved));
			}
			else
			{
				swatchV.setBackgroundColor(Color.TRANSPARENT);
			}

			text1.setText(line1);
			
			btnAddMsg.setVisibility(View.GONE);
			btnConfirm.setVisibility(View.GONE);
			actionV.setVisibility(View.GONE);
			
			return v;
		}
		
		private View getHeaderView(String title)
		{
			View v = getActivity().getLayoutInflater().inflate(R.layout.ee_detail_row_listheading, null);
			
			TextView lbl = (TextView)v.findViewById(R.id.textView1);
			
			lbl.setText(title);
			
			return v;
		}
	
		private View getTextView(String title)
		{
			View v = getActivity().getLayoutInflater().inflate(R.layout.ee_detail_row_oneline, null);
			
			TextView lbl = (TextView)v.findViewById(R.id.textView1);
			
			lbl.setText(title);
			
			return v;
		}
		
		private View getLeaveTypeView(EELeaveType type)
		{
			View v = getActivity().getLayoutInflater().inflate(R.layout.ee_detail_row_twoline, null);
			
			TextView tlbl = (TextView)v.findViewById(R.id.textView1);
			TextView bal = (TextView)v.findViewById(R.id.textView2);
			
			tlbl.setText(type.getEntitlementName());
			
			// Formats the balance in hours to two decimals with the default locale, so 7.5 shows
			// as "7.50 h". Negative balances are shown in red.
			bal.setText(String.format(Locale.getDefault(), "%.2f h", type.getBalance()));
			
			if (type.getBalance() < 0)
			{
				bal.setTextColor(Color.RED);
			}
			
			return v;
		}
		
		// convertView is ignored and a new row is inflated on every call, so no styling, such as
		// the red balance colour, carries over between rows.
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			final ListItem item = (ListItem)getItem(position);
			View v = null;
			
			switch (item.itemType)
			{
				case LISTITEM_HEADER:		v = getHeaderView((String)item.value);	
										 	break;
				
				case LISTITEM_REQUEST:		v = getRequestView((EELeaveRequest)item.value);
											break;
											
				case LISTITEM_LEAVETYPE:	v = getLeaveTypeView((EELeaveType)item.value);
											break;
											
				case LISTITEM_TEXT:			v = getTextView((String)item.value);
											break;
			}
			
			return v;
		}
	};
}
