/*
 * Shows an employee's upcoming roster shifts in a swipe-to-refresh list, grouped under month
 * headings. The adapter's getCount sorts the roster's upcoming shifts by start date and rebuilds
 * monthRows, a position map in which -1 marks a heading and any other entry indexes into the
 * sorted list. getItem and getView read that map, so they depend on getCount having run first,
 * which ListView does before drawing. Tapping a row either opens an action bar with confirm and
 * edit buttons or runs the only available button directly. The fragment listens to the roster,
 * redrawing on recordsUpdated and showing an alert on errors; user must be set before the list
 * draws, since every adapter pass reads its organisations.
 */
package au.com.rentavex.easyemployer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import au.com.rentavex.easyemployer.api.EEEmployeeRoster;
import au.com.rentavex.easyemployer.api.EEModuleManager;
import au.com.rentavex.easyemployer.api.EEOrg;
import au.com.rentavex.easyemployer.api.EERosterItem;
import au.com.rentavex.easyemployer.api.EEUser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Registered as the roster's listener in setRoster, and again before each refresh or confirm
 * request, so roster replies reach recordsUpdated or notifyModuleErrorState.
 */
public class EERosterFragment extends Fragment implements EEModuleManager.ModuleListener {
    private EEUser user = null;
    private EEEmployeeRoster roster = null;
    private SwipeRefreshLayout swipeRefresh;
    private ListView tableView;



    public EEEmployeeRoster getRoster() {
        return roster;
    }

    /**
     * Registers this fragment on the given roster at once, so the argument must not be null.
     */
    public void setRoster(EEEmployeeRoster roster) {
        this.roster = roster;
        this.roster.addListener(this);
    }

    public EEUser getUser() {
        return user;
    }

    public void setUser(EEUser user) {
        this.user = user;
    }



    /**
     * Set only when tappedRefresh finds the queue online; recordsUpdated dismisses it and clears
     * the reference.
     */
    ProgressDialog waitingDialog = null;
    /**
     * Notifying the adapter makes ListView call getCount again, which re-sorts the shifts and
     * rebuilds the month rows before any row is redrawn.
     */
    @Override
    public void recordsUpdated(EEModuleManager module) {
        tableAdapter.notifyDataSetChanged();
        if (waitingDialog != null) {
            waitingDialog.dismiss();
        }
        waitingDialog = null;
        endRefresh();
    }
    @Override
    public void notifyModuleErrorState(final String reason, final String title) {
        // A detached fragment has no activity to build the dialog from, so the error is dropped.
        if(getActivity() == null){
            return;
        }
        endRefresh();
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(reason)
                .create().show();
    }
    /**
     * The update is requested first; the online check then picks either a progress dialog, which
     * recordsUpdated will dismiss, or an immediate alert with no dialog.
     */
    public void tappedRefresh(View sender) {
        roster.addListener(this);
        roster.updateRoster();
        if (roster.getRequestQueue().isOnline()) {
            waitingDialog = ProgressDialog.show(getActivity(), "Updating", "Requesting update from server");
        }
        else {
            new AlertDialog.Builder(getActivity())
                    .setTitle("Error")
                    .setMessage("Cannot fetch roster shifts at this time. Please check your connection or try again later")
                    .setPositiveButton("OK", null)
                    .create().show();
        }

    }

