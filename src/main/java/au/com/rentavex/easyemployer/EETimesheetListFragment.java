/*
 * Lists every timesheet held by the manager, showing its date range and a badge with the number of
 * its shifts not yet confirmed. Tapping a row opens the item list fragment for that timesheet with
 * the same manager, on the back stack. Pull-to-refresh asks the manager to reload shifts and
 * timesheets. The manager must be set before the view is created and resumed, and callbacks arrive
 * only while the fragment is resumed.
 */
package au.com.rentavex.easyemployer;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import au.com.rentavex.easyemployer.api.EEActualShift;
import au.com.rentavex.easyemployer.api.EEModuleManager;
import au.com.rentavex.easyemployer.api.EEOrg;
import au.com.rentavex.easyemployer.api.EETimesheet;
import au.com.rentavex.easyemployer.api.EETimesheetManager;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class EETimesheetListFragment extends Fragment implements EEModuleManager.ModuleListener {

    private EETimesheetManager timesheetManager;
    private ListView listView;
    private SwipeRefreshLayout swipeRefresh = null;

    public EETimesheetManager getTimesheetManager() {
        return timesheetManager;
    }

    public void setTimesheetManager(EETimesheetManager timesheetManager) {
        this.timesheetManager = timesheetManager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.timesheet_view, null);

        listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                beginRefresh();
            }
        });

        return view;
    }

    private void beginRefresh(){
        timesheetManager.updateShifts();
        // Two reloads are started, and whichever reports first through recordsUpdated or the error
        // callback stops the spinner.
        timesheetManager.updateTimesheets();
    }

    private void endRefresh(){
        if ( swipeRefresh != null ){
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        timesheetManager.addListener(this);
        adapter.notifyDataSetChanged();
        getActivity().setTitle(getString(R.string.lbl_timesheets));
    }

    @Override
    public void onPause() {
        super.onPause();
        timesheetManager.removeListener(this);
    }

    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            // Reads the manager's list on each call, so a plain notifyDataSetChanged is enough to
            // show new data.
            return timesheetManager.getTimesheets().size();
        }

        @Override
        public Object getItem(int position) {
            return timesheetManager.getTimesheets().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EETimesheet item = (EETimesheet)getItem(position);
            View v = null;

            // Recycled rows have no holder, so the three labels are looked up again on every bind.
            if( convertView == null ){
                v = getActivity().getLayoutInflater().inflate(R.layout.timesheet_row, null);
            } else {
                v = convertView;
            }

            TextView textView1 = (TextView) v.findViewById(R.id.lblHeader);
            TextView textView2 = (TextView) v.findViewById(R.id.lblTimesheetName);
            TextView textView3 = (TextView) v.findViewById(R.id.lblBadge);

            textView1.setText(item.getName());

            // The default zone is swapped so that DateFormat and the %t conversions format in the
            // org zone. It is always restored to the saved value after the date range is built.
            java.util.TimeZone defaultTimeZone = java.util.TimeZone.getDefault();
            String tzString = null;
            EEOrg org = timesheetManager.getUser().getCurrentOrg();
            if( org != null ){
                tzString = org.getTimeZone();
            }
            if( tzString != null ){
                java.util.TimeZone orgTimeZone = java.util.TimeZone.getTimeZone(tzString);
                if( orgTimeZone != null ){
                    java.util.TimeZone.setDefault(orgTimeZone);
                }
            }

            String dateRange;
            // Steps back one second so that an end at midnight shows the previous day: an end of
            // 00:00:00 on the 8th becomes 23:59:59 on the 7th.
            Date end = new Date(item.getDateEnd().getTime() - 1000);
            Date start = item.getDateStart();
            // Each date is passed twice, once as a Date for %t conversions and once as a locale
            // short date string, so the format resource can use either form.
            dateRange = String.format(Locale.getDefault(), getString(R.string.format_timesheet_dates), start, DateFormat.getDateInstance(DateFormat.SHORT).format(start), end, DateFormat.getDateInstance(DateFormat.SHORT).format(end));
            textView2.setText(dateRange);
            java.util.TimeZone.setDefault(defaultTimeZone);

            int numUnconfirmed = 0;
            // Scans every shift the manager holds for each row bound, counting those that this
            // timesheet contains and whose confirmed bit is clear.
            for (EEActualShift s : getTimesheetManager().getShifts()){
                 if( item.containsShift(s) ){
                     if( (s.getShiftState() & EEActualShift.EEShiftFlagConfirmed) == 0 ){
                         numUnconfirmed++;
                     }
                 }
            }

            textView3.setText(Integer.toString(numUnconfirmed));

            // A count of zero hides the badge instead of showing "0".
            if( numUnconfirmed == 0 ){
                textView3.setVisibility(View.GONE);
            } else {
                textView3.setVisibility(View.VISIBLE);
            }

            return v;
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The new fragment shares this manager, so its confirms and edits act on the same data
            // this list reads.
            EETimesheet t = (EETimesheet)parent.getItemAtPosition(position);

            FragmentManager fm = getFragmentManager();
            FragmentTransaction ftx = fm.beginTransaction();

            EETimesheetItemListFragment listFragment = new EETimesheetItemListFragment();
            listFragment.setTimesheetManager(timesheetManager);
            listFragment.setTimesheet(t);

            ftx.replace(R.id.contentView, listFragment);
            ftx.addToBackStack(null);
            ftx.commit();
        }
    };

    ////////        ////////        ////////        ////////        ////////
    ///            Interface : ModuleListener
    ////////        ////////        ////////        ////////        ////////


    @Override
    public void recordsUpdated(EEModuleManager manager) {
        // Nothing is cached here, so redrawing is enough to pick up the reloaded data.
        adapter.notifyDataSetChanged();
        endRefresh();
    }

    @Override
    public void notifyModuleErrorState(String reason, String title) {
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
