/*
 * Lets a user build and submit one new leave request. A calendar, picker dialogs and an options
 * menu all edit the single EELeaveRequest held in newRequest, and each edit calls updateDetails,
 * which rebuilds the tagged detail rows from it. OnItemSelected routes a tapped row's tag back to
 * the matching picker, and OnActionTapped submits through the leave request manager and then pops
 * the fragment. The manager and org details are set through setters before onCreate, which picks
 * the first leave type as the default. While the fragment is resumed, the process default time
 * zone is swapped for the organisation's zone and restored in onPause.
 */
package au.com.rentavex.easyemployer;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.TimePicker;

import au.com.rentavex.easyemployer.api.EELeaveRequest;
import au.com.rentavex.easyemployer.api.EELeaveRequestManager;
import au.com.rentavex.easyemployer.api.EELeaveType;
import au.com.rentavex.easyemployer.api.EEOrg;

import com.renveto.uxextensions.CalendarView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class EELeaveEditFragment extends EEDetailFragment {
	/**
	 * Each date or time edit sets this to true, and updateDetails clears it when a date is at the
	 * epoch; updateDetails reveals the action button only while it is true.
	 */
	boolean validRequest = true;
	private static final int DEFAULT_START_HOUR = 9;
	private static final int DEFAULT_START_MINUTE = 0;
	private static final int DEFAULT_END_HOUR = 17;
	private static final int DEFAULT_END_MINUTE = 0;
	
	
	private EELeaveRequestManager leaveRequestManager;
	private EELeaveRequest newRequest = null;
	/**
	 * Chooses which end of the range the next calendar tap sets. It flips on every tap and flips
	 * back after a swap, so after picking 10 then 5 the next tap replaces the later date.
	 */
	private boolean selectStartDate = true;
	private Dialog dialogView = null;
	/**
	 * Mirrors the chosen leave type's paid flag. When it is false, the payment dialog only shows a
	 * message and offers no choice.
	 */
	private boolean canChangePaymentSelection = true;
	private EditText txtMessageField = null;
	private EEOrg orgDetails = null;
	/**
	 * Index into the Yes/No list: 0 means paid and 1 means unpaid. The single-choice listener and
	 * the OK button share it because they are separate callbacks.
	 */
	int selectedPaymentOption = 0;
	/**
	 * Zone ID read from the org details in onResume; null when there are no org details.
	 */
	private String timeZone;
	/**
	 * Organisation zone resolved from timeZone. When it is null, the Calendar instances below keep
	 * the process default zone.
	 */
	private TimeZone tzOrg;
	/**
	 * Device default zone saved in onResume so onPause can put it back.
	 */
	private TimeZone tzDefault;

	// Alternately sets the start and end date, keeping start before end
	private CalendarView.DateSelectedListener dateSelectListener = new CalendarView.DateSelectedListener() {
		@Override
		public void onDateSelected(Date date) {
			if(selectStartDate)
			{
				newRequest.setDateStart(date);
				newRequest.setDefaultStart(true);
			}
			else
			{
				newRequest.setDateEnd(date);
				newRequest.setDefaultEnd(true);
			}
			validRequest = true;
			selectStartDate = !selectStartDate;
			
			// Both dates are checked for null because the swap dereferences both of them.
			if(newRequest.getDateStart() != null && newRequest.getDateEnd() != null
					&& newRequest.getDateStart().compareTo(newRequest.getDateEnd()) > 0)
			{
				// swap start and end
				Date startTime = newRequest.getDateStart();
				newRequest.setDateStart(newRequest.getDateEnd());
				newRequest.setDateEnd(startTime);
				selectStartDate = !selectStartDate;
			}
			
			// A lone start date becomes a one-day range ending on that same date.
			if(newRequest.getDateStart() != null && newRequest.getDateEnd() == null)
			{
				newRequest.setDateEnd((Date) newRequest.getDateStart().clone());
			}
			
			updateDetails();
		}

		@Override
		public void onMonthChanged(Date date) {
		}
	};

	
	public EEOrg getOrgDetails() {
		return orgDetails;
	}

	public void setOrgDetails(EEOrg orgDetails) {
		this.orgDetails = orgDetails;
	}

	public EELeaveRequestManager getLeaveRequestManager() {
		return leaveRequestManager;
	}

	public void setLeaveRequestManager(
			EELeaveRequestManager leaveRequestManager) {
		this.leaveRequestManager = leaveRequestManager;
	}

	private DateFormat dateFormat;
	private final DateFormat timeFormat;
	
	
	
	/**
	 * Shows the options menu. The position of each entry in the options array is the index handled
	 * by the switch in the listener, so reordering the array changes which action runs.
	 */
	private void tappedOptions()
	{
		// Pass in type Unpaid / Paid
		String paidText = "Change Payment Type (Paid)";
    	if (!newRequest.isPaid()) {
    		// Leave type is unpaid, text is different
    		paidText = "Change Payment Type (Unpaid)";
    	}

    	
       	final String[] options = {"Change Leave Type",
        						  paidText, 
        						  "Specify Start Time",
        						  "Specify End Time",
        						  "Add a Comment"};

    	DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
    		   @Override
    		   public void onClick(DialogInterface dialog, int selectedItem) {
    			   // The menu is held in dialogView so it can be closed before the next dialog
    			   // opens. tappedChangeType later overwrites the field with its own dialog.
    			   dialogView.dismiss();
    			   switch (selectedItem) {
    			   case 0:
    				   tappedChangeType();
    				   break;
    			   case 1:
    				   tappedPaymentType();
    				   break;
    			   case 2:
    				   tappedSetStartDate();
    				   break;
    			   case 3:
    				   tappedSetEndDate();
    				   break;
    			   case 4:
    				   tappedAddComment();
    				   break;

    			   }
    		   }
    	};
    	
        dialogView = new AlertDialog.Builder(this.getActivity())
        .setTitle("Options")
        .setItems(options, dialogListener)
        .setNegativeButton(android.R.string.cancel, null)
        .show();
        
        return;
	}

	/**
	 * The EditText is kept in a field so the OK listener can read it after the dialog closes.
	 * Cancel leaves the stored comment as it was.
	 */
	private void tappedAddComment()
	{
		String comment = null;
		if(newRequest != null)
			comment = newRequest.getComment();
		
		// Set an EditText view to get user input 
		txtMessageField = new EditText(getActivity());
		if(comment != null)
			txtMessageField.setText(comment);
		// An existing non-empty comment gives the update title; a null or empty one gives the add
		// title.
		String title = (comment != null) && (comment.length() != 0) ? getString(R.string.lbl_update_message) : getString(R.string.lbl_add_message); 
		
		AlertDialog dlg = new AlertDialog.Builder(getActivity())
		.setTitle(title)
		.setView(txtMessageField)
		.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				newRequest.setComment(txtMessageField.getText().toString());
				updateDetails();						
			}
		})
		.setNegativeButton(getString(android.R.string.cancel), null).create();
		
		dlg.show();

		return;
		
	}

	/**
	 * The chosen option is applied only when OK is pressed, so closing the dialog any other way
	 * keeps the current paid flag.
	 */
	private void tappedPaymentType()
	{

		final String[] paymentOptions = new String[]{"Yes", "No"};
		selectedPaymentOption = 0;
		
		if(newRequest.isPaid())
			selectedPaymentOption = 0;
		else
			selectedPaymentOption = 1;
			
		
		AlertDialog.Builder paidDialogBuilder = new AlertDialog.Builder(this.getActivity());
		paidDialogBuilder.setTitle(R.string.lbl_payment);
		if(canChangePaymentSelection)
		{
			paidDialogBuilder.setSingleChoiceItems(paymentOptions, selectedPaymentOption , new DialogInterface.OnClickListener() {
			@Override
	    	   public void onClick(DialogInterface dialog, int selectedItem) {
				selectedPaymentOption = selectedItem;
				}});
			
			paidDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
	    	   public void onClick(DialogInterface dialog, int selectedItem) {
			   newRequest.setPaid(selectedPaymentOption == 0);
			   
			   updateDetails();
			}});
		}
		else
		{
			paidDialogBuilder.setMessage(R.string.msg_nochange_payment);
			paidDialogBuilder.setPositiveButton(android.R.string.ok, null);
		}
		
		paidDialogBuilder.create().show();
	}
	
	/**
	 * Opens a time picker at the current end hour and minute, read in the org zone. The listener
	 * keeps the end's day, replaces its hour and minute, and clears the default-end flag so
	 * updateDetails shows the real time.
	 */
	private void tappedSetEndTime()
	{
		final TimePickerDialog.OnTimeSetListener timePickerListener 
	 	   = new TimePickerDialog.OnTimeSetListener() 
	 	 {
	 	   @Override
	 	   public void onTimeSet(TimePicker view, int hour, int minute) {
	 		  Calendar cal = Calendar.getInstance();
	 		  if(tzOrg != null)
	 			 cal.setTimeZone(tzOrg);
				cal.setTime(newRequest.getDateEnd());
				cal.set(Calendar.HOUR_OF_DAY, hour);
				cal.set(Calendar.MINUTE, minute);
	 		   newRequest.setDateEnd(cal.getTime());
		   		newRequest.setDefaultEnd(false);
		   		
		   		Date startTime = newRequest.getDateStart();
		   		Date endTime = newRequest.getDateEnd();
		   		
		   		// An end earlier than the start pulls the start back to it: with a start of 14:00
		   		// and a new end of 10:00 on the same day, both become 10:00.
		   		if(endTime.compareTo(startTime) < 0)
		   		{
		   			newRequest.setDateStart(endTime);
		   		}	   		
		   		validRequest = true;
	 		  updateDetails();
	 		  
	 	   }
	  };
	  
	  Calendar cal = Calendar.getInstance();
	  if(tzOrg != null)
		  cal.setTimeZone(tzOrg);
	  cal.setTime(newRequest.getDateEnd());

	  
	  TimePickerDialog timePickerDialog = new TimePickerDialog(this.getActivity(), timePickerListener,cal.get(Calendar.HOUR_OF_DAY),
	  cal.get(Calendar.MINUTE), false);
	  timePickerDialog.setTitle(R.string.lbl_end_date);
	  timePickerDialog.show();      	
	}
	
	/**
	 * Opens a date picker on the end's day. The chosen day is stored with the end at 23:59:00, and
	 * both flags are set back to default so same-day rows show the business labels.
	 */
	private void tappedSetEndDate()
	{
		final DatePickerDialog.OnDateSetListener dateListener = 
				new DatePickerDialog.OnDateSetListener() 
		{
	 	   @Override
	 	   public void onDateSet(DatePicker view, int yr, int monthOfYear,
	 	         int dayOfMonth) {
	 		  Calendar cal = Calendar.getInstance();
	 		  if(tzOrg != null)
	 			 cal.setTimeZone(tzOrg);


	 		   cal.set(Calendar.YEAR, yr);
	 		   cal.set(Calendar.MONTH, monthOfYear);
	 		   cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
	 		   cal.set(Calendar.HOUR_OF_DAY, 23);
	 		   cal.set(Calendar.MINUTE, 59);
	 		   cal.set(Calendar.SECOND, 0);
	 		   newRequest.setDateEnd(cal.getTime());
	 		   newRequest.setDefaultEnd(true);
		   		newRequest.setDefaultStart(true);
		   		
		   		Date startTime = newRequest.getDateStart();
		   		Date endTime = newRequest.getDateEnd();
		   		
		   		// If the new end day falls before the start, the start is moved to that end
		   		// instant so the range never runs backwards.
		   		if(endTime.compareTo(startTime) < 0)
		   		{
		   			newRequest.setDateStart(endTime);
		   		}
		   		validRequest = true;
	 		  
	 		  updateDetails();
	 		  
	 	   }
	  };
	  
	  Calendar cal = Calendar.getInstance();
	  if(tzOrg != null)
		  cal.setTimeZone(tzOrg);
	  cal.setTime(newRequest.getDateEnd());
	  


	  DatePickerDialog datePickerDialog = new DatePickerDialog(this.getActivity(), dateListener,cal.get(Calendar.YEAR),
	  cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
	  datePickerDialog.setTitle(R.string.lbl_end_date);
	  datePickerDialog.show();      	
	}

	/**
	 * Same as the end-time picker but applied to the start. When the new start passes the end, the
	 * end is moved forward to match it.
	 */
	private void tappedSetStartTime()
	{
		final TimePickerDialog.OnTimeSetListener timePickerListener 
	 	   = new TimePickerDialog.OnTimeSetListener() 
	 	 {
	 	   @Override
	 	   public void onTimeSet(TimePicker view, int hour, int minute) {
	 		  Calendar cal = Calendar.getInstance();
	 		  if(tzOrg != null)
	 			 cal.setTimeZone(tzOrg);


				cal.setTime(newRequest.getDateStart());
				cal.set(Calendar.HOUR_OF_DAY, hour);
				cal.set(Calendar.MINUTE, minute);
	 		   

	 		   newRequest.setDateStart(cal.getTime());
	 		   newRequest.setDefaultStart(false);
		   		
		   		Date startTime = newRequest.getDateStart();
		   		Date endTime = newRequest.getDateEnd();
		   		
		   		if(endTime.compareTo(startTime) < 0)
		   		{
		   			// move the end time
		   			newRequest.setDateEnd(startTime);
		   		}
	 		   
		   		validRequest = true;
	 		  updateDetails();
	 		  
	 	   }
	  };
	  
	  Calendar cal = Calendar.getInstance();
	  if(tzOrg != null)
		  cal.setTimeZone(tzOrg);
	  cal.setTime(newRequest.getDateStart());
	  

	  TimePickerDialog timePickerDialog = new TimePickerDialog(this.getActivity(), timePickerListener,cal.get(Calendar.HOUR_OF_DAY),
	  cal.get(Calendar.MINUTE), false);
	  timePickerDialog.setTitle(R.string.lbl_start_date);
	  timePickerDialog.show();      	
	}


	
	/**
	 * The chosen start day is stored at 00:00:00 in the org zone, and both default flags are
	 * reset. An end earlier than the new start is moved up to it.
	 */
	private void tappedSetStartDate()
	{
		final DatePickerDialog.OnDateSetListener dateListener = 
				new DatePickerDialog.OnDateSetListener() 
		{
	 	   @Override
	 	   public void onDateSet(DatePicker view, int yr, int monthOfYear,
	 	         int dayOfMonth) {
	 		  Calendar cal = Calendar.getInstance();
	 		  if(tzOrg != null)
	 			 cal.setTimeZone(tzOrg);


	 		   cal.set(Calendar.YEAR, yr);
	 		   cal.set(Calendar.MONTH, monthOfYear);
	 		   cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
	 		   cal.set(Calendar.HOUR_OF_DAY, 0);
	 		   cal.set(Calendar.MINUTE, 0);
	 		   cal.set(Calendar.SECOND, 0);

	 		   newRequest.setDateStart(cal.getTime());
	 		   newRequest.setDefaultEnd(true);
	 		   newRequest.setDefaultStart(true);
	 		   
	   		Date startTime = newRequest.getDateStart();
	   		Date endTime = newRequest.getDateEnd();
	   		
	   		if(endTime.compareTo(startTime) < 0)
	   		{
	   			newRequest.setDateEnd(startTime);
	   		}	   		 		   
		   		validRequest = true;

	 		  updateDetails();
	 		  
	 	   }
	  };
	  
	  Calendar cal = Calendar.getInstance();
	  if(tzOrg != null)
		  cal.setTimeZone(tzOrg);
	  cal.setTime(newRequest.getDateStart());
	  


	  DatePickerDialog datePickerDialog = new DatePickerDialog(this.getActivity(), dateListener,cal.get(Calendar.YEAR),
	  cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
	  datePickerDialog.setTitle(R.string.lbl_start_date);
	  datePickerDialog.show();      	
	}
	
	/**
	 * The request is handed to the manager first. The non-cancelable progress dialog is then
	 * closed by a 500 ms timer, not by any callback from the manager, after which the fragment is
	 * popped.
	 */
	private void tappedSubmit()
	{
		leaveRequestManager.submitLeaveRequest(newRequest);
		
		final ProgressDialog progressDialog = new ProgressDialog(this.getActivity());
		progressDialog.setTitle("Sending Leave Request");
		progressDialog.setMessage("Submitting request to server");
		progressDialog.setCancelable(false);
		
		progressDialog.show();

		Handler handler = new Handler();
	   handler.postDelayed(new Runnable(){
		   public void run() {
			   progressDialog.dismiss();
			   
			   getFragmentManager().popBackStack();
		   }
	   }, 500);
	}

	private void tappedCancel()
	{
		getFragmentManager().popBackStack();
	}



	/**
	 * Lists the leave types sorted by name, each with its balance, in a dialog. Each row map keeps
	 * the type object under "dataItem" so the click listener can recover it; only "text" and
	 * "value" are bound to views.
	 */
	private void tappedChangeType() {
		
		ArrayList<EELeaveType> leaveTypesList = 
				getLeaveRequestManager().getLeaveTypes();

		ArrayList<HashMap<String, Object>> rows =  new ArrayList<HashMap<String, Object>>();

		// Sorts the list returned by getLeaveTypes in place before the rows are built.
		Collections.sort(leaveTypesList, new Comparator<EELeaveType>() {

			@Override
			public int compare(EELeaveType lhs, EELeaveType rhs) {
				return lhs.getName().compareTo(rhs.getName());
			}
		});
		for (int i=0; i < leaveTypesList.size(); i++) {
    		HashMap<String, Object> m = new HashMap<String, Object>();
    		EELeaveType item = leaveTypesList.get(i);
    		
      		m.put("dataItem", item);

    		m.put("text", item.getName());
    		
    		String amountFormatted;

    		// A balance of 7.5 becomes "7.50 h" in the device locale. Types that do not show a
    		// balance get "N/A", which is drawn in grey.
    		if(item.showBalance())
    			amountFormatted = String.format(Locale.getDefault(), "%.2f h", item.getBalance());
    		else
    			amountFormatted = "N/A";

    		m.put("value", amountFormatted);
    		
    		rows.add(m);
    	}
		
		SimpleAdapter tabAdapt = new SimpleAdapter(getActivity(), rows,
                R.layout.leave_type_row,
                new String[] {"text", "value"}, 
                new int[] {R.id.textView1, R.id.textView2} )
                	{

						@Override
						public View getView(int position, View convertView,
								ViewGroup parent) {
							View view = super.getView(position, convertView, parent);

							@SuppressWarnings("unchecked")
							HashMap<String, Object> item = (HashMap<String, Object>)getItem(position);
							
				            TextView textView = (TextView)view.findViewById(R.id.textView2);
				            
				            // Negative balances are shown in red
				            String formattedText = (String) item.get("value");
				            
				            // Colour is chosen from the formatted text, so "-3.25 h" is red while
				            // "N/A" and positive values stay grey.
				            if(formattedText.startsWith("-"))
				            {
				               textView.setTextColor(Color.RED);
				            }
				            else
				            {
				               textView.setTextColor(Color.GRAY);
				            }

				            return view;
						}
                		
                	};
		
		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				  @SuppressWarnings("unchecked")
				HashMap<String, Object> o = (HashMap<String, Object>) parent.getItemAtPosition(position);
				  
				  getLeaveRequestManager().getLeaveTypes();
				  EELeaveType leaveType = (EELeaveType)o.get("dataItem");
				  newRequest.setLeaveTypeId(leaveType.getLeaveTypeId());
				  newRequest.setPaid(leaveType.isPaid());
				  // An unpaid type locks the payment choice at unpaid; a paid type lets the user
				  // switch it.
				  canChangePaymentSelection = leaveType.isPaid();
				  
				  // The field holds the type dialog assigned below, because a click can only
				  // arrive after that dialog is shown.
				  if(dialogView != null)
					  dialogView.dismiss();
				  
				  updateDetails();					
			}
		};

		ListView listView = new ListView(this.getActivity());

		listView.setAdapter(tabAdapt);
		listView.setOnItemClickListener(itemClickListener);
				
		AlertDialog.Builder typeDialogBuilder = new AlertDialog.Builder(this.getActivity());
		typeDialogBuilder.setTitle(R.string.lbl_select_leave_type);
		typeDialogBuilder.setPositiveButton(android.R.string.cancel, null);
		typeDialogBuilder.setView(listView);
		
		dialogView = typeDialogBuilder.create();
		dialogView.show();							
	}
	
	
	/**
	 * Routes a tapped detail row to its editor. Tags must match the third argument passed to
	 * addLine and addNote in updateDetails, and unknown or missing tags do nothing.
	 */
	@Override
	public void OnItemSelected(HashMap<String, String> m) {
		
		String tag = m.get("tag");
		
		if(tag == null)
			return;
		if(tag.equals("leaveType"))
		{
		   tappedChangeType();
		}
		
		if(tag.equals("paid"))
		{
			tappedPaymentType();
		}
		
		if(tag.equals("dateStart"))
		{
			tappedSetStartDate();
		}
	
		if(tag.equals("timeStart"))
		{
			tappedSetStartTime();
		}
		if(tag.equals("dateEnd"))
		{
			tappedSetEndDate();
		}
		
		if(tag.equals("timeEnd"))
		{
			tappedSetEndTime();
		}
		
		if(tag.equals("comments"))
		{
			tappedAddComment();
		}
		
		return;		
	}
	
	/**
	 * Rebuilds every detail row from newRequest and commits them to this fragment. It returns
	 * without drawing when there is no manager or when the request's type ID matches no known
	 * leave type.
	 */
	private void updateDetails()
	{
		EELeaveRequest req = newRequest;
		Date startDate = req.getDateStart();
		Date endDate = req.getDateEnd();
		
		DetailBuilder dBuilder = new DetailBuilder();
		
		Calendar calStart = Calendar.getInstance();
		if(tzOrg != null)
			calStart.setTimeZone(tzOrg);

		
		EELeaveType leaveType = null;

		
		if(req==null)
		{
			return;
		}
		
		// Ensure we have a leave Request Manager 
		if(leaveRequestManager == null)
		{
			return;
		}
		
		
		// Find the currently selected leave type
		ArrayList<EELeaveType> leaveTypes = getLeaveRequestManager().getLeaveTypes();
		for(EELeaveType type : leaveTypes)
		{
			// If several types share the ID, the last match in the list is used.
			if(type.getLeaveTypeId() == req.getLeaveTypeId())
			{
				leaveType = type;
			}
		}
		
		
		// A date whose time is exactly 0, the epoch, marks the request invalid; the current time
		// is then displayed in its place so the rows still render.
		if(startDate.getTime() == 0)
		{
			validRequest = false;
			startDate = new Date();
		}
		if(endDate.getTime() == 0)
		{
			validRequest = false;
			endDate = new Date();
		}
		
		if(leaveType == null)
			return;
		
		// The day fields are read in the org zone, so a 09:00 to 17:00 range on one local day
		// counts as the same date and gets time rows. A range that spans two days shows dates
		// only.
		calStart.setTime(req.getDateStart());
		
		int startDateYear = calStart.get(Calendar.YEAR);
		int startDateMonth = calStart.get(Calendar.MONTH);
		int startDateDay = calStart.get(Calendar.DAY_OF_MONTH);
			 
		   
		calStart.setTime(req.getDateEnd());
		
		int endDateYear = calStart.get(Calendar.YEAR);
		int endDateMonth = calStart.get(Calendar.MONTH);
		int endDateDay = calStart.get(Calendar.DAY_OF_MONTH);		
		
		boolean sameDate = false;
		
		if(	startDateYear == endDateYear && 	
			startDateMonth == endDateMonth && 
			startDateDay == endDateDay)
		{
			sameDate = true;
		}
		
		
		dBuilder.addHeader("Leave Details", null);
		
		dBuilder.addLine("Leave Type", leaveType.getName(), "leaveType");
		
		String startLine = dateFormat.format(startDate);
		
		dBuilder.addLine("Start Date", startLine, "dateStart");
		if(sameDate)
		{
			// While the start is still the default, the date_sob label is shown instead of a clock
			// time.
			String t = newRequest.isDefaultStart() ? getString(R.string.date_sob) : timeFormat.format(startDate);
			dBuilder.addLine("Starting at Time", t, "timeStart");
		}
		
		
		// Times are only shown when start and end fall on the same day
	    String endLine = dateFormat.format(endDate);
		String shortSummary = startLine + " - " + endLine;
		
		dBuilder.addLine("End Date", endLine, "dateEnd");
		
		if(sameDate)
		{
			String t = newRequest.isDefaultEnd() ? getString(R.string.date_cob) : timeFormat.format(endDate);
			dBuilder.addLine("Ending at Time", t, "timeEnd");
		}

		// The "start - end" summary built from the short date strings is stored on the request.
		req.setDateString(shortSummary);
	
		String paymentString = (String) getResources().getText(this.newRequest.isPaid() ? R.string.lbl_yes : R.string.lbl_no);

		
		dBuilder.addLine("Paid", paymentString, "paid");
		
		dBuilder.addHeader("Comments", null);

		dBuilder.addNote("Comment", req.getComment(), "comments");
		
		dBuilder.commit(this);
		
		// If Valid, Show the Submit Button 
		if (validRequest) {
			// The action button appears after a 500 ms delay. It is not hidden here when the
			// request is invalid.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					getActionButton().show();
				}
			}, 500);
		}

	}

	@Override
	public void OnActionTapped() {
		super.OnActionTapped();
		tappedSubmit();	
	}

	/**
	 * Both the start and the end begin at the current instant with their default flags set, so the
	 * first render is a single same-day request. The date and time formats use the short style.
	 */
	public EELeaveEditFragment()
	{
		newRequest = new EELeaveRequest();
			 dateFormat = 
					         DateFormat.getDateInstance(DateFormat.SHORT);
			 timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
			 if(tzOrg != null)
			 {
				 dateFormat.setTimeZone(tzOrg);
				 timeFormat.setTimeZone(tzOrg);
			 }

		    Calendar dStart = Calendar.getInstance();
		    if(tzOrg != null)
			  dStart.setTimeZone(tzOrg);

		    Date currentTime = new Date();
		    
		    dStart.setTime(currentTime);
		    newRequest.setDefaultStart(true);
		    newRequest.setDefaultEnd(true);
		    newRequest.setDateStart(dStart.getTime());

		    newRequest.setDateEnd(dStart.getTime());
		 
	}

	   /**
	    * Defaults the request to the first leave type when the manager has any types. The second
	    * block repeats that choice and also syncs canChangePaymentSelection with the type's paid
	    * flag. The rows are drawn before super.onCreate runs.
	    */
	   @Override
	    public void onCreate (Bundle savedInstanceState)
	    {
	 	   ArrayList<EELeaveType> leaveTypes = leaveRequestManager != null ? leaveRequestManager.getLeaveTypes() : null;
	 	   
	 	   if(leaveTypes != null && leaveTypes.size() > 0) {
	 		   newRequest.setLeaveTypeId(leaveTypes.get(0).getLeaveTypeId());
	 		   newRequest.setPaid(leaveTypes.get(0).isPaid());
	 	   }
	 		   
	 		  if(leaveRequestManager != null && leaveRequestManager.getLeaveTypes() != null && leaveRequestManager.getLeaveTypes().size() > 0)
	 		  {
	 
	 		   
	 		   newRequest.setLeaveTypeId(leaveRequestManager.getLeaveTypes().get(0).getLeaveTypeId());
	 		   newRequest.setPaid(leaveRequestManager.getLeaveTypes().get(0).isPaid());
	 		   canChangePaymentSelection = newRequest.isPaid();

	 	   }
	 	   			
	 	   
	 	   updateDetails();
	 	   
	 	   super.onCreate(savedInstanceState);
	    }

	   /**
	    * Re-resolves the org zone on every resume. An ID that TimeZone.getTimeZone does not
	    * recognise resolves to GMT rather than null.
	    */
	   @Override
	 	public void onResume() {
	 		// Store current system timezone
	 		this.timeZone = null;
	 		tzOrg = null;
	 		
	 		tzDefault = TimeZone.getDefault();
	 		
	 		if(orgDetails != null)
	 		{
	 			timeZone = orgDetails.getTimeZone();
	 		}
	 		
	 		if(timeZone != null)
	 			this.tzOrg = TimeZone.getTimeZone(timeZone);
	 			
	 		// Set default timezone to the organisation's, and show the dates in it
	 		if(tzOrg != null)
	 		{
	 			// This changes the default zone for the whole process, not just this fragment, so
	 			// every Calendar.getInstance and new formatter in the app uses the org zone until
	 			// onPause.
	 			TimeZone.setDefault(tzOrg);	
	 			dateFormat.setTimeZone(tzOrg);
	 			timeFormat.setTimeZone(tzOrg);
	 			updateDetails();
	 		}
	 		
	 		super.onResume();
	 	}

	   @Override
	 	public void onPause() {
	 		// Restore the device zone that onResume replaced with the organisation's
	 		if(tzDefault != null)
	 			TimeZone.setDefault(tzDefault);

	 		super.onPause();
	 	}
}
