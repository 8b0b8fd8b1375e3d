/*
 * Shows a compact time clock on top of EETimeClockFragment: a primary clock on/off button, a
 * secondary break button and one summary label. The inherited labels are created as detached
 * views, so updateLabels can copy one of them into labelView, or show a break countdown instead.
 * updateBreaks finds the open break and the breaks that may be started, then collapses either
 * button by zeroing its weight, height and margins. A tap on the break button ends the open break,
 * starts the only available break, or opens a picker backed by breakListAdapter over
 * availableBreaks. Each tap ends by re-running both update methods.
 */
package au.com.rentavex.easyemployer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import au.com.rentavex.easyemployer.api.EEActualShift;
import au.com.rentavex.easyemployer.api.EEActualShiftBreak;
import au.com.rentavex.easyemployer.api.EEAppState;
import au.com.rentavex.easyemployer.api.EEPositionTypeBreak;
import au.com.rentavex.easyemployer.api.EETimeClock;

import com.renveto.libnetwork.LRNetworkRequestQueue;

import java.util.ArrayList;
import java.util.Locale;

public class EETimeClockWidget extends EETimeClockFragment {

    private Handler handler = null;
    /**
     * The open break of the current shift. It is recomputed by each updateBreaks from the time
     * clock's shift.
     */
    private EEActualShiftBreak currentBreak = null;
    /**
     * Null rather than empty when nothing can be started. It is shared by tappedBreakButton, the
     * picker and the adapter.
     */
    private ArrayList<EEPositionTypeBreak> availableBreaks = null;
    private TextView labelView = null;
    private Button primaryButton = null;
    private Button secondaryButton = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.timeclock_widget_view, null);

        primaryButton = (Button) contentView.findViewById(R.id.primaryButton);
        secondaryButton = (Button) contentView.findViewById(R.id.secondaryButton);
        labelView = (TextView) contentView.findViewById(R.id.labelView);
        // Pointing the inherited clock button at primaryButton lets the base fragment's button
        // updates reach the visible button.
        timeClockButton = primaryButton;
        timeClockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tappedTimerButton(timeClockButton);
            }
        });
        secondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tappedBreakButton();
            }
        });

        // the base fragment updates these labels; they are kept off-screen and only read back
        lblGroupName = new TextView(getActivity());
        lblTimer = new TextView(getActivity());
        lblTimerLabel = new TextView(getActivity());
        lblShiftInfo = new TextView(getActivity());
        lblAltMessage = new TextView(getActivity());
        lblMessage = new TextView(getActivity());
        btnAddMessage = new Button(getActivity());
        lblBreakInfo = new TextView(getActivity());

        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void updateLabels() {
        super.updateLabels();

        if (currentBreak != null) {

            // Remaining time is start + max length - now, in milliseconds. For a 1800 s break
            // begun 10 minutes ago: -600000 + 1800000 = 1200000 ms, shown as remaining. After 35
            // minutes it is -300000, shown as overdue.
            long interval = (getTimeClock().getLocalAdjustedTime().getTime() - currentBreak.getDateStart().getTime()) * -1;
            int maxLength = currentBreak.getMaxLength() * 1000;
            interval = interval + maxLength;
            String label = getActivity().getString(R.string.lbl_remaining);
            if (interval < 0) {
                label = getActivity().getString(R.string.lbl_overdue);
            }
            labelView.setText(String.format(Locale.getDefault(), "%s %s", timePeriodDescription(interval), label));

        } else {

            // Fallback order: shift info with its line breaks removed, then the group name, then a
            // visible alternate message, then the no-shifts text.
            if (lblShiftInfo.getText().length() > 0) {
                labelView.setText(lblShiftInfo.getText().toString().replace("\n", ""));
            } else if (lblGroupName.getText().length() > 0) {
                labelView.setText(lblGroupName.getText());
            } else if (lblAltMessage.getVisibility() == View.VISIBLE) {
                labelView.setText(lblAltMessage.getText());
            } else {
                labelView.setText(R.string.lbl_timeclock_noshifts);
            }
        }
    }

    @Override
    protected void updateTimeclockButton(String buttonText, int secondsRemaining) {
        super.updateTimeclockButton(buttonText, secondsRemaining);

        String templateString = getActivity().getString(R.string.lbl_start_break);
        // Zero or less enables the break button with the plain label. A positive count disables it
        // and shows the count, e.g. "label (12)".
        if (secondsRemaining <= 0) {
            secondaryButton.setEnabled(true);
            secondaryButton.setFocusable(true);
            secondaryButton.setText(templateString);
        } else {
            secondaryButton.setEnabled(false);
            secondaryButton.setFocusable(false);
            templateString = String.format("%s (%d)", templateString, secondsRemaining);
            secondaryButton.setText(templateString);
        }
    }

    @Override
    protected void updateBreaks() {
        super.updateBreaks();

        EEAppState appState = getAppState();
        EETimeClock timerClk = appState.getTimeClock();
        LRNetworkRequestQueue queue = appState.getRequestQueue();

        EEActualShift shift = timerClk.getCurrentShift();
        // currentBreak follows the shift, so a break ended elsewhere is cleared here too.
        currentBreak = null;
        if (shift != null) {
            for (EEActualShiftBreak brk : shift.getBreaksTaken()) {
                // An end time at or before zero marks an open break, and the last one found wins.
                if (brk.getDateEnd().getTime() <= 0) {
                    currentBreak = brk;
                }
            }
        }

        // this updates the breaks button label and whether or not the button is shown
        // - the actual AlertDialog showing the break options is presented when the button is tapped
        boolean isOnline = queue.isOnline();
        availableBreaks = new ArrayList<>();
        if (shift != null) {
            for (EEPositionTypeBreak brk : shift.getAvailableBreaks()) {
                if (!isOnline && brk.isCombined()) {
                    continue;
                }
                availableBreaks.add(brk);
            }
        }
        // An empty list becomes null, so later code only tests for null.
        if (availableBreaks.size() == 0) {
            availableBreaks = null;
        }

        boolean hidePrimary = true;
        // The break button shows only while the shift is open (clock-off time at or before zero)
        // and some break is available or running.
        boolean hideSecondary = !(shift != null && shift.getClockOffDate().getTime() <= 0);
        if (availableBreaks == null && currentBreak == null) {
            hideSecondary = true;
        }

        // Enabled state comes from updateTimeclockButton. The primary button is hidden only while
        // the break button is enabled and a break is running. The text set here replaces the label
        // set there.
        if (secondaryButton.isEnabled()) {
            if (currentBreak != null) {
                secondaryButton.setText("End Break");
                hidePrimary = true;
            } else {
                secondaryButton.setText("Start Break");
                hidePrimary = false;
            }
        } else {
            hidePrimary = false;
        }

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) primaryButton.getLayoutParams();

        // Converts dp to pixels with rounding: at density 2.0, 48 dp gives 96 px and 4 dp gives 8
        // px.
        float scale = getActivity().getResources().getDisplayMetrics().density;
        int pixels = (int) (48 * scale + 0.5f);
        int margins = (int) (4 * scale + 0.5f);

        // A hidden button is collapsed to zero size and margins rather than having its visibility
        // changed.
        if (hidePrimary) {
            layoutParams.weight = 0;
            layoutParams.height = 0;
            layoutParams.setMargins(0, 0, 0, 0);
        } else {
            layoutParams.weight = 1;
            layoutParams.height = pixels;
            layoutParams.setMargins(margins, margins, margins, 0);
        }
        primaryButton.setLayoutParams(layoutParams);

        layoutParams = (LinearLayout.LayoutParams) secondaryButton.getLayoutParams();
        if (hideSecondary) {
            layoutParams.weight = 0;
            layoutParams.height = 0;
            layoutParams.setMargins(0, 0, 0, 0);
        } else {
            layoutParams.weight = 1;
            layoutParams.height = pixels;
            layoutParams.setMargins(margins, margins, margins, 0);
        }
        secondaryButton.setLayoutParams(layoutParams);

    }

    private void refreshData() {

        // Re-enables the clock button, then redraws the label and recomputes both break fields.
        timeClockButton.setEnabled(true);

        updateLabels();
        updateBreaks();
    }

    void tappedBreakButton() {

        EETimeClock timeClk = getAppState().getTimeClock();

        // Ends the open break. The refresh below then recomputes currentBreak from the time
        // clock's shift.
        if (currentBreak != null) {
            timeClk.clockOffBreak();
            this.currentBreak = null;
        } else if (availableBreaks != null) {
            if (availableBreaks.size() == 1) {
                timeClk.clockOnBreak(availableBreaks.get(0).getPositionTypeBreakId());
                this.availableBreaks = null;
            } else {
                // The picker returns at once, so refreshData runs before any choice is made. The
                // picker's listener only starts the chosen break.
                presentBreakPicker();
            }
        }
        refreshData();
    }

    private void presentBreakPicker() {
        new AlertDialog.Builder(getActivity())
                .setTitle("Please pick from the available breaks below.")
                .setAdapter(breakListAdapter, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes the same list the adapter displays.
                        EEPositionTypeBreak breakDefinition = availableBreaks.get(which);
                        getAppState().getTimeClock().clockOnBreak(breakDefinition.getPositionTypeBreakId());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
    }

    /**
     * Reads availableBreaks live. The picker is opened only while that list holds more than one
     * entry, so getCount never sees null there.
     */
    ListAdapter breakListAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return availableBreaks.size();
        }

        @Override
        public Object getItem(int position) {
            return availableBreaks.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent) {


            LayoutInflater inflater = LayoutInflater.from(getActivity());

            EEPositionTypeBreak breakDefinition = (EEPositionTypeBreak) getItem(position);
            View v = convertView;
            // A recycled row is reused; otherwise a new one is inflated.
            if (v == null) {
                v = inflater.inflate(R.layout.clocking_break_row_available, null);
            }

            String breakName = breakDefinition.getBreakName();
            // Seconds to milliseconds for timePeriodDescription, so 900 s becomes 900000.
            int interval = breakDefinition.getMaxSeconds();
            interval *= 1000;
            String detail = String.format("%s %s", timePeriodDescription(interval), getActivity().getString(R.string.lbl_available));

            TextView lblTitle = (TextView) v.findViewById(R.id.lblComment);
            lblTitle.setText(breakName);

            TextView lblDetail = (TextView) v.findViewById(R.id.lblTime);
            lblDetail.setText(detail);

            // The row's start/stop button is made invisible, so it still takes up its space.
            v.findViewById(R.id.btnStartStop).setVisibility(View.INVISIBLE);

            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // The padding is 20 dp across and 5 dp down, truncated rather than rounded: at density
            // 1.5 this gives 30 px and 7 px.
            v.setPadding((int) (20 * metrics.density), (int) (5 * metrics.density), (int) (20 * metrics.density), (int) (5 * metrics.density));

            return v;
        }
    };

}
