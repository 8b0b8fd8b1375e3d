/*
 * Shows an employee's time-clock screen. It covers whether they are clocked on, the shift and
 * break details, a countdown or overdue timer, and a list of breaks they can start, are taking or
 * have taken. A handler started in onResume runs once a minute, and the module's recordsUpdated
 * callback also fires; both go through timerRefresh, which rebuilds the break list (updateBreaks)
 * and then the labels (updateLabels). Taps on the main button, break buttons and message button
 * send requests to the shared EETimeClock and disable controls for a few seconds. setAppState and
 * setTimeClock must be called before onCreate, which registers with the time clock and reads its
 * time zone.
 */
package au.com.rentavex.easyemployer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import au.com.rentavex.easyemployer.api.EEActualShift;
import au.com.rentavex.easyemployer.api.EEActualShiftBreak;
import au.com.rentavex.easyemployer.api.EEAppState;
import au.com.rentavex.easyemployer.api.EEGroup;
import au.com.rentavex.easyemployer.api.EEModuleManager;
import au.com.rentavex.easyemployer.api.EEOrg;
import au.com.rentavex.easyemployer.api.EEPositionTypeBreak;
import au.com.rentavex.easyemployer.api.EERosterItem;
import au.com.rentavex.easyemployer.api.EETimeClock;
import au.com.rentavex.easyemployer.api.EEUser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class EETimeClockFragment extends Fragment implements EEModuleManager.ModuleListener {

	private EEAppState appState = null;
	private EETimeClock timeClock = null; 


	protected Button timeClockButton;
	protected TextView lblGroupName;
	protected TextView lblShiftInfo;
	protected TextView lblBreakInfo;
	protected TextView lblTimer;
	protected TextView lblTimerLabel;
	protected TextView lblMessage;
	protected Button btnAddMessage;
	protected	TextView lblAltMessage;
	private EditText txtMessageField;
	private boolean isOnBreak;
	private SimpleDateFormat dateFormatter;
	/**
	 * Seconds left before the clock on/off button may be re-enabled after a tap. tappedTimerButton
	 * sets it and its handler counts it down. While it is above zero, updateBreaks leaves the
	 * button disabled and updateLabels appends the count to the button text.
	 */
	private int timerButtonSecondsDisabled = 0;
	/**
	 * True for five seconds after a break button is tapped. updateBreaks returns early while it is
	 * set, so the list is not redrawn under the pending request.
	 */
	private boolean breakUpdatesDisabled = false;
	/**
	 * Shifts starting soon, replaced on each updateLabels call. tappedTimerButton reads it, so a
	 * tap relies on updateLabels having run at least once.
	 */
	private ArrayList<EERosterItem> upcomingShifts = null;
	/**
	 * When true, onResume sets the activity title to the time-clock title.
	 */
	private boolean isMainView = true;


	public boolean isMainView() {
		return isMainView;
	}

	public void setMainView(boolean isMainView) {
		this.isMainView = isMainView;
	}
	
	public EEAppState getAppState() {
		return appState;
	}

	public void setAppState(EEAppState appState) {
		this.appState = appState;
	}

	public EETimeClock getTimeClock() {
		return timeClock;
	}

	public void setTimeClock(EETimeClock timeClock) {
		this.timeClock = timeClock;
	}

	/**
	 * Cleared in onPause so the per-minute refresh chain started in onResume stops at its next
	 * tick.
	 */
	private boolean timerIsValid;
	private Handler timerHandler;
	private String timerButtonText;

	protected ListView tableView;
	/**
	 * Parallel lists built by updateBreaks. sectionRows, sectionTitles and sectionTypes share the
	 * section number. sectionIndex maps each list position to a (section, row) pair, with row -1
	 * for a section header.
	 */
	private ArrayList<ArrayList<?>> sectionRows;
	private ArrayList<Pair<Integer, Integer>>sectionIndex;
	private ArrayList<String>sectionTitles;
	private ArrayList<Integer> sectionTypes;

	/**
	 * Section types stored in sectionTypes; tableAdapter picks the row layout and the text from
	 * them.
	 */
	private static final int BREAK_IN_PROGRESS = 1;
	private static final int BREAK_AVAILABLE = 2;
	private static final int BREAK_COMPLETE = 3;
	public static final int SIMPLE_LIST_ITEM_2 = android.R.layout.simple_list_item_2;
	
	
	/**
	 * Asks the roster for the shift current at the time clock's adjusted time; this may be null
	 * when nothing is rostered now.
	 */
	private EERosterItem getCurrentRosteredShift() {
		return getAppState().getUserRoster().currentShift(timeClock.getLocalAdjustedTime());
	}
	
	/**
	 * Does nothing while paused. The break list is rebuilt before the labels, and updateLabels
	 * also refreshes upcomingShifts.
	 */
	private void timerRefresh() {
		if (timerIsValid) {
			updateBreaks();
			updateLabels();
		}
		return;
	}

	protected void updateBreaks() {
		//Update the details about the break that we can take

		ArrayList<EEActualShiftBreak> previousBreaks = new ArrayList<EEActualShiftBreak>();
		
		ArrayList<String> sectionTitles = new ArrayList<String> ();
		ArrayList<Integer> sectionTypes = new ArrayList<Integer> ();	
		ArrayList <ArrayList<?>> sectionRows = new ArrayList <ArrayList<?>> ();
		ArrayList<EEPositionTypeBreak> availableBreaks;
		
		// Offline, combined breaks are left out of the available list below.
		boolean onlineMode = appState.getRequestQueue().isOnline();

		if (getActivity() == null) {
			return;				//Not connected to the screen
		}
		
		if (breakUpdatesDisabled) {
			//A break button was just tapped, so don't interfere with the pending request
			return;
		}
		
		String[] sectionHeaders = {getString(R.string.lbl_current_break), 
				getString(R.string.lbl_available_breaks), 
				getString(R.string.lbl_breaks_taken)};



		// A clock-off time of 0 means the shift is still open; any other value drops it.
		// updateLabels and tappedTimerButton apply the same test.
		EEActualShift clockedShift = timeClock.getCurrentShift();
		if (clockedShift != null) {
			if (clockedShift.getClockOffDate().getTime() != 0) {
				clockedShift = null;									//Shift has ended
			}
		}

		EEActualShiftBreak currentBreak = null;
		if (clockedShift != null) {
			// Breaks with an end time above zero go to the taken list. One with end 0 is the break
			// running now; if several have end 0, the last one wins.
			for (EEActualShiftBreak shiftBreak: clockedShift.getBreaksTaken()) {
				Date breakEnded = shiftBreak.getDateEnd();

				if (breakEnded.getTime() > 0) {
				previousBreaks.add(shiftBreak);
				} else {
					currentBreak = shiftBreak;
				}
			}
		}

		isOnBreak = false;
		if (currentBreak != null) {
			isOnBreak = true;
		}

		if (isOnBreak) {
			//On a break.  Disable the shift button until the break has ended
			timeClockButton.setEnabled(false);
			timeClockButton.setFocusable(false);
		} else if (timerButtonSecondsDisabled <= 0) {
			//Reenable button as we aren't on break
			timeClockButton.setEnabled(true);
			timeClockButton.setFocusable(true);
		}

		//Render sections
		sectionIndex = new ArrayList<Pair<Integer, Integer>>();

		// Each shown section adds a header pair (section, -1) and then one pair per row.
		// thisSection only counts sections actually added, so section numbers stay dense.
		int thisSection = 0;
		if (currentBreak != null) {
			//Display the current break
			ArrayList<EEActualShiftBreak> currentBreaksArray = new ArrayList<EEActualShiftBreak> ();
			// A running break gets a header and exactly one row.
			sectionIndex.add(new Pair<Integer, Integer>(thisSection, -1));
			sectionIndex.add(new Pair<Integer, Integer>(thisSection, 0));
			currentBreaksArray.add(currentBreak);
			sectionTitles.add(sectionHeaders[0]);
			sectionTypes.add(BREAK_IN_PROGRESS);
			sectionRows.add(currentBreaksArray);
			thisSection++;
		}

		//Available breaks
		availableBreaks = new ArrayList<EEPositionTypeBreak> ();
		if (clockedShift != null) {
			for (EEPositionTypeBreak def: clockedShift.getAvailableBreaks()) {
				if (onlineMode || !def.isCombined()) {
					availableBreaks.add(def);
				}
			}
		}
		if (availableBreaks.size() > 0) {
			sectionTitles.add(sectionHeaders[1]);
			sectionTypes.add(BREAK_AVAILABLE);
			sectionRows.add(clockedShift.getAvailableBreaks());
			sectionIndex.add(new Pair<Integer, Integer>(thisSection, -1));
			// Row pairs use positions in the full getAvailableBreaks list, which is the list
			// stored in sectionRows. Skipping combined breaks offline therefore leaves gaps
			// instead of shifting rows: with A, combined B and C while offline, the pairs are
			// (s,-1),(s,0),(s,2).
			for (int i = 0; i < clockedShift.getAvailableBreaks().size(); i++) {
				//Combined breaks are only listed while online
				if (onlineMode || !clockedShift.getAvailableBreaks().get(i).isCombined()) {
					sectionIndex.add(new Pair<Integer, Integer>(thisSection, i));
				}
			}
			thisSection++;
		}

		if (previousBreaks.size() > 0) {
			sectionTitles.add(sectionHeaders[2]);
			sectionTypes.add(BREAK_COMPLETE);
			sectionRows.add(previousBreaks);
			sectionIndex.add(new Pair<Integer, Integer>(thisSection, -1));
			for (int i = 0; i < previousBreaks.size(); i++) {
				sectionIndex.add(new Pair<Integer, Integer>(thisSection, i));
			}
			thisSection++;
		}

		// The fields are replaced only after all three lists are complete, then the adapter is
		// told to redraw from them.
		this.sectionTitles = sectionTitles;
		this.sectionRows = sectionRows;
		this.sectionTypes = sectionTypes;
		tableAdapter.notifyDataSetChanged();
	}


	/**
	 * Prefills a dialog's text field with the open shift's message and, on OK, sends the edited
	 * text through the time clock. The title reads add when the message is null or empty and
	 * update otherwise.
	 */
	protected void tappedMessageButton(Button button) {
		String currentMessage = null;

		EEActualShift currentShift = timeClock.getCurrentShift();

		if (currentShift != null) {
			currentMessage = currentShift.getMessage();
		}

		// Kept in a field so the OK listener can read its text when the dialog closes.
		txtMessageField = new EditText(getActivity());
		if (currentMessage != null) {
			txtMessageField.setText(currentMessage);
		}
		new AlertDialog.Builder(getActivity())
		.setTitle(currentMessage == null || currentMessage.length() == 0 ? R.string.lbl_add_message: R.string.lbl_update_message)
		.setView(txtMessageField)
		.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				//Tapped OK
				timeClock.sendMessage(txtMessageField.getText().toString());
			}
		})
		.setNegativeButton(getString(android.R.string.cancel), null)
		.create().show();


	}


	/**
	 * With secondsDisabled at zero or below, the button is enabled with the plain text. Otherwise
	 * it is disabled and shows the text plus the count held in timerButtonSecondsDisabled; text
	 * "X" with 3 seconds left shows "X (3)".
	 */
	protected void updateTimeclockButton(String buttonText, int secondsDisabled) {
		String finalMessage = buttonText;
		if (secondsDisabled <= 0) {
			timeClockButton.setEnabled(true);
			timeClockButton.setFocusable(true);
			timeClockButton.setText(finalMessage);

		} else {
			timeClockButton.setEnabled(false);
			timeClockButton.setFocusable(false);
			finalMessage = String.format("%s (%d)", finalMessage, timerButtonSecondsDisabled);
			timeClockButton.setText(finalMessage);
		}
	}
	
	/**
	 * When no shift is open, decides how to clock on. More than one shift starting soon opens the
	 * shift picker. A single current rostered shift is marked consumed and clocked onto directly.
	 * Otherwise the role picker lists the user's groups. When a shift is open, it clocks off.
	 */
	public void tappedTimerButton(android.view.View sender) {
		//Toggle on or off
		EEActualShift clockedShift = timeClock.getCurrentShift();
		EERosterItem rosteredShift = getCurrentRosteredShift();
		EEUser user = appState.getAuthenticator().getAuthenticatedUser();
		ArrayList<EEGroup> groups = user.getGroups();
		
		ArrayList<EERosterItem> priorityShifts = upcomingShifts;
		
		if (clockedShift != null) {
			if (clockedShift.getClockOffDate().getTime() != 0) {
				clockedShift = null;									//Shift has ended
			}
		}

		//Disable the button for now to stop the user tapping multiple times while we wait for a response from the server
		timeClockButton.setEnabled(false);
		timeClockButton.setFocusable(false);
		// The handler below decrements before showing the count. Its first run shows 5 at once,
		// then the count drops once a second down to 0, when updateTimeclockButton enables the
		// button again: about five seconds of lockout.
		this.timerButtonSecondsDisabled = 6;
		// Remembers the title so each tick can rebuild "title (n)" without stacking counts.
		this.timerButtonText = timeClockButton.getText().toString();
		final EETimeClockFragment blockSelf = this;
		Handler timerHandler = new Handler();
		timerHandler.post(new Runnable() {
			@Override
			public void run() {
				//Count down once a second, showing the remaining seconds on the button
				if (EETimeClockFragment.this.isAdded()) {
					String buttonTitle = blockSelf.timerButtonText;
					// Uses contains rather than equals because the displayed text may already
					// carry a " (n)" suffix. If updateLabels has changed the title meanwhile, the
					// current text is used instead.
					boolean titleUnchanged = buttonTitle != null && blockSelf.timeClockButton.getText().toString().contains(buttonTitle);
					if (!titleUnchanged) {
						//The button title has been changed since, so use the new title
						buttonTitle = blockSelf.timeClockButton.getText().toString();
					}
					blockSelf.timerButtonSecondsDisabled--;
					blockSelf.updateTimeclockButton(buttonTitle, blockSelf.timerButtonSecondsDisabled);
					if (blockSelf.timerButtonSecondsDisabled > 0) {
						Handler timerHandler = new Handler();
						timerHandler.postDelayed(this, 1000);		//One second later
					}
				} else {
					// The chain ends here, so the count must not keep the button blocked.
					blockSelf.timerButtonSecondsDisabled = 0;
				}
			}
		});


		if (clockedShift == null) {

			// Reads upcomingShifts as last set by updateLabels.
			if (priorityShifts.size() > 1) {
				showShiftPicker(priorityShifts);
			} else if (rosteredShift != null) {
				rosteredShift.setShiftConsumed(true);
				timeClock.clockOn(rosteredShift.getGroupId());
			} else {
				//No shift we can clock onto to tell the user which role to clock on with
				showRolePicker(groups);
			}
		} else {
			timeClock.clockOff();
		}
	}
	
	
	/**
	 * Shifts shown by the shift picker. showShiftPicker sets it before the dialog uses
	 * rosterAdapter, and shiftClickListener reads it again so a tapped position indexes the same
	 * list.
	 */
	public ArrayList<EERosterItem> rosterShifts = null;

	/**
	 * Each row shows the user's group name for the shift, or the roster's role name when no group
	 * matches. Below it go "start - end" times in the organisation's time zone, with the
	 * to-be-announced label in place of a hidden end time.
	 */
	private BaseAdapter rosterAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return rosterShifts.size();
		}

		@Override
		public Object getItem(int position) {
			return rosterShifts.get(position);
		}

		@Override
		public View getView(int position, View rowView, ViewGroup parent) {
			EERosterItem rosteredShift = (EERosterItem)getItem(position);
			Calendar calendar = Calendar.getInstance();
			EEUser user = appState.getAuthenticator().getAuthenticatedUser();
			EEGroup foundGroup = null;

			if (rowView == null) {
				Activity activity = getActivity();
				LayoutInflater inflater = null;
				if (activity != null) {
					inflater = activity.getLayoutInflater();
				}
				if (inflater != null) {
					rowView = inflater.inflate(android.R.layout.simple_list_item_2, null);
				}
			}
			// Ends up null only when no activity is attached to inflate the row.
			if (rowView == null) {
				Log.e("EETimeClockFragment", "Could not create roster item view");
				return null;
			}

			//Show the times in the organisation's time zone
			String timeZoneName = null;
			// Takes the time zone of the organisation whose id equals the user's current org id.
			// Without a match, the calendar keeps the device's default zone.
			for (EEOrg org: user.getOrganisations()) {
				if (org.getOrgId() == user.getOrgId()) {
					timeZoneName = org.getTimeZone();
				}
			}
			if (timeZoneName != null) {
				calendar.setTimeZone(TimeZone.getTimeZone(timeZoneName));
			}

			TextView lblTitle = (TextView)rowView.findViewById(android.R.id.text1);
			TextView lblDetail = (TextView)rowView.findViewById(android.R.id.text2);
			lblTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);

			for (EEGroup group: appState.getAuthenticator().getAuthenticatedUser().getGroups()) {
				if (group.getGroupId() == rosteredShift.getGroupId()) {
					foundGroup = group;
				}
			}
			String title = foundGroup != null ? foundGroup.getGroupName() : rosteredShift.getRoleName();

			calendar.setTime(rosteredShift.getStartDate());
			// %tl, %tM and %tp give the hour without a leading zero, two-digit minutes and a
			// lowercase am/pm marker, e.g. "9:05 am".
			String startTime = String.format("%1$tl:%1$tM %1$tp", calendar);
			calendar.setTime(rosteredShift.getEndDate());
			String detail = startTime + " - " + (rosteredShift.isHideEndTime() ? getString(R.string.lbl_tba)
					: String.format("%1$tl:%1$tM %1$tp", calendar));

			lblTitle.setText(title);
			lblDetail.setText(detail);
			// Identity comparison, so only the very object the roster returns as current is
			// highlighted.
			if (getCurrentRosteredShift() == rosteredShift) {
				//Highlight the shift that would be clocked onto by default
				rowView.setBackgroundResource(R.color.primary_color_softhilight);
			}
			return rowView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	};

	/**
	 * With a null or empty list, the dialog only shows the unavailable message and cancel.
	 */
	private void showShiftPicker(ArrayList<EERosterItem> rosteredShifts) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
		.setTitle(R.string.lbl_select_shift)
		.setNegativeButton(android.R.string.cancel, null);
		
		if (rosteredShifts == null || rosteredShifts.size() == 0) {
			builder.setMessage(R.string.msg_roles_unavailable);
		} else {
			this.rosterShifts = rosteredShifts;
			builder.setAdapter(rosterAdapter, shiftClickListener);
		}
		
		builder.create().show();
	}
	
	public DialogInterface.OnClickListener shiftClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dlg, int pos) {
			appState.getUserRoster();
			// The position indexes rosterShifts, the list that showShiftPicker showed.
			ArrayList<EERosterItem> rosteredShifts = rosterShifts;
			EERosterItem rosteredShift = null;
			int groupId = 0;
			// A position outside the list, or a shift whose group id is 0, leaves groupId at 0, so
			// nothing is sent.
			if (rosteredShifts != null && rosteredShifts.size() > pos) {
				rosteredShift = rosteredShifts.get(pos);
				groupId = rosteredShift.getGroupId();
			}
			if (groupId != 0) {
				//Valid role id
				if (rosteredShift != null) {
					rosteredShift.setShiftConsumed(true);
				}
				timeClock.clockOn(groupId);
			}
		}
	};


	/**
	 * Lists group names in the order of groups. groupClickListener maps the position back by
	 * reading the user's groups again, so the two line up while that order is unchanged.
	 */
	private void showRolePicker(ArrayList<EEGroup> groups) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
		.setTitle(R.string.lbl_select_role)
		.setNegativeButton(android.R.string.cancel, null);

		if (groups == null || groups.size() == 0) {
			builder.setMessage(R.string.msg_roles_unavailable);
		} else {
			String[] values = new String[groups.size()];
			int i = 0;
			for (EEGroup group: groups) {
				values[i] = group.getGroupName();
				i++;
			}
			builder.setItems(values, groupClickListener);
		}
		builder.create().show();
	}

	public DialogInterface.OnClickListener groupClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dlg, int pos) {
			EEUser user = appState.getAuthenticator().getAuthenticatedUser();
			ArrayList<EEGroup> groups = user.getGroups();
			EEGroup group = null;
			// A position outside the current group list is ignored.
			if (groups != null && groups.size() > pos) {
				group = groups.get(pos);
			}
			if (group != null) {
				timeClock.clockOn(group.getGroupId());
			}
		}
	};


	/**
	 * Works out every label's text and colour into locals, then writes them all to the views at
	 * the end. Each branch only sets what differs from the defaults. Returns early when there is
	 * no authenticated user.
	 */
	protected void updateLabels() {
		//Updating the shift labels
		EEUser user = appState.getAuthenticator().getAuthenticatedUser();
		if (user == null) {
			return;
		}

		long now = timeClock.getLocalAdjustedTime().getTime();
		EERosterItem currentRosteredShift = getCurrentRosteredShift();
		// Refreshed on each call. Its size decides both here and in tappedTimerButton between
		// picking from several shifts and using one.
		this.upcomingShifts = appState.getUserRoster().startingSoon(timeClock.getLocalAdjustedTime());

		String userNameDetail = String.format("%s %s", user.getFirstName(), user.getLastName());
		String groupNameDetail = "";
		String shiftInfo = "";
		String breakInfo = "";
		String timerLabel = "";
		String timerStringLabel = "";
		int timerLabelColor = Color.BLACK;
		int clockOnButtonColor = R.drawable.button_success;
		String clockOnButtonText = getString(R.string.lbl_start_shift);
		Date rosteredStartTime = null;
		String currentMessage = "";
		String alternateMessageText = "";
		boolean shouldShowMessage = true;
		boolean shouldShowAlternateMessage = false;

		//Work out if we have any roles we can clock onto
		ArrayList<EEGroup> groups = user.getGroups();
		// With no groups, the main button is disabled and later hidden, and the alternate message
		// is shown in its place.
		if (groups.size() == 0) {
			timeClockButton.setEnabled(false);
			shouldShowAlternateMessage = true;
			clockOnButtonColor = R.drawable.button_default;
			alternateMessageText = "You cannot clock on as you are part of no roles within this organisation";
		}

		EEActualShift clockedShift = timeClock.getCurrentShift();
		if (clockedShift != null) {
			if (clockedShift.getClockOffDate().getTime() != 0) {
				clockedShift = null;									//Shift has ended
			}
		}

		if (clockedShift != null) {
			//Display the clocked shift details
			clockOnButtonText = getString(R.string.lbl_end_shift);
			currentMessage = clockedShift.getMessage();

			EEGroup foundGroup = null;
			if (user.getGroups()!= null) {
				for (EEGroup group: user.getGroups()) {
					if (group.getGroupId() == clockedShift.getGroupId()) {
						foundGroup = group;
					}
				}
			}

			String groupName = clockedShift.getGroupName();
			if (foundGroup != null) {
				//Prefer the name of the user's own group
				groupName = foundGroup.getGroupName();
			} 

			// Milliseconds since clock-on, and milliseconds until the scheduled end, which turns
			// negative once past it.
			long timeClockedOn = now - clockedShift.getClockOnDate().getTime();
			String timeClockedOnDescription = timePeriodDescription(timeClockedOn);
			long timeSinceRosteredEndTime = clockedShift.getScheduleEndDate().getTime() - now;

			groupNameDetail = groupName;

			shiftInfo = String.format(getString(R.string.format_shift_info), dateFormatter.format(clockedShift.getClockOnDate()), timeClockedOnDescription);
			// timePeriodDescription drops the sign, so in the overdue case below this shows how
			// far past the end the shift is.
			timerLabel = timePeriodDescription(timeSinceRosteredEndTime);

			if (clockedShift.getScheduleEndDate().getTime() == 0) {
				//The shift has no scheduled end, so show the time worked
				timerLabel = timePeriodDescription(calculateClockedLength(now, clockedShift)); 
				timerStringLabel = getString(R.string.lbl_worked);
			} else if (timeSinceRosteredEndTime > 0) {
				//The scheduled end has not been reached yet
				timerLabelColor = Color.BLACK;
				timerStringLabel = getString(R.string.lbl_remaining_time);
			} else {
				//Past the scheduled end
				timerStringLabel = getString(R.string.lbl_overdue);
				timerLabelColor = Color.RED;
			}

			// The break length is held in seconds, hence the multiplication by 1000 before
			// formatting; 1800 gives "30m".
			if (clockedShift.getBreakLength() > 0) {
				String breakLengthDescription = timePeriodDescription(clockedShift.getBreakLength() * 1000L);
				breakInfo = String.format("Allocated Break: %s (unpaid)", breakLengthDescription);
			} else {
				breakInfo = "Allocated Break: none";
			}
			Date rosteredBreakStart = clockedShift.getBreakStart();

			if (rosteredBreakStart != null && rosteredBreakStart.getTime() != 0) {
				//Append when the user should have their break
				breakInfo += String.format(" @%s", dateFormatter.format(rosteredBreakStart));
			}
			clockOnButtonColor = R.drawable.button_danger;
			shouldShowMessage = false;
		} else {		//Clocked off

			// With more than one shift starting soon, the details are blanked and the button asks
			// the user to pick.
			if (upcomingShifts.size() > 1) {
				groupNameDetail = "";
			timerStringLabel = "";
				timerLabel = "";
				breakInfo = "";
				shiftInfo = String.format(getString(R.string.lbl_upcoming_shifts), upcomingShifts.size());
				clockOnButtonText = "Pick a Shift";
			} else if (currentRosteredShift != null) {
				//Display upcoming shift details as they will be clocked onto
				currentMessage = "";

				rosteredStartTime = currentRosteredShift.getStartDate();
				groupNameDetail = currentRosteredShift.getGroupName();

				String rosteredOnTime = dateFormatter.format(currentRosteredShift.getStartDate());
				shiftInfo = String.format(getString(R.string.format_starts_at), rosteredOnTime);
				// Positive while the start is still ahead; once negative, the same absolute time
				// is shown as overdue.
				long timeUntilRosteredTime = rosteredStartTime.getTime() - now;
				timerLabel = timePeriodDescription(timeUntilRosteredTime);
				timerLabelColor = Color.BLACK;
				if (timeUntilRosteredTime > 0) {
					timerStringLabel = getString(R.string.lbl_time_until_start);
				} else {
					timerStringLabel = getString(R.string.lbl_overdue);
				}
			}
		}
		// Stored so the countdown in tappedTimerButton picks up the newest title.
		this.timerButtonText = clockOnButtonText;
		String timerLabelText = clockOnButtonText;
		if (this.timerButtonSecondsDisabled > 0) {
			//Show the countdown while clocking on / off is blocked
			timerLabelText = String.format("%s (%d)", clockOnButtonText, this.timerButtonSecondsDisabled);
		}

	
		lblTimerLabel.setText(timerStringLabel);
		lblGroupName.setText(groupNameDetail);
		lblShiftInfo.setText(shiftInfo);
		lblBreakInfo.setText(breakInfo);
		lblTimer.setText(timerLabel); 
		lblMessage.setText(currentMessage);
		timeClockButton.setText(timerLabelText);
		timeClockButton.setBackgroundResource(clockOnButtonColor);
		lblTimer.setTextColor(timerLabelColor);
		
		lblTimerLabel.setTextColor(timerLabelColor);
		
		// shouldShowMessage is false only while clocked on, so the add/update message button is
		// visible just then and hidden otherwise.
		btnAddMessage.setVisibility(shouldShowMessage ? View.INVISIBLE : View.VISIBLE);
		if (currentMessage != null && currentMessage.length() != 0) {
			btnAddMessage.setText(R.string.lbl_update_message);
		} else {
			btnAddMessage.setText(R.string.lbl_add_message);
		}
		
		if (shouldShowAlternateMessage) {
			lblAltMessage.setText(alternateMessageText);
			lblAltMessage.setVisibility(View.VISIBLE);
			timeClockButton.setVisibility(View.INVISIBLE);
		} else {
			lblAltMessage.setText(alternateMessageText);
			lblAltMessage.setVisibility(View.INVISIBLE);
			timeClockButton.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Returns milliseconds worked from clock-on to clock-off (or to now while still clocked on).
	 * It subtracts all unpaid break time and any paid break time beyond the break's allowed
	 * length, and never goes below zero. Example: 8h clocked (28,800,000 ms), an unpaid 30m break
	 * (1,800,000) and a paid break allowed 600 s but taken for 15m (900,000, overrun 300,000).
	 * That gives 28,800,000 - 2,100,000 = 26,700,000 ms, shown as "7h 25m".
	 */
	private long calculateClockedLength(long now, EEActualShift workingShift) {
		//Calculate the paid and unpaid breaks

		long clockedOnLocalTime = workingShift.getClockOnDate().getTime();
		long clockedOffTime = workingShift.getClockOffDate().getTime();


		long totalUnpaidBreak = 0;			//in ms
		long totalPaidOverrun = 0;			//in ms

		if (clockedOffTime == 0) {
			//We have not clocked off yet.  Set the clocked off time to now
			clockedOffTime = now;
		}

		for (EEActualShiftBreak currentBreak: workingShift.getBreaksTaken()) {
			long breakStart = currentBreak.getDateStart().getTime();
			long breakEnd = currentBreak.getDateEnd().getTime();
			// getMaxLength is in seconds; this is the allowance in milliseconds.
			long breakDueEnd = currentBreak.getMaxLength() * 1000L;			//Allowed length of the break
			if (breakEnd == 0) {					
				//The break is still running
				breakEnd = now;
			} 

			long breakLength = breakEnd - breakStart;
			// paid is 0 or 1, so the products below switch each term on or off without branching.
			int paid = currentBreak.isPaid() ? 1 : 0;

			//A paid break only counts the time taken beyond its allowed length
			long paidBreakTime = Math.max(Math.min(breakLength, breakDueEnd) * paid, 0);
			long paidOverrunTime = Math.max((breakLength - paidBreakTime) * paid, 0);

			//An unpaid break counts in full
			long unpaidTime = Math.max(breakLength * (1 - paid), 0);    		// make non-negative


			totalPaidOverrun += paidOverrunTime;
			totalUnpaidBreak += unpaidTime;
		}

		long totalBreakTaken = totalPaidOverrun + totalUnpaidBreak;

		long hoursWorked = clockedOffTime - clockedOnLocalTime;
		hoursWorked -= totalBreakTaken;
		hoursWorked = Math.max(0, hoursWorked);

		return hoursWorked;
	}



	/**
	 * Formats the absolute value of an interval in milliseconds as whole hours and minutes,
	 * truncating seconds. Examples: 5,400,000 gives "1h 30m", 90,000 gives "1m", and -120,000
	 * gives "2m". Under an hour, only minutes are shown; from an hour up, both are shown, e.g. "2h
	 * 0m".
	 */
	public String timePeriodDescription(long timeInterval) {
		StringBuilder hours = new StringBuilder();
		StringBuilder minutes = new StringBuilder();
		StringBuilder hoursMinutes = new StringBuilder();
		StringBuilder description = new StringBuilder();

		if (timeInterval <= 0) {
			timeInterval = -timeInterval;
		}

		long rawHours = 0;
		long rawMinutes = 0;


		//ms to s
		long remainingTime = timeInterval;
		remainingTime /= 1000;
		rawHours = remainingTime / 3600;
		rawMinutes = remainingTime / 60;

		rawHours = (long) Math.floor(rawHours);
		rawMinutes = (long) Math.floor(rawMinutes);


		if (rawHours > 0) {
			hours.append(String.format("%dh ", rawHours));						//Use x h y m notation if more than hour
			remainingTime -= rawHours * 3600;

			rawMinutes = (long) Math.floor(remainingTime / 60);
			hoursMinutes.append(String.format("%dm", rawMinutes));
		} else {
			rawMinutes = (long) Math.floor(remainingTime / 60);
			minutes.append(String.format("%dm", rawMinutes));
		}
		
		description.append(hours.toString()).append(hoursMinutes.toString()).append(minutes.toString());

		return description.toString();
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Formats times such as "9:05 AM" in the organisation's time zone; timeClock must already
		// be set here.
		dateFormatter = new SimpleDateFormat("h:mm a");
		TimeZone timeZone = timeClock.getOrgTimeZone();
		dateFormatter.setTimeZone(timeZone);            // Match timezoning

		// Registers for the recordsUpdated and error callbacks; onDestroy removes the
		// registration.
		timeClock.addListener(this);
		
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// updateBreaks and updateLabels write to these views, so the lookups must be done before
		// the first refresh in onResume.
		View view = inflater.inflate(R.layout.clocking_view, null);
		timeClockButton = (Button)view.findViewById(R.id.btnTimeClock);
		lblGroupName = (TextView)view.findViewById(R.id.lblGroup);
		lblShiftInfo = (TextView)view.findViewById(R.id.lblClockInfo);
		lblBreakInfo = (TextView)view.findViewById(R.id.lblBreakInfo);
		lblTimer = (TextView)view.findViewById(R.id.lblTimer);
		lblTimerLabel = (TextView)view.findViewById(R.id.lblTimerDesc);
		lblMessage = (TextView)view.findViewById(R.id.lblMessage);
		btnAddMessage = (Button)view.findViewById(R.id.btnAddMessage);
		
		lblAltMessage = (TextView)view.findViewById(R.id.lblAltMessage);
		
		tableView = (ListView)view.findViewById(R.id.listView1);
		
		// The adapter draws from the section lists that updateBreaks fills; until then getCount
		// returns 0.
		tableView.setAdapter(tableAdapter);
		
		timeClockButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				EETimeClockFragment.this.tappedTimerButton(timeClockButton);
			}
		});
	
		btnAddMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EETimeClockFragment.this.tappedMessageButton(btnAddMessage);
			}
		});
		
		return view;
	}
	@Override
	public void onResume() {
		// The first run is posted immediately, so the screen refreshes on every resume. It then
		// repeats every minute until onPause clears timerIsValid.
		timerIsValid = true;
		timerHandler = new Handler();
		timerHandler.post(new Runnable() {
			@Override
			public void run() {
				if (EETimeClockFragment.this.isAdded()) {
					EETimeClockFragment.this.timerRefresh();
				}
				if (timerIsValid) {
					timerHandler.postDelayed(this, 1000 * 60);			//Every minute
				}
			}
		});
		if (isMainView) {
			Activity activity = getActivity();
			activity.setTitle(getString(R.string.lbl_timeclock_module_title));
		}
		super.onResume();
	}
	
	@Override
	public void onPause() {
		timerIsValid = false;
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Pairs with the addListener in onCreate.
		timeClock.removeListener(this);
		super.onDestroy();
	}
	
	@Override
	public void recordsUpdated(EEModuleManager module) {
		this.timerRefresh();			//Reload our labels
	}
	@Override
	public void notifyModuleErrorState(String message, String title) {
		 
		Activity activity = this.getActivity();
		if (activity == null) {
			return;
		}
		new AlertDialog.Builder(activity)
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton(android.R.string.ok, null)
		.create().show();
	}
	
	
	/**
	 * Row count and content come from sectionIndex. getItem returns the section title String for a
	 * header pair, and the break object (EEActualShiftBreak or EEPositionTypeBreak) for a row
	 * pair.
	 */
	BaseAdapter tableAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return EETimeClockFragment.this.sectionIndex != null ?
					EETimeClockFragment.this.sectionIndex.size() : 0;
		}

		@Override
		public Object getItem(int location) {
			Pair<Integer, Integer> sectionRowIndex = sectionIndex.get(location);
			Integer section = sectionRowIndex.first;
			Integer row = sectionRowIndex.second;
			return row == -1 ? sectionTitles.get(section.intValue()) :
				sectionRows.get(section.intValue()).get(row.intValue());
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		
		//Builds a section header or break row
		@Override
		public View getView(final int position, View rowView, ViewGroup parent) {
			Pair<Integer, Integer> sectionRowIndex = sectionIndex.get(position);
			Integer section = sectionRowIndex.first;
			// One of BREAK_IN_PROGRESS, BREAK_AVAILABLE or BREAK_COMPLETE.
			int sectionType = sectionTypes.get(section.intValue());
			Object cellValue = getItem(position);
			
			
			Activity activity = getActivity();
			LayoutInflater inflater = LayoutInflater.from(activity);
			View cellView = null;
			String title = "";
			String detail = "";
			long timeUntil = 0;			//This will be ms until end for running breaks
			String suffix = "";
			int visibilityButton = View.VISIBLE;
			Date currentTime = timeClock.getLocalAdjustedTime();
			long timeInMS = currentTime.getTime();
			
			
			// A row value below zero marks a section header, which takes the header layout and the
			// title only.
			if (sectionRowIndex.second < 0) {
			
				cellView = inflater.inflate(R.layout.clocking_break_row_header, null);
				title = (String)cellValue;
				suffix = "";
				visibilityButton = View.VISIBLE;
				timeUntil = 0;

			} else {
				switch (sectionType) {
				case BREAK_IN_PROGRESS:
					//Running a break.  Display the name of the break taken and the time remaining
					cellView = inflater.inflate(R.layout.clocking_break_row_current, null);
					EEActualShiftBreak runningBreak = (EEActualShiftBreak)cellValue;

					title = runningBreak.getComment();

					// Example: a 600 s break running for 12 minutes gives timeUntil = 600,000 -
					// 720,000 = -120,000, shown as "2m" with the overdue label.
					long runningTime = timeInMS - runningBreak.getDateStart().getTime();
					long fullLength = runningBreak.getMaxLength() * 1000;

					timeUntil = fullLength - runningTime;
					suffix = timeUntil < 0 ? getActivity().getString(R.string.lbl_overdue) : getActivity().getString(R.string.lbl_remaining);

					break;
				case BREAK_AVAILABLE:
					//Breaks available
					cellView = inflater.inflate(R.layout.clocking_break_row_available, null);
					EEPositionTypeBreak breakAvailable = (EEPositionTypeBreak)cellValue;

					title = breakAvailable.getBreakName();
					// An available break shows its full allowed length.
					timeUntil = breakAvailable.getMaxSeconds() * 1000;
					suffix = getActivity().getString(R.string.lbl_available);
					visibilityButton = View.VISIBLE;
					if (isOnBreak) {
						visibilityButton = View.INVISIBLE;				//Can't take another break until we have stopped this one
					}
					break;
				case BREAK_COMPLETE:
					//Breaks taken - these could include combined breaks
					cellView = inflater.inflate(R.layout.clocking_break_row_complete, null);
					EEActualShiftBreak completedBreak = (EEActualShiftBreak)cellValue;

					title = completedBreak.getComment();
					// A finished break shows its total length from start to end.
					timeUntil = completedBreak.getDateEnd().getTime() - completedBreak.getDateStart().getTime();
					suffix = getString(R.string.lbl_total);		//Show the total length instead
					visibilityButton = View.VISIBLE;
					break;

				default:
					break;
				}
			}
			TextView lblTitle = (TextView)cellView.findViewById(R.id.lblComment);
			TextView lblDetail = (TextView)cellView.findViewById(R.id.lblTime);
			Button btnAccept = (Button)cellView.findViewById(R.id.btnStartStop);
			
			if (btnAccept != null) {
				// The tag carries the row's object, so onClickBreakButton can tell starting
				// (EEPositionTypeBreak) from stopping (a running break).
				btnAccept.setTag(cellValue);
				btnAccept.setOnClickListener(onClickBreakButton);
				btnAccept.setVisibility(visibilityButton);
			}
			
			if (lblTitle != null) {
				lblTitle.setText(title);
			}
			
			if (lblDetail != null) {
				detail = String.format("%s %s",timePeriodDescription(timeUntil), suffix);
				lblDetail.setText(detail); 
			}			

			return cellView;
		}

	};
		
	/**
	 * Swaps the tapped button for its row's progress bar; progressBar1 must be in the same parent.
	 * It hides every visible break button, disables the main button, then sends the start or stop
	 * request.
	 */
	private View.OnClickListener onClickBreakButton = new View.OnClickListener() {
		@Override
		public void onClick(View sender) {
			Object cellValue = sender.getTag();
			View parent = (View)sender.getParent();
			View progressIndicator = parent.findViewById(R.id.progressBar1);
			sender.setVisibility(View.INVISIBLE);
			progressIndicator.setVisibility(View.VISIBLE);
			//Disable all other clocking in/out options until this request has completed
			for (int i = 0; i < tableView.getChildCount() ; i++) {
				View cell = tableView.getChildAt(i);
				Button button = (Button)cell.findViewById(R.id.btnStartStop);
				if (button != null) {
					button.setVisibility(View.INVISIBLE);			//Disable all the start / end buttons
				}
				
			}
			timeClockButton.setEnabled(false);								//Disable as well
			timeClockButton.setFocusable(false);
			Handler breakTimer = new Handler();
			// Blocks updateBreaks for five seconds. The delayed runnable then clears the flag and,
			// if the fragment is still added, rebuilds the list, which redraws the rows and may
			// re-enable the main button.
			breakUpdatesDisabled = true;
			breakTimer.postDelayed(new Runnable() {
				@Override
				public void run() {
					//Allow break updates again after 5 seconds
					breakUpdatesDisabled = false;
					if (EETimeClockFragment.this.isAdded()) {
						updateBreaks();
					}
				}
			} , 5000);
			
			// The tag's type decides the action: a break definition is started, anything else
			// stops the running break.
			if (cellValue instanceof EEPositionTypeBreak) {
				//Start the selected break
				EEPositionTypeBreak breakDefinition = (EEPositionTypeBreak)cellValue;
				timeClock.clockOnBreak(breakDefinition.getPositionTypeBreakId());
			} else {
				//Stop the break we are running
				timeClock.clockOffBreak();
			}
		}
	};

}