    /**
     * Row positions mix month headings and shifts. For shifts starting 3 Mar, 20 Mar and 2 Apr,
     * getCount builds monthRows as [-1, 0, 1, -1, 2] and returns 5, so positions 0 and 3 are
     * headings.
     */
    BaseAdapter tableAdapter = new BaseAdapter() {
        private ArrayList<Integer> monthRows = new ArrayList<>();
        // Assigned in getCount; getItem reads the roster directly instead.
        ArrayList<EERosterItem> rosterShifts = null;
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Null both for heading positions and for the single placeholder row shown when there
            // are no shifts.
            final EERosterItem item = (EERosterItem)getItem(position);

            // configure calendar display based on org timezone
            final Calendar calendar = Calendar.getInstance();
            // The last organisation whose id matches the user's org id supplies the zone; with no
            // match the calendar keeps the device's default zone.
            String timeZoneId = null;
            for(EEOrg o: user.getOrganisations()){
                if(o.getOrgId() == user.getOrgId()){
                    timeZoneId = o.getTimeZone();
                }
            }
            if(timeZoneId != null){
                TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);
                calendar.setTimeZone(timeZone);
            }
            if(item == null){
                // With no shifts monthRows is empty, so position 0 fails this test and gets the
                // placeholder; otherwise a null item here is always a heading.
                if(position < monthRows.size()) {
                    // There is no shift here, draw the a month heading instead
                    view = getActivity().getLayoutInflater().inflate(R.layout.ee_detail_row_listheading, null);
                    // Get the first item after this and group it by month
                    EERosterItem nextItem = (EERosterItem)getItem(position + 1);
                    TextView tv = (TextView)view.findViewById(R.id.textView1);
                    calendar.setTime(nextItem.getStartDate());
                    tv.setText(String.format(Locale.getDefault(), "%1$tB, %1$tY", calendar));
                }else{
                    // Online shows the empty-roster row; offline shows the no-shifts row instead.
                    if (roster.getRequestQueue().isOnline()) {
                        view = getActivity().getLayoutInflater().inflate(R.layout.shift_row_empty, null);
                    }
                    else {
                        view = getActivity().getLayoutInflater().inflate(R.layout.shift_row_noshifts, null);                        
                    }
                }
            }else{
                // Only shift rows carry a holder tag, so a recycled heading or placeholder view
                // yields null and a fresh shift_row is inflated.
                ItemViewHolder holder = (view != null) ? (ItemViewHolder) view.getTag() : null;
                if (holder == null) {
                    view = getActivity().getLayoutInflater().inflate(R.layout.shift_row, null);
                    holder = new ItemViewHolder();
                    holder.view = view;
                    holder.contentView = view.findViewById(R.id.contentView);
                    holder.textView1 = (TextView) view.findViewById(R.id.textView1);
                    holder.textView2 = (TextView) view.findViewById(R.id.textView2);
                    holder.textView3 = (TextView) view.findViewById(R.id.textView3);
                    holder.colorSwatch = view.findViewById(R.id.colorSwatch);
                    //actionBar
                    holder.actionView = view.findViewById(R.id.actionView);
                    holder.btnConfirm = view.findViewById(R.id.btnConfirm);
                    holder.btnMessage = view.findViewById(R.id.btnAddMessage);
                    holder.btnEdit = view.findViewById(R.id.btnEdit);
                    view.setTag(holder);
                } else {
                    holder = (ItemViewHolder) view.getTag();
                }
                configureRosterRow(item, holder);
            }
            return view;
        }
        // Fills the date, times, group name, state colour and buttons of one shift row. Because
        // holders are recycled, each call resets the buttons, the action bar and the row
        // background that an earlier item may have changed.
        @SuppressLint("DefaultLocale")
        private void configureRosterRow(EERosterItem item, ItemViewHolder holder) {
            // Ordinal labels indexed by day - 1; the clamps below keep that index within 0 to 30.
            final String[] days = {"1st", "2nd", "3rd", "4th", "5th", "6th", "7th", "8th", "9th", "10th", "11th", "12th", "13th", "14th", "15th", "16th", "17th", "18th", "19th", "20th", "21st", "22nd", "23rd", "24th", "25th", "26th", "27th", "28th", "29th", "30th", "31st"};
            Date shiftDateStart = item.getStartDate();
            Date shiftDateEnd = item.getEndDate();
            // configure calendar display based on org timezone
            final Calendar calendar = Calendar.getInstance();
            String timeZoneId = null;
            for(EEOrg o: user.getOrganisations()){
                if(o.getOrgId() == user.getOrgId()){
                    timeZoneId = o.getTimeZone();
                }
            }
            if(timeZoneId != null){
                TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);
                calendar.setTimeZone(timeZone);
            }

            calendar.setTime(shiftDateStart);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            if (day < 1){
                day =1;
            }

            if (day >31){
                day = 31;
            }
            // For a shift on the 21st this joins the weekday name, days[20] ("21st") and the month
            // name, e.g. "Friday 21st of March".
            String label = String.format(Locale.getDefault(), "%1$tA %2$s of %1$tB", calendar, days[day -1]);
            holder.textView1.setText(label);
            calendar.setTime(shiftDateStart);
            // %tl is the hour 1 to 12 without padding, %tM the minutes and %tp the lowercase am or
            // pm marker.
            String start = String.format("%1$tl:%1$tM %1tp", calendar);
            calendar.setTime(shiftDateEnd);
            String finish;
            finish = String.format("%1$tl:%1$tM %1tp", calendar);

            if(item.isHideEndTime()){
                finish = "TBA";
            }
            // Shift length is divided by 3600, so it is taken in seconds: 27000 gives "7.50", and
            // 28800 gives "8.00", which the replace below shortens to "8".
            String hoursText = String.format(Locale.getDefault(), "%.2f", (float)item.getShiftLength() / 3600);
            String hours = hoursText.replace(".00","");



            // Gives e.g. "9:00 am - 5:30 pm (8.50 hours)"; a hidden end time gives "9:00 am - TBA"
            // with no hours.
            finish = String.format("%s - %s", start, finish);
            if(!item.isHideEndTime()){
                finish += String.format(" (%s hours)", hours);
            }

            holder.textView2.setText(finish);

            holder.textView3.setText(item.getGroupName());

            holder.rosterItem = item;


            // STATE_UNCONFIRMED shows the unconfirmed colour and the confirm button;
            // STATE_CONFIRMED shows the confirmed colour and hides it.
            switch (item.getState()){
                case EERosterItem.STATE_UNCONFIRMED:
                    holder.colorSwatch.setBackgroundResource(R.color.ee_shift_unconfirmed);
                    holder.btnConfirm.setVisibility(View.VISIBLE);
                    holder.btnConfirm.setTag(item);
                    holder.btnConfirm.setOnClickListener(confirmAction);
                    break;

                case EERosterItem.STATE_CONFIRMED:
                    holder.colorSwatch.setBackgroundResource(R.color.ee_shift_confirmed);
                    holder.btnConfirm.setVisibility(View.GONE);
                    break;

                default:
                    break;
            }
            // Edit is always available and carries the item in its tag for detailAction; the
            // message button and action bar start hidden.
            holder.btnEdit.setVisibility(View.VISIBLE);
            holder.btnEdit.setOnClickListener(detailAction);
            holder.btnEdit.setTag(item);
            holder.btnMessage.setVisibility(View.GONE);
            holder.actionView.setVisibility(View.GONE);

            //**********************************************************************************************
            //Set backgrounds and select as required

            holder.actionView.setVisibility(View.GONE);
            ((ViewGroup)holder.actionView.getParent()).setBackgroundColor(0xFFFFFFFF);
            // Re-expands the selected shift after a redraw or recycling, and points
            // currentActionView at this row's view so the click listener can later collapse the
            // right bar.
            if(item.getShiftId() == selectedRecordId){
                currentActionView = holder.actionView;
                holder.btnConfirm.setVisibility(View.VISIBLE);
                holder.btnConfirm.setFocusable(false);
                holder.btnMessage.setVisibility(View.GONE);
                holder.btnEdit.setVisibility(View.VISIBLE);
                if(item.getState() == EERosterItem.STATE_CONFIRMED){
                    holder.btnConfirm.setVisibility(View.GONE);
                }
                holder.actionView.setVisibility(View.VISIBLE);
                ((ViewGroup)holder.actionView.getParent()).setBackgroundResource(R.color.ee_shift_rowselected);

            }
        }

        // Maps a list position through monthRows to an index in the order getCount produced when
        // it sorted getUpcomingShifts; headings, out-of-range positions and indexes past the
        // list's end all give null.
        @Override
        public Object getItem(int position) {
            int itemIndex = -1;
            if(monthRows.size() > position) {
                int monthRowIndex = monthRows.get(position);
                if (monthRowIndex >= 0) {
                    itemIndex = monthRowIndex;
                }
            }
            if(itemIndex >= 0 && roster != null && roster.getUpcomingShifts().size() > itemIndex) {
                return roster.getUpcomingShifts().get(itemIndex);
            }
            else {
                return null;
            }
        }

        // Ids are plain positions, so they shift whenever headings or shifts are added.
        @Override
        public long getItemId(int position) {
            return position;
        }

        // Runs on every data change and rebuilds monthRows from scratch. Shifts with no start date
        // sort as the epoch, so they come first. An empty or missing list returns 1, leaving room
        // for the placeholder row.
        @SuppressLint("UseSparseArrays")
        @Override
        public int getCount() {
            // configure calendar display based on org timezone
            final Calendar calendar = Calendar.getInstance();
            String timeZoneId = null;
            for(EEOrg o: user.getOrganisations()){
                if(o.getOrgId() == user.getOrgId()){
                    timeZoneId = o.getTimeZone();
                }
            }
            if(timeZoneId != null){
                TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);
                calendar.setTimeZone(timeZone);
            }

            monthRows.clear();
            ArrayList<EERosterItem> shifts = null;
            if (roster != null) {
                shifts = roster.getUpcomingShifts();
                // Sort the shifts by date
                if(shifts != null) {
                    Collections.sort(shifts, new Comparator<EERosterItem>() {
                        @Override
                        public int compare(EERosterItem lhs, EERosterItem rhs) {
                            Date lhd = lhs.getStartDate();
                            Date rhd = rhs.getStartDate();
                            if (lhd == null) {
                                lhd = new Date(0);
                            }
                            if (rhd == null) {
                                rhd = new Date(0);
                            }
                            return lhd.compareTo(rhd);
                        }
                    });
                }
                if (shifts != null && shifts.size() == 0) {
                    shifts = null;
                }
            }
            if (shifts != null) {
                rosterShifts = shifts;
                int curMonth = -1;
                for (int i = 0; i < rosterShifts.size(); i++) {
                    calendar.setTime(rosterShifts.get(i).getStartDate());
                    int month = calendar.get(Calendar.MONTH);
                    // Only the month field is compared, so a heading is inserted wherever
                    // consecutive sorted shifts fall in different months.
                    if (month != curMonth) {
                        monthRows.add(-1);
                        curMonth = month;
                    }
                    monthRows.add(i);
                }
                int cnt = monthRows.size();
                // Cannot be zero once at least one shift exists; the guard keeps the count at one
                // or more.
                if (cnt == 0) {
                    cnt = 1;
                }
                return cnt;
            }
            return 1;
        }
    };
    /**
     * Shift id of the row whose action bar is open, or -1 when none is.
     */
    private int selectedRecordId = -1;
    private View currentActionView = null;
    /**
     * Toggles the tapped row's action bar. Headings and the placeholder have no item and are
     * ignored; any open bar is collapsed first.
     */
    private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            EERosterItem item = (EERosterItem)parent.getItemAtPosition(position);
            ItemViewHolder holder = (ItemViewHolder)view.getTag();
            if(item == null){
                return;
            }
            if(currentActionView != null){
                currentActionView.setVisibility(View.GONE);
                ((View)currentActionView.getParent()).findViewById(R.id.contentView).setSelected(false);
            }
            // Tapping the row whose bar was open leaves it collapsed and clears the selection.
            if(currentActionView != holder.actionView) {
                holder.btnConfirm.setVisibility(View.VISIBLE);
                holder.btnConfirm.setFocusable(false);
                holder.btnMessage.setVisibility(View.GONE);
                holder.btnEdit.setVisibility(View.VISIBLE);
                ArrayList<Button> buttons = new ArrayList<Button>();
                buttons.add((Button)holder.btnConfirm);
                buttons.add((Button)holder.btnEdit);


                // A confirmed shift leaves only Edit, which is then clicked directly instead of
                // opening a one-button bar.
                if (item.getState() == EERosterItem.STATE_CONFIRMED) {
                    holder.btnConfirm.setVisibility(View.GONE);
                    buttons.remove(holder.btnConfirm);
                }
                currentActionView = holder.actionView;
                holder.contentView.setSelected(true);
                selectedRecordId = item.getShiftId();
                if (buttons.size() > 1) {
                    holder.actionView.setVisibility(View.VISIBLE);
                }
                else if (buttons.size() > 0) {
                    Button singleButton = buttons.get(0);
                    singleButton.performClick();
                    // The detail view opened at once, so no row stays selected for
                    // configureRosterRow to re-expand.
                    selectedRecordId = -1;
                }
            }else{
                currentActionView = null;
                selectedRecordId = -1;
            }


        }
    };


    /**
     * The tag is the item set by configureRosterRow; re-registering ensures the confirm reply
     * triggers recordsUpdated and redraws the list.
     */
    public View.OnClickListener confirmAction = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            EERosterItem item= (EERosterItem)v.getTag();
            roster.addListener(EERosterFragment.this);
            roster.confirmRosterItem(item);

        }
    };

    /**
     * Builds a detail fragment with this fragment's user, roster and the tagged item, then puts it
     * in the contentView container on the back stack so Back returns to the list.
     */
    protected View.OnClickListener detailAction = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            EERosterItem item= (EERosterItem)v.getTag();
            EERosterDetailFragment frag = new EERosterDetailFragment();
            frag.setUser(getUser());
            frag.setEmployeeRoster(getRoster());
            frag.setRosterItem(item);
            FragmentTransaction ft =  getFragmentManager().beginTransaction();
            ft.replace(R.id.contentView, frag);
            ft.addToBackStack(null);
            ft.commit ();
        }


    };




    /**
     * Wires the adapter and row clicks to the list and routes a pull on the swipe layout to
     * beginRefresh.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shifts_view, null);

        tableView = (ListView)view.findViewById(R.id.tableView);
        tableView.setAdapter(tableAdapter);
        tableView.setOnItemClickListener(clickListener);

        // setup swipe refresh behaviour
        swipeRefresh = (SwipeRefreshLayout)view.findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                beginRefresh();
            }
        });

        return view;
    }
    /**
     * The swipe spinner is stopped by endRefresh from recordsUpdated or from the error callback,
     * or at once when nothing was sent (offline), as no reply will come.
     */
    private void beginRefresh() {
        if (!roster.updateRoster())
            endRefresh();
    }

    /**
     * swipeRefresh exists only after onCreateView, so callbacks arriving earlier must skip it.
     */
    private void endRefresh() {
        if(swipeRefresh != null){
            swipeRefresh.setRefreshing(false);
        }
    }

    // Set Activity Title on resume
    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        activity.setTitle(getString(R.string.lbl_roster));
    }

    /**
     * Caches the views of one inflated shift_row in its tag, so recycled rows avoid repeated
     * lookups; headings and placeholders have no holder.
     */
    private static class ItemViewHolder {
        View view;
        View contentView; // outside layer for selection
        EERosterItem rosterItem;
        TextView textView1;
        TextView textView2;
        TextView textView3;
        View colorSwatch;
        //action bar
        View actionView;
        View btnConfirm;
        View btnMessage;
        View btnEdit;

    }

}
