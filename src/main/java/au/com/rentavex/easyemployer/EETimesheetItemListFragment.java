/*
 * Lists the shifts of one timesheet, with pull-to-refresh, a per-row action panel, a message
 * dialog and screens that open shift or leave details. The caller must call setTimesheetManager
 * and setTimesheet before the fragment resumes, because onResume and the adapter use both without
 * null checks. The shift list is cached in shifts: the adapter's getCount loads it from the
 * manager, and recordsUpdated clears it so that the next redraw reloads it. The fragment registers
 * for manager callbacks only between onResume and onPause, so refresh results and errors reach it
 * only while it is resumed.
 */
package au.com.rentavex.easyemployer;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import au.com.rentavex.easyemployer.api.EEActualShift;
import au.com.rentavex.easyemployer.api.EELeaveShift;
import au.com.rentavex.easyemployer.api.EEModuleManager;
import au.com.rentavex.easyemployer.api.EEOrg;
import au.com.rentavex.easyemployer.api.EETimesheet;
import au.com.rentavex.easyemployer.api.EETimesheetManager;
import au.com.rentavex.easyemployer.api.EETimesheetShift;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class EETimesheetItemListFragment  extends Fragment implements EEModuleManager.ModuleListener {

    private EETimesheetManager timesheetManager;
    private EETimesheet timesheet;
    private ListView listView;
    private TextView lblTimesheetName;
    /**
     * Null means "load on next getCount". getItem and getView read the list without loading it, so
     * they rely on ListView calling getCount first.
     */
    private ArrayList<EETimesheetShift> shifts = null;
    private SwipeRefreshLayout swipeRefresh = null;

    public EETimesheetManager getTimesheetManager() {
        return timesheetManager;
    }

    public void setTimesheetManager(EETimesheetManager timesheetManager) {
        this.timesheetManager = timesheetManager;
    }

    public EETimesheet getTimesheet() {
        return timesheet;
    }

    public void setTimesheet(EETimesheet timesheet) {
        this.timesheet = timesheet;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.timesheet_item_view, null);

        listView = (ListView) view.findViewById(R.id.listView);
        lblTimesheetName = (TextView) view.findViewById(R.id.lblHeader);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(clickListener);

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                beginRefresh();
            }
        });

        return view;
    }

    /**
     * The spinner keeps running until the manager reports back through recordsUpdated or
     * notifyModuleErrorState, and both of those call endRefresh.
     */
    private void beginRefresh(){
        timesheetManager.updateShifts();
    }

    private void endRefresh(){
        // Guards against a callback arriving before onCreateView has assigned the field.
        if ( swipeRefresh != null ){
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        timesheetManager.addListener(this);
        // Throws if setTimesheet was not called before the fragment was shown.
        lblTimesheetName.setText(timesheet.getName());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        timesheetManager.removeListener(this);
    }

    /**
     * Shows one row per shift, or a single placeholder row when the timesheet has no shifts.
     */
    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            // This is the only place the cache is filled, so after recordsUpdated nulls it, the
            // next layout pass fetches a fresh list here.
            if( shifts == null ){
                shifts = timesheetManager.shiftsForTimesheet(timesheet);
            }
            int size = shifts.size();
            // For example, zero shifts gives a count of 1, getItem(0) returns null, and getView
            // inflates the empty placeholder row.
            return (size == 0 ? 1 : size);
        }

        @Override
        public Object getItem(int position) {
            // Covers the placeholder position: with an empty list, position 0 is out of range and
            // yields null.
            if( position < shifts.size() ){
                return shifts.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EETimesheetShift element = (EETimesheetShift) getItem(position);
            View v = null;

            if(element != null) {

                ItemViewHolder holder = null;
                // A recycled view is reused only if its tag is a holder. The placeholder row has
                // no tag, so recycling it leaves holder null and a fresh shift_row is inflated.
                if (convertView != null) {
                    v = convertView;
                    holder = (ItemViewHolder) v.getTag();
                }

                if (holder == null) {
                    v = getActivity().getLayoutInflater().inflate(R.layout.shift_row, null);

                    holder = new ItemViewHolder();
                    holder.view = v;
                    holder.contentView = v.findViewById(R.id.contentView);
                    holder.textView1 = (TextView) v.findViewById(R.id.textView1);
                    holder.textView2 = (TextView) v.findViewById(R.id.textView2);
                    holder.textView3 = (TextView) v.findViewById(R.id.textView3);
                    holder.imageView = (ImageView) v.findViewById(R.id.imageView1);
                    holder.colorSwatch = v.findViewById(R.id.colorSwatch);
                    holder.colorSwatch2 = v.findViewById(R.id.colorSwatch2);
                    holder.actionView = v.findViewById(R.id.actionView);
                    holder.btnConfirm = v.findViewById(R.id.btnConfirm);
                    holder.btnMessage = v.findViewById(R.id.btnAddMessage);
                    holder.btnEdit = v.findViewById(R.id.btnEdit);
                    v.setTag(holder);
                }
                configureRow(holder, element);

            } else {
                // The placeholder is left untagged, so it is never rebound as a shift row.
                v = getActivity().getLayoutInflater().inflate(R.layout.timesheet_row_empty, null);
            }
            return v;
        }

        // Builds the date line, the time and length line and the group name in the organisation's
        // time zone. It then sets the state swatches and the tinted icon, and reattaches the
        // button handlers to the reused holder.
        private void configureRow(final ItemViewHolder holder, EETimesheetShift shift){
            // Indexed by day of month minus one, so the 31 entries cover days 1 to 31.
            final String[] daysOrdinals = {"1st", "2nd", "3rd", "4th", "5th", "6th", "7th", "8th", "9th", "10th", "11th", "12th", "13th", "14th", "15th", "16th", "17th", "18th", "19th", "20th", "21st", "22nd", "23rd", "24th", "25th", "26th", "27th", "28th", "29th", "30th", "31st"};

            // Determine if shift is in progress first.
            boolean isInProgress = false;
            // A clock-off time that is missing or at epoch 0 both count as a shift still running.
            if( shift.getClockOffDate() == null || shift.getClockOffDate().getTime() == 0 ){
                isInProgress = true;
            }

            Calendar cal = Calendar.getInstance();


            // This will have to set the default timezone to the org time zone, since
            // these are date objects and not formatted strings. the default timezone
            // will be restored after the values are calculated
            EEOrg org = timesheetManager.getUser().getCurrentOrg();
            // The %t conversions applied to a Date use the JVM default zone. The default is
            // therefore swapped to the org zone while the strings are built and put back
            // afterwards, and it is process-wide while changed.
            java.util.TimeZone defTimeZone = java.util.TimeZone.getDefault();
            String tzString = null;
            if( org != null ){
                tzString = org.getTimeZone();
            }
            if( tzString != null ){
                java.util.TimeZone orgTimeZone = java.util.TimeZone.getTimeZone(tzString);
                // TimeZone.getTimeZone returns GMT for an unrecognised ID rather than null, so an
                // unknown zone string formats these times in GMT.
                if( orgTimeZone != null ){
                    java.util.TimeZone.setDefault(orgTimeZone);
                    cal.setTimeZone(orgTimeZone);
                }
            }

            // date time strings
            Locale defLocale = Locale.getDefault();
            cal.setTime(shift.getClockOnDate());
            // Uses cal, which carries the org zone. A clock-on on day 3 picks daysOrdinals[2] and
            // gives text such as "Monday 3rd of March".
            String weekday = String.format(defLocale, "%1$tA %2$s of %1$tB", cal, daysOrdinals[cal.get(Calendar.DAY_OF_MONTH)-1]);
            // Formats the Date in the default zone, which is the org zone at this point, and gives
            // text such as "9:05 am".
            String startTime = String.format("%1$tl:%1$tM %1tp", shift.getClockOnDate());
            String endTime = null;

            if(isInProgress){
                endTime = "TBA";
            } else {
                endTime = String.format("%1$tl:%1$tM %1tp", shift.getClockOffDate());
            }

            // Divides by 3600 to turn seconds into hours; for example, 27000 gives 7.50 in the "
            // (%.2f hours)" suffix.
            double length = shift.getCalculatedLength()/3600.0;
            String lengthStr = null;

            String timeSummary = String.format(defLocale, "%s - %s", startTime, endTime);

            if(isInProgress) {
                lengthStr = timeSummary + " (In Progress)";
            } else {
                lengthStr = timeSummary + String.format(defLocale, " (%.2f hours)", length);
            }

            // This will restore the default timezone
            if( tzString != null ){
                // Restores only when tzString is set, which is the only case in which the default
                // could have been changed above.
                java.util.TimeZone.setDefault(defTimeZone);
            }

            // Assign holder properties

            holder.shift = shift;
            holder.textView2.setText(lengthStr);

            holder.textView1.setText(weekday);

            holder.textView3.setText(shift.getGroupName());

            // Action View

            holder.actionView.setVisibility(View.GONE);

            // Colour Swatches
            int shiftState = shift.getShiftState();

            // Confirmed
            holder.colorSwatch.setVisibility(View.GONE);
            // The shift state is a bit set: the confirmed bit shows the first swatch and the
            // approved bit shows the second, and both can be visible together.
            if( (shiftState & EETimesheetShift.EEShiftFlagConfirmed) > 0 ){
                holder.colorSwatch.setVisibility(View.VISIBLE);
            }

            holder.colorSwatch2.setVisibility(View.GONE);
            if( (shiftState & EETimesheetShift.EEShiftFlagApproved) > 0 ){
                holder.colorSwatch2.setVisibility(View.VISIBLE);
            }

            // The icon stays hidden with the default tint unless a modified bit is set, and each
            // set bit overrides the tint chosen before it.
            int tint = ContextCompat.getColor(getActivity(), R.color.ee_shift_state_default);
            holder.imageView.setVisibility(View.GONE);

            if( (shiftState & EETimesheetShift.EEShiftFlagUserModified) > 0 ){
                tint = ContextCompat.getColor(getActivity(), R.color.ee_shift_state_usermod);
                holder.imageView.setVisibility(View.VISIBLE);
            }

            // This check runs after EEShiftFlagUserModified, so when both bits are set the
            // manager-modified colour wins.
            if( (shiftState & EETimesheetShift.EEShiftFlagManagerModified) > 0 ){
                tint = ContextCompat.getColor(getActivity(), R.color.ee_shift_state_managermod);
                holder.imageView.setVisibility(View.VISIBLE);
            }

            holder.imageView.setColorFilter(tint);

            // Attach Button Handlers
            holder.btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tappedEdit(holder);
                }
            });

            holder.btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tappedConfirm(holder);
                }
            });

            holder.btnMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tappedMessage(holder);
                }
            });
        }

    };

    /**
     * Held in a field so the OK handler can read the text typed into the dialog. Opening a second
     * dialog replaces it.
     */
    private EditText txtMessageField = null;
    /**
     * Prefills the existing message and titles the dialog "add" or "update" depending on whether
     * one exists. OK sends the text to the manager, stores it on the shift so the next open shows
     * "update", and redraws the list.
     */
    private void tappedMessage(final ItemViewHolder holder){
        final EETimesheetShift shift = holder.shift;
        String message = null;

        if( shift != null ){
            message = shift.getMessage();
        }

        txtMessageField = new EditText(getActivity());
        if( message != null ){
            txtMessageField.setText(message);
        }

        new AlertDialog.Builder(getActivity())
                .setTitle((message==null) || (message.length()==0) ? R.string.lbl_add_message : R.string.lbl_update_message)
                .setView(txtMessageField)
                .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stays 0 for shifts that are not EEActualShift, such as leave, and 0 is
                        // then the id sent with the message.
                        int shiftId = 0;
                        if( shift instanceof EEActualShift ){
                            EEActualShift actualShift = (EEActualShift)shift;
                            shiftId = actualShift.getOriginalShiftId();
                        }
                        timesheetManager.sendMessage(txtMessageField.getText().toString(), shiftId);
                        shift.setMessage(txtMessageField.getText().toString());
                        adapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton(getString(android.R.string.cancel), null)
                .create()
                .show();
    }

    /**
     * Only actual shifts can be confirmed; for any other type this does nothing. The list is
     * redrawn straight after the manager call.
     */
    private void tappedConfirm(final ItemViewHolder holder){

        if( holder.shift instanceof EEActualShift ){
            EEActualShift shift = (EEActualShift)holder.shift;
            timesheetManager.confirmShift(shift.getShiftId());
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Chooses the detail screen by shift subtype and replaces contentView with it, adding to the
     * back stack so Back returns to this list. A shift of any other type opens nothing.
     */
    private void tappedEdit(final ItemViewHolder holder){

        EETimesheetShift shift = holder.shift;

        EEDetailFragment editView = null;

        if( shift instanceof EEActualShift ){
            editView = new EEShiftDetailFragment();
            ((EEShiftDetailFragment) editView).setTimesheetManager(timesheetManager);
            ((EEShiftDetailFragment)editView).setShift((EEActualShift)shift);
        }

        if( shift instanceof EELeaveShift ){
            editView = new EELeaveDetailFragment();
            ((EELeaveDetailFragment) editView).setTimesheetManager(timesheetManager);
            ((EELeaveDetailFragment)editView).setShift((EELeaveShift)shift);
        }

        if( editView != null ){
            FragmentManager mgr = getFragmentManager();
            FragmentTransaction ftx = mgr.beginTransaction();
            ftx.replace(R.id.contentView, editView);
            ftx.addToBackStack(null);
            ftx.commit();
        }
    }

    ////////        ////////        ////////        ////////        ////////
    private static class ItemViewHolder {
        View view;
        /**
         * Reassigned on every bind and read by the button handlers and the row click listener.
         */
        EETimesheetShift shift;
        View contentView;
        TextView textView1, textView2, textView3;
        ImageView imageView;
        View colorSwatch, colorSwatch2;
        /**
         * actionView is the button panel. The click listener expects its parent view to contain
         * contentView.
         */
        View actionView, btnConfirm, btnMessage, btnEdit;
    }


    ////////        ////////        ////////        ////////        ////////
    private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

        // The panel of the row opened most recently, kept across clicks so that the next tap can
        // close it.
        private View currentActionView = null;

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            EETimesheetShift shift = (EETimesheetShift) parent.getItemAtPosition(position);
            ItemViewHolder holder = (ItemViewHolder) view.getTag();

            // The placeholder row has no shift and no tag, so it returns here before the holder is
            // used.
            if( shift == null ){
                return;
            }

            // Determine if shift is in progress first.
            boolean isInProgress = false;
            if( shift.getClockOffDate() == null || shift.getClockOffDate().getTime() == 0 ){
                isInProgress = true;
            }


            // Any open panel is closed and its row deselected first. Tapping the open row again
            // falls through to the else branch and just clears it, which toggles the panel. A
            // panel that a rebind has hidden since counts as closed, so the tap opens it again.
            boolean tappedOpenPanel = currentActionView == holder.actionView && holder.actionView.getVisibility() == View.VISIBLE;
            // Closes the previous panel even when it belongs to a different, possibly recycled,
            // row, and clears that row's highlight.
            if( currentActionView != null ){
                currentActionView.setVisibility(View.GONE);
                View previous = (View)currentActionView.getParent();
                // Clear the selected state of the previously opened row
                previous.findViewById(R.id.contentView).setSelected(false);
            }

            if( !tappedOpenPanel ){

                // The message button is always hidden here, so only confirm and edit can appear in
                // the panel.
                holder.btnConfirm.setVisibility(View.VISIBLE);
                holder.btnMessage.setVisibility(View.GONE);
                holder.btnEdit.setVisibility(View.VISIBLE);

                holder.btnConfirm.setFocusable(false);
                holder.btnMessage.setFocusable(false);
                holder.btnEdit.setFocusable(false);

                ArrayList<Button> buttons = new ArrayList<Button>();
                buttons.add((Button) holder.btnConfirm);
                buttons.add((Button) holder.btnEdit);

                int shiftState = shift.getShiftState();

                if( (shiftState & EETimesheetShift.EEShiftFlagConfirmed) > 0 ){
                    holder.btnConfirm.setVisibility(View.GONE);
                    buttons.remove(holder.btnConfirm);
                }

                // Confirming needs a finished shift, so in-progress shifts lose the confirm option
                // as well.
                if( isInProgress ){
                    holder.btnConfirm.setVisibility(View.GONE);
                    buttons.remove(holder.btnConfirm);
                }

                if( shift instanceof EELeaveShift ){
                    holder.btnConfirm.setVisibility(View.GONE);
                    holder.btnMessage.setVisibility(View.GONE);
                    buttons.remove(holder.btnConfirm);
                    buttons.remove(holder.btnMessage);
                }

                currentActionView = holder.actionView;

                // Manually set the selected state of the content view
                View rowView = (View)currentActionView.getParent();
                View top = rowView.findViewById(R.id.contentView);
                if( top != null ){
                    top.setSelected(true);
                }

                // With two options, the panel is shown. With one, for example an already confirmed
                // or leave shift where only edit remains, edit runs at once and the panel stays
                // hidden.
                if( buttons.size() > 1 ){
                    holder.actionView.setVisibility(View.VISIBLE);

                } else if( buttons.size() > 0 ){

                    // Auto select the single visible menu option
                    buttons.get(0).performClick();
                }

            } else {
                // Clearing the panel here means the next tap on any row opens its panel.
                currentActionView = null;
            }
        }
    };

    ////////        ////////        ////////        ////////        ////////
    ///            Interface : ModuleListener
    ////////        ////////        ////////        ////////        ////////

    @Override
    public void recordsUpdated(EEModuleManager manager) {
        // Dropping the cache makes getCount fetch the updated shifts during the redraw.
        shifts = null;
        adapter.notifyDataSetChanged();
        endRefresh();
    }

    @Override
    public void notifyModuleErrorState(String reason, String title) {
        // The error can arrive after the fragment has detached, when there is no activity to build
        // the dialog with.
        if( getActivity() == null ){
            return;
        }

        endRefresh();

        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(reason)
                .create()
                .show();
    }

}
