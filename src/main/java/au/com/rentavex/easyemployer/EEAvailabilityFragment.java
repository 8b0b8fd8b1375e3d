/*
 * Shows one week of a user's availability as a list of day headers and time ranges, lets the user
 * page between weeks, open a day for editing, and submit changes to a server through an
 * EEAvailabilityManager. refreshData is the hub: it matches the week start dateFrom to a cached
 * EEAvailabilityPeriod, or requests a download when none covers it, and splits that period's
 * availabilities into one EEAvailabilityRangeCollection per day. The list adapter flattens those
 * collections into indexPaths and, while doing so, sets changesDetected, which gates the
 * week-change prompt and whether manager updates reload the data. periodFromRanges turns the
 * edited collections back into a period for submission. The manager must be set before onCreate,
 * and the fragment listens for manager updates only between onResume and onPause.
 */
package au.com.rentavex.easyemployer;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import au.com.rentavex.easyemployer.api.EEAvailability;
import au.com.rentavex.easyemployer.api.EEAvailabilityManager;
import au.com.rentavex.easyemployer.api.EEAvailabilityPeriod;
import au.com.rentavex.easyemployer.api.EEAvailabilityRangeCollection;
import au.com.rentavex.easyemployer.api.EEOrg;
import au.com.rentavex.easyemployer.api.EEUser;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class EEAvailabilityFragment extends Fragment implements EEAvailabilityManager.EEAvailabilityListener {

    /**
     * Root of the inflated layout; null until onCreateView runs, which is how refreshData knows
     * whether the date label and lock icon exist yet.
     */
    private View view;
    private ListView listView;
    private View actionView;
    Button btnPrev;
    Button btnNext;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Recomputed from the collections' modified flags only when the adapter rebuilds indexPaths;
     * tappedSubmit also clears it so the next manager update can reload the week.
     */
    boolean changesDetected = false;

    private EEAvailabilityManager availabilityManager;

    /**
     * One collection per day of the displayed week, index 0 being dateFrom's day; empty when
     * refreshData found no cached period covering dateFrom.
     */
    private ArrayList<EEAvailabilityRangeCollection> availabilityRanges;

    private SimpleDateFormat dateFormatter;
    /**
     * Start of the displayed week. It is kept if already set when onCreate runs, otherwise derived
     * there from the roster start. refreshData then snaps it to a period's start or to midnight,
     * and changeWeek moves it by seven days.
     */
    private Date dateFrom;

    /**
     * Flattened list rows as (day index, range index) pairs, where a range index of -1 marks a day
     * header and (-1, -1) the single placeholder row; setting it to null makes the next getCount
     * rebuild it.
     */
    ArrayList<Pair<Integer , Integer>> indexPaths = null;
    private BaseAdapter listAdapter = new BaseAdapter()
    {
        // Rebuilds indexPaths lazily. For example, three days holding 2, 0 and 1 ranges give
        // (0,-1), (0,0), (0,1), (1,-1), (2,-1), (2,0). Every day gets a header even with no
        // ranges, so the placeholder is added only when availabilityRanges itself is empty.
        @Override
        public int getCount() {
            if (indexPaths == null)
            {
                changesDetected = false;
                indexPaths = new ArrayList<>();
                for (int x=0; x<availabilityRanges.size(); x++) {
                    // add the date header
                    indexPaths.add(new Pair<>(x, -1));
                    EEAvailabilityRangeCollection collection = availabilityRanges.get(x);
                    if (collection.isModified())
                        changesDetected = true;
                    for (int r = 0; r < collection.getBakedRanges().size(); r++) {
                        indexPaths.add(new Pair(x, r));
                    }
                }
                // The submit and cancel bar is shown only while at least one day has unsaved
                // modifications.
                if (changesDetected && actionView != null)
                    actionView.setVisibility(View.VISIBLE);
                else
                    actionView.setVisibility(View.GONE);
                if (indexPaths.size() == 0)
                    indexPaths.add(new Pair(-1, -1));
            }
            return indexPaths.size();
        }

        @Override
        public Object getItem(int position) {
            return indexPaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        // Each call inflates a new row from one of three layouts chosen by the pair: a range row
        // when the range index is 0 or more, a day header when only the day index is, and the
        // placeholder otherwise.
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Pair<Integer,Integer> path = (Pair) getItem(position);

            DateFormat timeFormatter = DateFormat.getTimeInstance(DateFormat.SHORT);
            Calendar calendar = Calendar.getInstance();
            TimeZone tz = availabilityManager.getTimeZone();
            Date date = dateFrom;
            View view = null;

            calendar.setTimeZone(tz);
            timeFormatter.setTimeZone(tz);

            if (path.second >= 0)
            {
                // If it's not a header, then it must be a row entry.
                EEAvailabilityRangeCollection.EEAvailabilityRange r = availabilityRanges.get(path.first).getBakedRanges().get(path.second);
                // The range's type code is resolved through its own day's collection to get the
                // display name and colour.
                EEAvailabilityRangeCollection.EEAvailabilityType t = availabilityRanges.get(path.first).getType(r.type);

                view = View.inflate(getActivity(), R.layout.availability_row, null);
                TextView txtTitle = view.findViewById(R.id.lblTitle);
                TextView txtMessage = view.findViewById(R.id.lblMessage);
                View txtStatus = view.findViewById(R.id.lblStatus);
                View colourView = view.findViewById(R.id.view1);

                // Update the combined date, so we can display properly
                calendar.setTime(date);
                // The range's from and to times are second offsets within a day; adding them to
                // dateFrom yields instants whose time of day, formatted in the manager's time
                // zone, is all the row shows. With dateFrom at midnight, fromTime 32400 and toTime
                // 61200 display as 09:00 and 17:00 in the short time format.
                calendar.add(Calendar.SECOND, (int)r.fromTime);
                Date fromTime = calendar.getTime();

                calendar.setTime(date);
                calendar.add(Calendar.SECOND, (int)r.toTime);
                calendar.setTimeZone(tz);
                Date toTime = calendar.getTime();

                txtTitle.setText(t.name);
                txtMessage.setText(String.format("%s (%s - %s)", r.name, timeFormatter.format(fromTime), timeFormatter.format(toTime)));
                txtStatus.setVisibility(View.INVISIBLE);
                colourView.setBackgroundColor(t.color);

            } else if (path.first >= 0) {
                // Create heading cell
                view = View.inflate(getActivity(), R.layout.availability_header, null);
                TextView title = view.findViewById(R.id.textView);
                // The header date is dateFrom plus the day index, so index 2 of a week starting on
                // a Monday shows that Wednesday, as weekday, full month name and day of month in
                // the default locale.
                calendar.setTime(dateFrom);
                calendar.setTimeZone(tz);
                calendar.add(Calendar.DATE, path.first);
                SimpleDateFormat sdf = new SimpleDateFormat("E, MMMM d", Locale.getDefault());
                sdf.setTimeZone(tz);
                title.setText(sdf.format(calendar.getTime()));
            } else {
                // The placeholder row depends on whether the manager's request queue reports being
                // online.
                if (availabilityManager.getRequestQueue().isOnline()) {
                    view = View.inflate(getActivity(), R.layout.availability_row_empty, null);
                } else {
                    view = View.inflate(getActivity(), R.layout.availability_row_offline, null);
                }
            }

            return view;
        }
    };

    /**
     * Swipe-to-refresh handler. It requests the week from dateFrom to one second before dateFrom
     * plus seven days; the spinner started by the gesture is stopped in refreshData once a cached
     * period covers dateFrom.
     */
    private void onRefreshBegin()
    {
        // Refresh data in background.
        TimeZone tz = availabilityManager.getTimeZone();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(tz);
        calendar.setTime(dateFrom);

        calendar.add(Calendar.DATE, 7);
        calendar.add(Calendar.SECOND, -1);

        Date toDate = calendar.getTime();

        availabilityManager.DownloadAvailability(dateFrom, toDate);
    }

    /**
     * Fills the first six slots with year, zero-based month, day, hour, minute and second of the
     * date as seen in the manager's time zone; an array shorter than six is left untouched.
     * Setting the zone after the time still gives zone-local fields, because Calendar recomputes
     * them from the instant on each get.
     */
    private void getDateComponents(Date date, int[] components)
    {
        Calendar calendar = Calendar.getInstance();
        TimeZone tz = availabilityManager.getTimeZone();

        if (components.length >= 6) {
            calendar.setTime(date);
            calendar.setTimeZone(tz);
            components[0] = calendar.get(Calendar.YEAR);
            components[1] = calendar.get(Calendar.MONTH);
            components[2] = calendar.get(Calendar.DAY_OF_MONTH);
            components[3] = calendar.get(Calendar.HOUR_OF_DAY);
            components[4] = calendar.get(Calendar.MINUTE);
            components[5] = calendar.get(Calendar.SECOND);
        }
    }

    /**
     * True when the displayed period is locked, and also when no cached period covers the week
     * yet; in both cases tapping a row shows a locked message instead of opening the editor.
     */
    private boolean periodLocked = false;
    /**
     * Rebuilds the week view. With includeRanges false, only the range label, lock icon and
     * adapter are refreshed, leaving the current collections and any unsaved edits intact.
     */
    private void refreshData(boolean includeRanges)
    {
        TimeZone tz = availabilityManager.getTimeZone();
        Calendar calendar = Calendar.getInstance();
        EEAvailabilityPeriod availabilityPeriod = null;

        // Picks a cached period whose half-open span, from inclusive to to exclusive, contains
        // dateFrom; if several match, the last one in the list wins.
        for (EEAvailabilityPeriod p : availabilityManager.getAvailabilityPeriods()) {
            if (p.getDateFrom().compareTo(dateFrom) <= 0 && p.getDateTo().compareTo(dateFrom) > 0) {
                availabilityPeriod = p;
            }
        }

        Date dateTo;

        if (availabilityPeriod != null) {
            // dateFrom snaps to the period's start, so the header label and day indices follow the
            // period rather than the requested instant.
            dateFrom = availabilityPeriod.getDateFrom();
            dateTo = availabilityPeriod.getDateTo();
            periodLocked = availabilityPeriod.isLocked();
            if (refreshLayout != null)
                refreshLayout.setRefreshing(false);
        } else {
            // No cached period: the window becomes midnight of dateFrom's day through one second
            // before seven days later. Editing is blocked, and a download is started with the
            // refresh spinner showing.
            calendar.setTime(dateFrom);
            calendar.setTimeZone(tz);
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            dateFrom = calendar.getTime();
            calendar.add(Calendar.DATE, 7);
            calendar.add(Calendar.SECOND, -1);
            dateTo = calendar.getTime();
            periodLocked = true;

            if (refreshLayout != null && !refreshLayout.isRefreshing())
                refreshLayout.setRefreshing(true);

            availabilityManager.DownloadAvailability(dateFrom, dateTo);
        }

        // view is still null when this runs from onCreate, so the label and lock icon are updated
        // only once the layout exists.
        if (view != null)
        {
            View lock = view.findViewById(R.id.lockView);
            SimpleDateFormat rangeFormat = new SimpleDateFormat("E, MMM d", Locale.getDefault());
            rangeFormat.setTimeZone(tz);
            String dateString = String.format("%s - %s", rangeFormat.format(dateFrom), rangeFormat.format(dateTo));
            TextView textView = view.findViewById(R.id.lblDateRange);
            textView.setText(dateString);
            if (periodLocked)
                lock.setVisibility(View.VISIBLE);
            else
                lock.setVisibility(View.GONE);
        }

        if (includeRanges) {
            availabilityRanges = new ArrayList<>();
            if (availabilityPeriod != null) {
                // Seven empty collections, one per day starting at the period's start day;
                // availabilities are then overlaid onto them.
                availabilityRanges.add(new EEAvailabilityRangeCollection());
                availabilityRanges.add(new EEAvailabilityRangeCollection());
                availabilityRanges.add(new EEAvailabilityRangeCollection());
                availabilityRanges.add(new EEAvailabilityRangeCollection());
                availabilityRanges.add(new EEAvailabilityRangeCollection());
                availabilityRanges.add(new EEAvailabilityRangeCollection());
                availabilityRanges.add(new EEAvailabilityRangeCollection());

                int[] data = new int[6];
                long secondsOffset = availabilityPeriod.getDateFrom().getTime() / 1000;

                // For each availability, the matching day is found by walking seven days from the
                // period start and comparing calendar dates with the availability's start date in
                // the manager's zone. Availabilities starting outside the week leave offset at -1
                // and are skipped.
                for (EEAvailability availability : availabilityPeriod.getAvailabilities()) {

                    Date dateBase = availabilityPeriod.getDateFrom();

                    getDateComponents(availability.getDateFrom(), data);

                    int startYear = data[0];
                    int startMonth = data[1];
                    int startDate = data[2];

                    int offset = -1;

                    for (int x = 0; x < availabilityRanges.size(); x++) {
                        getDateComponents(dateBase, data);

                        if (startYear == data[0] && startMonth == data[1] && startDate == data[2]) {
                            offset = x;
                        }
                        calendar.setTime(dateBase);
                        calendar.setTimeZone(tz);
                        calendar.add(Calendar.DATE, 1);
                        dateBase = calendar.getTime();
                    }

                    if (offset < 0 || offset >= availabilityRanges.size())
                        continue;

                    getDateComponents(availability.getDateTo(), data);

                    int endYear = data[0];
                    int endMonth = data[1];
                    int endDate = data[2];
                    int endHours = data[3];
                    int endMinutes = data[4];
                    int endSeconds = data[5];

                    // Create the default range
                    calendar.setTime(availability.getDateFrom());
                    calendar.setTimeZone(tz);

                    getDateComponents(availability.getDateFrom(), data);
                    startYear = data[0];
                    startMonth = data[1];
                    startDate = data[2];
                    // The start is seconds past midnight in the manager's zone and the length is
                    // whole seconds, so the end can run past 86400 when the availability crosses
                    // midnight.
                    long rangeStart = data[3] * 3600 + data[4] * 60 + data[5];
                    long rangeLength = (availability.getDateTo().getTime() - availability.getDateFrom().getTime()) / 1000;
                    Date pieceStart = availability.getDateFrom();
                    long rangeEnd = rangeStart + rangeLength;

                    // Splits the availability into one piece per day. Each pass overlays the
                    // current piece on day offset, then advances to the next midnight. Example:
                    // 22:00 on one day to 02:00 the next gives start 79200, length 14400 and end
                    // 93600. The end is capped to 86400, that day gets 79200 to 86400, and 7200
                    // seconds remain. The next pass starts at the following midnight with end 7200
                    // and gives 0 to 7200; start and end dates then match and the loop stops.
                    while (rangeLength > 0) {
                        // An end at or past 86340 seconds, within a minute of midnight, or any
                        // piece on a day before the end date, is stretched to the full day at
                        // 86400.
                        if (rangeEnd >= 86340 || startYear != endYear || startMonth != endMonth || startDate != endDate)
                            rangeEnd = 86400;

                        // Pieces of an availability that runs past the last day of the week push
                        // offset beyond the list and are dropped here.
                        if (offset < availabilityRanges.size())
                            availabilityRanges.get(offset).overlayAvailability("Custom", rangeStart, rangeEnd, availability.getAvailabilityType());

                        rangeLength -= (rangeEnd - rangeStart);
                        rangeEnd = 0;
                        rangeStart = 0;
                        offset++;

                        // If the range has ended then finish
                        if (startYear == endYear && startMonth == endMonth && startDate == endDate)
                            rangeLength = 0;
                        else {
                            // The next piece starts at midnight of the following day in the
                            // manager's zone; its length and end are recomputed from that point to
                            // the availability's end.
                            calendar.setTime(pieceStart);
                            calendar.setTimeZone(tz);
                            calendar.add(Calendar.DATE, 1);
                            calendar.set(Calendar.HOUR_OF_DAY, 0);
                            calendar.set(Calendar.MINUTE, 0);
                            calendar.set(Calendar.SECOND, 0);
                            calendar.set(Calendar.MILLISECOND, 0);
                            pieceStart = calendar.getTime();

                            getDateComponents(pieceStart, data);
                            startYear = data[0];
                            startMonth = data[1];
                            startDate = data[2];

                            getDateComponents(availability.getDateTo(), data);
                            endYear = data[0];
                            endMonth = data[1];
                            endDate = data[2];
                            endHours = data[3];
                            endMinutes = data[4];
                            endSeconds = data[5];

                            rangeLength = (availability.getDateTo().getTime() - pieceStart.getTime()) / 1000;
                            rangeStart = 0;
                            rangeEnd = endHours * 3600 + endMinutes * 60 + endSeconds;
                        }
                    }
                }
            }

            // Freshly loaded data counts as unmodified, so the adapter's rebuild reports no
            // changes and hides the action bar.
            for (EEAvailabilityRangeCollection c : availabilityRanges) {
                c.setModified(false);
            }
        }

        // Forces the adapter to rebuild its row mapping from the new collections.
        indexPaths = null;
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the period to submit: dateFrom to dateFrom plus 7 days, with one EEAvailability per
     * baked range of type 2 or 3, placed on its day, keeping that type.
     */
    private EEAvailabilityPeriod periodFromRanges() {

        EEAvailabilityPeriod availabilityPeriod = new EEAvailabilityPeriod();
        ArrayList<EEAvailability> list = new ArrayList<EEAvailability>();

        TimeZone tz = availabilityManager.getTimeZone();
        Calendar calendar = Calendar.getInstance();
        int dates[] = new int[6];

        calendar.setTime(dateFrom);
        calendar.setTimeZone(tz);
        availabilityPeriod.setDateFrom(dateFrom);
        calendar.add(Calendar.DATE, 7);
        availabilityPeriod.setDateTo(calendar.getTime());
        availabilityPeriod.setAvailabilities(list);

        Date date = dateFrom;
        // The day index and the date advance together, so each collection's ranges are stamped on
        // dateFrom plus its position in the list.
        for (EEAvailabilityRangeCollection collection : availabilityRanges)
        {
            for (EEAvailabilityRangeCollection.EEAvailabilityRange range : collection.getBakedRanges())
            {
                if (range.type == EEAvailabilityManager.AvailabilityTypeUnavailable || range.type == EEAvailabilityManager.AvailabilityTypeUnavailableRequest)
                {
                    EEAvailability availability = new EEAvailability();
                    getDateComponents(date, dates);

                    // Seconds past midnight are split into hours, minutes and seconds, so 34230
                    // becomes 9, 30, 30. A toTime of 86400 gives hour 24, which the default
                    // lenient Calendar rolls to midnight of the next day.
                    int fromSeconds = (int)range.fromTime;
                    dates[3] = fromSeconds / 3600;
                    dates[4] = (fromSeconds - dates[3] * 3600) / 60;
                    dates[5] = (fromSeconds - dates[3] * 3600 - dates[4] * 60);

                    availability.setDateFrom(getDateFromComponents(dates));

                    int toSeconds = (int)range.toTime;
                    dates[3] = toSeconds / 3600;
                    dates[4] = (toSeconds - dates[3] * 3600) / 60;
                    dates[5] = (toSeconds - dates[3] * 3600 - dates[4] * 60);

                    availability.setDateTo(getDateFromComponents(dates));

                    availability.setAvailabilityType(range.type);

                    list.add(availability);
                }
            }

            calendar.setTime(date);
            calendar.setTimeZone(tz);
            calendar.add(Calendar.DATE, 1);
            date = calendar.getTime();
        }

        return availabilityPeriod;
    }

    /**
     * Builds a Date in the manager's zone only from an array of exactly six components; any other
     * length returns null.
     */
    private Date getDateFromComponents(int[] components) {
        Date date = null;
        Calendar calendar = Calendar.getInstance();

        calendar.setTimeZone(availabilityManager.getTimeZone());

        if (components.length == 6) {
            calendar.set(components[0], components[1], components[2], components[3], components[4], components[5]);
            date = calendar.getTime();
        }

        return date;
    }

    /**
     * Asks for confirmation only when unsaved changes exist; confirming discards them, because
     * changeWeek rebuilds the collections from cached data.
     */
    private void tappedChangeWeek(final int direction)
    {
        // Display dialog
        AlertDialog dlg = new AlertDialog.Builder(getActivity())
                .setTitle("Clear changes")
                .setMessage("Changing weeks will clear the availability changes that you have made. Do you still wish to continue?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialogInterface, int i) {
                        changeWeek(direction);
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .create();

        if (changesDetected)
            dlg.show();
        else
            changeWeek(direction);
    }

    /**
     * Slides between weeks. A bitmap of the current screen is laid over the layout, dateFrom moves
     * by seven days times direction, -1 back and 1 forward, and the data is rebuilt. The snapshot
     * then slides off one side while the real view slides in from the other, each over 150 ms.
     */
    private void changeWeek(int direction)
    {
        // Take a screen print
        Bitmap bitmap = createImage();
        final ImageView imageView = new ImageView(getActivity());
        imageView.setImageBitmap(bitmap);

        final TimeZone tz = availabilityManager.getTimeZone();

        // Place the screen print over the top of the screen
        ViewGroup parent = (ViewGroup)view.getParent();
        parent.addView(imageView);

        indexPaths = null;

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateFrom);
        calendar.setTimeZone(tz);
        calendar.add(Calendar.DATE, direction * 7);
        dateFrom = calendar.getTime();

        refreshData(true);

        // Animate the screen print. Then remove it.
        imageView.setTranslationX(0.0f);
        // The live view starts a full width away on the side it enters from; moving forward, it
        // starts at plus the width and slides to 0 while the snapshot moves to minus the width.
        view.setTranslationX(direction * view.getWidth());

        ObjectAnimator animatorA = ObjectAnimator.ofFloat(imageView, "translationX", 0, direction * -view.getWidth());
        animatorA.setDuration(150);

        // Paging stays disabled until the snapshot animation ends or is cancelled, so a tap cannot
        // start a second transition mid-animation.
        btnNext.setClickable(false);
        btnPrev.setClickable(false);

        animatorA.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ViewGroup parent = (ViewGroup)imageView.getParent();
                parent.removeView(imageView);
                btnNext.setClickable(true);
                btnPrev.setClickable(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                btnNext.setClickable(true);
                btnPrev.setClickable(true);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorA.start();

        // Move the new screen in to place.
        ObjectAnimator animatorB = ObjectAnimator.ofFloat(view, "translationX", view.getTranslationX(), 0);
        animatorB.setDuration(150);
        animatorB.start();
    }

    /**
     * Renders the fragment's root view into an ARGB_8888 bitmap of the same pixel size, tagged
     * with the display's metrics; the view must be attached to a display.
     */
    private Bitmap createImage() {

        DisplayMetrics displaymetrics = new DisplayMetrics();
        view.getDisplay().getMetrics(displaymetrics);
        Bitmap b = Bitmap.createBitmap(displaymetrics, view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        view.draw(c);
        return b;
    }

    /**
     * The progress dialog is closed by a 2000 ms timer on the main thread, not by the outcome of
     * the submit.
     */
    private void displayWorkingMessage()
    {
        final ProgressDialog dlg = new ProgressDialog(getActivity());

        dlg.setTitle("Sending request");
        dlg.setMessage("Submitting data to server...");

        dlg.show();

        // Dismiss the dialog after a short delay
        final Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dlg.dismiss();
            }
        }, 2000);
    }

    /**
     * The period is built from the current collections before the choice dialog opens. Item 0
     * submits it once only and item 1 every week. Clearing changesDetected lets the next manager
     * update reload the week through notifyAvailabilityUpdate.
     */
    public void tappedSubmit()
    {
        final String[] actions = {"Once Only", "Every Week"};
        final EEAvailabilityPeriod period = periodFromRanges();
        new AlertDialog.Builder(getActivity())
                .setTitle("Submit to server")
                .setItems(actions, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        displayWorkingMessage();

                        boolean onceOnly = true;

                        if (which == 1)
                            onceOnly = false;

                        changesDetected = false;
                        availabilityManager.SubmitAvailability(period, null, onceOnly);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create().show();
    }

    /**
     * Works out where weeks begin before the first load. setAvailabilityManager must have been
     * called first, since the manager is read before anything else.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Calendar cal = Calendar.getInstance();
        int weekStart = cal.getFirstDayOfWeek();
        int hours = 0;
        int minutes = 0;
        int seconds = 0;
        int milliseconds = 0;

        EEUser user = availabilityManager.getUser();
        TimeZone tz = availabilityManager.getTimeZone();

        // The organisation matching the user's org id supplies the week's first day and start time
        // through its roster start. A missing roster start falls back to Date(0) read in the
        // manager's zone; with no matching organisation, the calendar's locale first day and
        // midnight are used.
        for (EEOrg org : user.getOrganisations())
        {
            if (org.getOrgId() == user.getOrgId()) {
                Date rosterStart = org.getRosterStart();

                if (rosterStart == null)
                    rosterStart = new Date(0);

                cal.setTime(rosterStart);
                cal.setTimeZone(tz);
                weekStart = cal.get(Calendar.DAY_OF_WEEK);
                hours = cal.get(Calendar.HOUR_OF_DAY);
                minutes = cal.get(Calendar.MINUTE);
                seconds = cal.get(Calendar.SECOND);
                milliseconds = cal.get(Calendar.MILLISECOND);
            }
        }

        // Get date (today) from local clock
        if (dateFrom == null) {
            cal.setTime(new Date());
            cal.setTimeZone(tz);

            while (cal.get(Calendar.DAY_OF_WEEK) != weekStart)
                cal.add(Calendar.DATE, -1);

            cal.set(Calendar.HOUR_OF_DAY, hours);
            cal.set(Calendar.MINUTE, minutes);
            cal.set(Calendar.SECOND, seconds);
            cal.set(Calendar.MILLISECOND, milliseconds);

            dateFrom = cal.getTime();
        }

        // Cached periods are checked only by their first entry's start weekday; if it differs from
        // the roster week start, the manager's cache is updated.
        if (availabilityManager.getAvailabilityPeriods().size() > 0) {
            cal.setTime(availabilityManager.getAvailabilityPeriods().get(0).getDateFrom());
            cal.setTimeZone(tz);
            if (cal.get(Calendar.DAY_OF_WEEK) != weekStart) {
                // Clear down the cached data as it is invalid.
                availabilityManager.updateAvailabilityCache();
            }
        }

        // This runs before the view exists, so only the collections and dateFrom are set up here.
        refreshData(true);

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.availability_view, null);

        actionView = view.findViewById(R.id.actionView);
        actionView.setVisibility(View.GONE);
        listView = view.findViewById(R.id.listView);

        listView.setAdapter(listAdapter);

        btnPrev = view.findViewById(R.id.btnPrev);
        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tappedChangeWeek(-1);
            }
        });
        btnNext = view.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tappedChangeWeek(1);
            }
        });

        Button btn = view.findViewById(R.id.submitButton);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tappedSubmit();
            }
        });

        btn = view.findViewById(R.id.cancelButton);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshData(true);
            }
        });

        // The root is stored before refreshData(false), so the new layout's date label and lock
        // icon are filled in from existing data.
        this.view = view;

        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRefreshBegin();
            }
        });
        // includeRanges false keeps the collections built in onCreate or edited in the detail
        // screen. This matters when the view is recreated on returning from that screen through
        // the back stack.
        refreshData(false);

        return view;
    }

    /**
     * Opens the day-detail editor for both the header and the range rows of a day, passing that
     * day's collection itself so edits land directly in availabilityRanges. The placeholder row,
     * with day index -1, is ignored.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            Pair<Integer,Integer> path = (Pair)parent.getItemAtPosition(position);

            Calendar calendar = Calendar.getInstance();
            TimeZone tz = availabilityManager.getTimeZone();

            EEAvailabilityRangeCollection collection = (availabilityRanges != null && path.first >= 0 && availabilityRanges.size() > path.first) ? availabilityRanges.get(path.first) : null;

            if (collection == null)
                return;

            if (!periodLocked)
            {
                EEAvailabilityDetailFragment fragment = new EEAvailabilityDetailFragment();
                fragment.setTimeZone(tz);
                fragment.setRangeCollection(collection);

                calendar.setTime(dateFrom);
                calendar.setTimeZone(tz);
                calendar.add(Calendar.DATE, path.first);

                fragment.setDate(calendar.getTime());
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // The detail fragment replaces contentView and is added to the back stack, so Back
                // returns to this week view.
                transaction.replace(R.id.contentView, fragment);
                transaction.addToBackStack(null);
                transaction.commit();
            } else {
                // Display message to user indicating that changes cant be made.
                new AlertDialog.Builder(getActivity())
                        .setTitle("Period Locked")
                        .setMessage("This period is currently locked. No changes are allowed at this time.")
                        .setPositiveButton(android.R.string.ok, null).create().show();
            }
        }
    };

    @Override
    public void onResume() {
        listView.setOnItemClickListener(itemClickListener);
        // Rebuilding the row mapping here picks up edits made in the detail screen; because those
        // mark collections modified, the action bar then appears.
        indexPaths = null;
        listAdapter.notifyDataSetChanged();
        // Paired with the removal in onPause, so manager updates reach this fragment only while it
        // is resumed.
        availabilityManager.addListener(this);
        getActivity().setTitle(getString(R.string.lbl_availability));
        super.onResume();
    }

    @Override
    public void onPause() {
        availabilityManager.removeListener(this);
        super.onPause();
    }

    public void setAvailabilityManager(EEAvailabilityManager manager)
    {
        availabilityManager = manager;
    }

    public EEAvailabilityManager getAvailabilityManager()
    {
        return availabilityManager;
    }

    /**
     * Reloads with downloaded data only while no unsaved changes exist, so a background update
     * does not overwrite edits in progress.
     */
    @Override
    public void notifyAvailabilityUpdate() {
        // Reload data if required
        if (!changesDetected)
            refreshData(true);
    }
}
