/*
 * Builds a read-only summary of one worked shift: its times and lengths, type, confirmation
 * status, site, area and role, message, breaks and record timestamps. It then decides whether the
 * confirm action is offered. setTimesheetManager must be called before setShift or onResume,
 * because configureView reads the user and organisation from the manager. While the summary is
 * built, configureView switches the process-wide default time zone to the organisation's zone so
 * that every %t format uses it, and puts the saved zone back at the end. The confirm and message
 * dialogs call the manager, patch the local shift and rebuild the same view.
 */
package au.com.rentavex.easyemployer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.Button;
import android.widget.EditText;

import au.com.rentavex.easyemployer.api.EEActualShift;
import au.com.rentavex.easyemployer.api.EEActualShiftBreak;
import au.com.rentavex.easyemployer.api.EEGroup;
import au.com.rentavex.easyemployer.api.EEOrg;
import au.com.rentavex.easyemployer.api.EETimesheetManager;
import au.com.rentavex.easyemployer.api.EEUser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class EEShiftDetailFragment extends EEDetailFragment {

    /**
     * Supplies the user and organisation, and carries out confirm and send-message requests.
     */
    private EETimesheetManager timesheetManager;
    /**
     * Recomputed on each configureView; read by the dialog handlers.
     */
    private boolean canConfirm;
    private boolean canAddMessage;
    /**
     * Kept as a field so the OK listener of the message dialog can read what was typed.
     */
    private EditText txtMessageField;
    private EEActualShift shift;

    public EEShiftDetailFragment() {
        canConfirm = false;
        canAddMessage = false;
    }

    public void setTimesheetManager(EETimesheetManager t) {
        timesheetManager = t;
    }

    /**
     * Rebuilds at once, so the timesheet manager must already be set and s must not be null.
     */
    public void setShift(EEActualShift s) {
        shift = s;
        configureView();
    }

    private void configureView() {

        // Indexed by day of month minus one: day 1 gives "1st" and day 23 gives "23rd".
        String[] days = {"1st", "2nd", "3rd", "4th", "5th", "6th", "7th", "8th", "9th", "10th",
                "11th", "12th", "13th", "14th", "15th", "16th", "17th", "18th", "19th", "20th",
                "21st", "22nd", "23rd", "24th", "25th", "26th", "27th", "28th", "29th", "30th",
                "31st"};

        Date start = shift.getClockOnDate();
        Date end = shift.getClockOffDate();
        Calendar cal = Calendar.getInstance();

        // A null or zero clock-off means the shift is still running. The end is then set to now,
        // so lengths run to the present.
        boolean inProgress = end == null || end.getTime() == 0;
        if (inProgress) {
            end = new Date();
        }

        EEUser u = timesheetManager.getUser();
        EEOrg org = timesheetManager.getUser().getCurrentOrg();
        // Restored at the end of configureView. Between the two points, formatting of Date values
        // follows the organisation's zone.
        TimeZone oldDefaultTimeZone = TimeZone.getDefault();

        // With no organisation or no zone string, neither the default zone nor cal is changed, so
        // the device zone is used.
        String s = (org != null ? org.getTimeZone() : null);
        TimeZone orgTimeZone = (s != null ? TimeZone.getTimeZone(s) : null);
        if (orgTimeZone != null) {
            TimeZone.setDefault(orgTimeZone);
            cal.setTimeZone(orgTimeZone);
        }

        Locale locale = Locale.getDefault();
        DetailBuilder b = new DetailBuilder();

        // %tR is 24-hour HH:MM, giving "09:00 - 17:30", or "09:00 - TBA" while running.
        s = String.format(locale, "%1$tR - %2$tR", start, end);
        if (inProgress) {
            s = String.format(locale, "%1$tR - TBA", start);
        }

        cal.setTime(start);
        String day = days[cal.get(Calendar.DAY_OF_MONTH) - 1];
        // Argument 1 is reused for weekday and month name, as in "Monday 3rd of March".
        String startDate = String.format(locale, "%1$tA %2$s of %1$tB", start, day);

        // The key is year*10000 + month*100 + day with a zero-based month. It is only tested for
        // equality, so day 5 of month index 2 gives Y*10000+205 for year Y.
        long startDateKey = cal.get(Calendar.YEAR) * 10000 + cal.get(Calendar.MONTH) * 100 + cal.get(Calendar.DAY_OF_MONTH);

        cal.setTime(end);
        long endDateKey = cal.get(Calendar.YEAR) * 10000 + cal.get(Calendar.MONTH) * 100 + cal.get(Calendar.DAY_OF_MONTH);

        // A finished shift that ends on another day gets the end date appended from cal, which now
        // holds the end, e.g. " (Mar-01)".
        if (!inProgress && startDateKey != endDateKey) {
            s += String.format(locale, " (%1$tb-%1$td)", cal);
        }

        b.addHeader("Shift details", null);
        b.addLine(startDate, s, null);

        // A clock-off earlier than the clock-on clamps to zero seconds.
        double secs = (end.getTime() - start.getTime()) / (double) 1000;
        double duration = (secs < 0 ? 0 : secs);
        double hours = Math.floor(duration / 3600);
        double mins = Math.floor((duration - (hours * 3600)) / 60);
        // For 5400 s this gives "1 hours 30 minutes". For 1800 s the "0 hours " prefix is dropped,
        // giving "30 minutes". For 7200 s " 0 minutes" is removed, giving "2 hours". For 0 s only
        // "0 minutes" is left.
        String dur = String.format(locale, "%.0f hours %.0f minutes", hours, mins);
        dur = dur.replaceAll("^0 hours ", "");
        dur = dur.replace(" 0 minutes", "");
        if (inProgress) {
            dur = "TBA (Shift in Progress)";
        }
        b.addLine("Clocked Length", dur, null);

        // The paid value is treated as seconds. The row is left out when the value is zero or
        // less, and while the shift is running it repeats the TBA text.
        if (shift.getCalculatedPaid() > 0) {
            secs = shift.getCalculatedPaid();
            hours = Math.floor(secs / 3600);
            mins = Math.floor((secs - (hours * 3600)) / 60);
            s = String.format(locale, "%.0f hours %.0f minutes", hours, mins);
            s = s.replaceAll("^0 hours ", "");
            s = s.replace(" 0 minutes", "");
            if (inProgress) {
                s = dur;
            }
            b.addLine("Paid Duration", s, null);
        }

        b.addLine("Shift Type", shift.getShiftType(), null);

        // bit 1 of the shift state marks a confirmed shift
        if ((shift.getShiftState() & EEActualShift.EEShiftFlagConfirmed) > 0) {
            b.addLine("Status", "Confirmed", null);
        } else {
            b.addLine("Status", "Not Confirmed", null);
        }

        // The last group whose id matches wins. With no match, only the shift's own group name is
        // shown, as the role.
        EEGroup g = null;
        for (EEGroup group : u.getGroups()) {
            if (group.getGroupId() == shift.getGroupId()) {
                g = group;
            }
        }
        if (g != null) {
            String site = g.getSiteName();
            if (site == null) {
                site = "";
            }
            String area = g.getAreaName();
            if (area == null) {
                area = "";
            }
            String role = g.getRoleName();
            if (role == null) {
                role = "";
            }
            // Null names are shown as empty notes rather than passed on as null.
            b.addNote("Site", site, null);
            b.addNote("Area", area, null);
            b.addNote("Role", role, null);
        } else {
            String name = shift.getGroupName();
            if (name == null) {
                name = "";
            }
            b.addNote("Role", name, null);
        }

        String msg = shift.getMessage();
        if (msg == null) {
            msg = "";
        }
        // OnItemSelected opens the message editor for a row whose value1 is "Message".
        b.addNote("Message", msg, null);

        b.addHeader("Breaks", null);
        ArrayList<EEActualShiftBreak> breaks = shift.getBreaksTaken();
        // Breaks are listed in order of start time. A break with a null start would make compareTo
        // throw.
        Collections.sort(breaks, new Comparator<EEActualShiftBreak>() {
            @Override
            public int compare(EEActualShiftBreak lhs, EEActualShiftBreak rhs) {
                return lhs.getDateStart().compareTo(rhs.getDateStart());
            }
        });
        for (EEActualShiftBreak breakTaken : breaks) {

            // The comment replaces the "(Break)" label whenever one is present.
            s = "(Break)";

            if (breakTaken.getComment() != null) {
                s = breakTaken.getComment();
            }
            Date e = breakTaken.getDateEnd();
            // An open break is measured up to now.
            if (e == null || e.getTime() == 0) {
                e = new Date();
            }
            // For a break from 12:00 to 12:30 this gives 30.0 and the detail "12:00-12:30 (30m)".
            // %.0f rounds part minutes.
            double breakMinutes = (e.getTime() - breakTaken.getDateStart().getTime()) / (double) (1000 * 60);
            String breakDetail = String.format(locale, "%1$tR-%2$tR (%3$.0fm)", breakTaken.getDateStart(), e, breakMinutes);
            b.addLine(s != null ? s : "", (breakDetail != null ? breakDetail : ""), null);
        }
        if (shift.getBreaksTaken().size() == 0) {
            b.addLine("(None Recorded)", null);
        }

        b.addHeader("Record", null);
        // %tD is MM/DD/YY and %tT is HH:MM:SS, both in the organisation's zone.
        b.addLine("Created", String.format(locale, "%1$tD %1$tT", shift.getDateCreated()), null);
        b.addLine("Modified", String.format(locale, "%1$tD %1$tT", shift.getDateUpdated()), null);

        // Adding a message is allowed in every case. Confirming is allowed only when the shift is
        // unconfirmed and already clocked off.
        canConfirm = true;
        canAddMessage = true;
        if ((shift.getShiftState() & EEActualShift.EEShiftFlagConfirmed) > 0) {
            canConfirm = false;
            canAddMessage = true;
        }
        if (inProgress) {
            canConfirm = false;
        }

        // The flags are set before commit, so the action-button step after it sees the final
        // values.
        b.commit(this);

        if (getActionButton() != null) {
            if (canConfirm) {
                // Showing the button waits 200 ms through a Handler on the calling thread; hiding
                // it is immediate.
                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getActionButton().show();
                    }
                }, 200);
            } else {
                getActionButton().hide();
            }
        }

        TimeZone.setDefault(oldDefaultTimeZone);
    }

    @Override
    public void OnItemSelected(HashMap<String, String> item) {
        super.OnItemSelected(item);

        // The item must hold a "value1" entry, since its value is dereferenced before the flag is
        // checked.
        if (item.get("value1").equalsIgnoreCase("Message") && canAddMessage) {
            tappedMessageButton(null);
        }

    }

    @Override
    public void OnActionTapped() {
        super.OnActionTapped();
        // Always opens the confirm dialog; configureView hides the button when confirming is not
        // allowed.
        tappedConfirm(null);
    }

    private void displayWorkingMessage() {

    }

    private void tappedConfirm(Button sender) {
        new AlertDialog.Builder(getActivity())
                .setTitle("Confirm Shift")
                .setMessage("Please tap OK to confirm this shift")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The local state is patched right after the request call, so the rebuild
                        // shows Confirmed and hides the action button.
                        timesheetManager.confirmShift(shift.getShiftId());
                        // This sets the confirmed bit tested in configureView and keeps the
                        // other state bits.
                        shift.setShiftState(shift.getShiftState() | EEActualShift.EEShiftFlagConfirmed);
                        configureView();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel shows the action button again.
                        getActionButton().show();
                    }
                })
                .create()
                .show();
    }

    private void tappedMessageButton(Button sender) {
        String msg = null;
        if (shift != null) {
            msg = shift.getMessage();
        }
        txtMessageField = new EditText(getActivity());
        if (msg != null) {
            txtMessageField.setText(msg);
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(msg == null || msg.length() == 0 ? R.string.lbl_add_message : R.string.lbl_update_message)
                .setView(txtMessageField)
                .setPositiveButton(getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Sent against the original shift id. The same text is then stored
                                // locally and the view rebuilt so the Message note shows it.
                                timesheetManager.sendMessage(txtMessageField.getText().toString(), shift.getOriginalShiftId());
                                shift.setMessage(txtMessageField.getText().toString());
                                configureView();
                            }
                        })
                .setNegativeButton(getString(android.R.string.cancel),
                        null)
                .create()
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Needs setShift to have been called before the fragment resumes, because configureView
        // dereferences shift.
        configureView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
