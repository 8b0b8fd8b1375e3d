/*
 * Robolectric UI tests for the timesheets screens that log in through AppTestCase helpers, open
 * the module, then tap rows and buttons and check both the redrawn views and the stub server's
 * shift records. The helpers all read the activity's single R.id.listView, which holds the
 * timesheet list, then a fortnight's shifts, then a shift's or leave's details as fragments are
 * pushed and popped. Confirmations and message edits reach the server asynchronously, so each test
 * waits on the server's JSON before asserting on the rows, and calls settle() after popping
 * fragments or clicking dialog buttons.
 */
package au.com.rentavex.easyemployer;

import static au.com.rentavex.easyemployer.RosterTest.row;
import static au.com.rentavex.easyemployer.RosterTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class TimesheetTest extends AppTestCase {

  /**
   * Logs in as the test user and opens the module, returning only once the list has more than one
   * child, so callers can tap rows without racing the download.
   */
  private MainActivity openTimesheets() {
    MainActivity main = logInToMenu("alex", "alex-pass");
    openModule(main, "Timesheets");
    waitFor("the timesheets", () -> list(main).getChildCount() > 1);
    return main;
  }

  private static ListView list(MainActivity main) {
    return (ListView) main.findViewById(R.id.listView);
  }

  /**
   * Pops immediately rather than scheduling the pop, so the previous screen's list is back in
   * place before settle() and the next row lookup.
   */
  private static void back(MainActivity main) {
    main.getFragmentManager().popBackStackImmediate();
    settle();
  }

  /**
   * Reaches only the most recently shown AlertDialog, so callers must have just opened the dialog
   * they mean to accept.
   */
  private static void ok() {
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    settle();
  }

  /**
   * The field holds epoch seconds, hence the multiplication by 1000 for Date's milliseconds (1000
   * s becomes 1,000,000 ms). Sydney time and the SHORT style are used to build the same range text
   * the list row is expected to show.
   */
  private static String day(JSONObject record, String field) throws Exception {
    DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT);
    format.setTimeZone(TimeZone.getTimeZone("Australia/Sydney"));
    return format.format(new Date(record.getLong(field) * 1000));
  }

  @Test
  public void timesheetsShowBadgesAndTheirShiftsAndConfirmClearsOneFromTheBadge() throws Exception {
    MainActivity main = openTimesheets();
    // Index 1 of the server's timesheets is the one the list titles "Current fortnight"; its two
    // dates build the expected range line.
    JSONObject current = server.timesheets.get(1);
    String range = day(current, "date_start") + " - " + day(current, "date_end");
    // Row texts are joined by newlines, so title, range and the badge count 2 must appear one
    // after another; the count covers the two unconfirmed shifts.
    waitFor("two unconfirmed in the badge", () -> rows(list(main)).contains("Current fortnight\n" + range + "\n2\n"));
    assertEquals(View.GONE, row(list(main), "Fortnight ending").findViewById(R.id.lblBadge).getVisibility());

    tap(list(main), "Current fortnight");
    assertTrue(texts(main).contains("Current fortnight"));
    String shifts = rows(list(main));
    // indexOf gives -1 for a missing row, so leave >= 0 proves the leave row exists and the strict
    // comparisons prove the order leave, ten-hour, six-hour; 9:00 am to 4:36 pm is 7 h 36 min,
    // shown as 7.60 hours.
    int leave = shifts.indexOf("9:00 am - 4:36 pm (7.60 hours)\nAnnual");
    int tenHours = shifts.indexOf("8:00 am - 6:00 pm (10.00 hours)\nHarbour Cafe > Kitchen > Cook");
    assertTrue(shifts, leave >= 0 && tenHours > leave && shifts.indexOf("9:00 am - 3:00 pm (6.00 hours)") > tenHours);
    assertEquals(View.VISIBLE, row(list(main), "4:36 pm").findViewById(R.id.colorSwatch).getVisibility());
    assertEquals(View.GONE, row(list(main), "(10.00 hours)").findViewById(R.id.colorSwatch).getVisibility());

    tap(list(main), "(10.00 hours)");
    row(list(main), "(10.00 hours)").findViewById(R.id.btnConfirm).performClick();
    // Server shift index 1 is the ten-hour shift; waiting on its is_confirmed flag comes before
    // settle() so the list redraw sees the change.
    waitFor("the confirmation", () -> server.shifts.get(1).optInt("is_confirmed") == 1);
    settle();
    assertEquals(View.VISIBLE, row(list(main), "(10.00 hours)").findViewById(R.id.colorSwatch).getVisibility());

    back(main);
    // After returning to the timesheet list the badge drops from 2 to 1; trim removes whitespace
    // around the badge's text.
    assertEquals("1", texts(row(list(main), "Current fortnight").findViewById(R.id.lblBadge)).trim());
  }

  @Test
  public void shiftAndLeaveDetailsShowTheirLengthsAndTheShiftIsConfirmedAndMessaged() throws Exception {
    // State 1 on the ten-hour shift is what makes its row show imageView1, checked just below and
    // again after confirming.
    server.shifts.get(1).put("state", 1);
    JSONObject leave = server.leaveShifts.get(0);
    // 36000 seconds is 10 hours, so the leave detail later reads 09:00 - 19:00 with a duration of
    // 10 hours.
    leave.put("date_end", leave.getLong("date_start") + 36000);
    MainActivity main = openTimesheets();
    tap(list(main), "Current fortnight");
    assertEquals(View.VISIBLE, row(list(main), "8:00 am - 6:00 pm").findViewById(R.id.imageView1).getVisibility());

    tap(list(main), "8:00 am - 6:00 pm");
    row(list(main), "8:00 am - 6:00 pm").findViewById(R.id.btnEdit).performClick();
    settle();
    String detail = rows(list(main));
    // Details come as label and value rows; with no breaks recorded, the clocked length and the
    // paid duration are both the full 10 hours from 08:00 to 18:00.
    assertTrue(detail, detail.contains("08:00 - 18:00\nClocked Length\n10 hours\nPaid Duration\n10 hours\nShift Type\nClocked\nStatus\nNot Confirmed\n"));
    assertTrue(detail, detail.contains("Role\nCook\nMessage\nStayed back for the stocktake\nBreaks\n(None Recorded)"));

    // The action button asks for confirmation in a dialog, so ok() must follow before the server
    // is polled.
    main.findViewById(R.id.actionButton).performClick();
    ok();
    waitFor("the confirmation", () -> server.shifts.get(1).optInt("is_confirmed") == 1);
    assertTrue(rows(list(main)).contains("Status\nConfirmed"));

    // The Message row opens an AlertDialog whose custom view is the EditText; the new text is sent
    // when the dialog is accepted.
    tap(list(main), "Message");
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    ((EditText) shadowOf(dialog).getView()).setText("Left at six");
    ok();
    waitFor("the message", () -> "Left at six".equals(server.shifts.get(1).optString("message")));
    assertTrue(rows(list(main)).contains("Message\nLeft at six"));

    back(main);
    // Back on the shift list, the confirmed row shows both the swatch and the state icon together.
    View confirmed = row(list(main), "8:00 am - 6:00 pm");
    assertEquals(View.VISIBLE, confirmed.findViewById(R.id.colorSwatch).getVisibility());
    assertEquals(View.VISIBLE, confirmed.findViewById(R.id.imageView1).getVisibility());

    // Tapping the leave row opens its own detail screen, laid out with type, duration and creation
    // rows instead of shift rows.
    tap(list(main), "Annual");
    String leaveDetail = rows(list(main));
    assertTrue(leaveDetail, leaveDetail.contains("Leave Details\n"));
    assertTrue(leaveDetail, leaveDetail.contains("09:00 - 19:00\nType\nAnnual Leave\nDuration\n10 hours\nCreated\n"));
  }
}
