/*
 * Exercises the Leave module. After login it waits until the server has been asked for leave
 * shifts and the leave manager has stopped downloading, then opens Leave from the menu. Rows are
 * found by their leading text and tapped by position, and dates are set in the latest date picker
 * dialog and confirmed with its OK button. One test checks the listed requests, the balances, the
 * red negative balance and a refresh. The other files a request while the default zone is UTC and
 * checks what the server got, the list row and the detail.
 */
package au.com.rentavex.easyemployer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.text.DateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class LeaveTest extends AppTestCase {
  private static final ZoneId SYDNEY = ZoneId.of("Australia/Sydney");

  /**
   * Idling first runs pending fragment transactions, so the fragment found is the one now shown.
   */
  static Fragment screen(MainActivity main) {
    shadowOf(Looper.getMainLooper()).idle();
    return main.getFragmentManager().findFragmentById(R.id.contentView);
  }

  private static int rowOf(ListView list, String text) {
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      // Appending the newline makes the row's first text equal text exactly, rather than merely
      // start with it.
      if (texts(list.getAdapter().getView(i, null, list)).startsWith(text + "\n")) {
        return i;
      }
    }
    throw new AssertionError("No row " + text + " in\n" + rows(list));
  }

  static void tap(ListView list, String text) {
    int i = rowOf(list, text);
    list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    shadowOf(Looper.getMainLooper()).idle();
  }

  static void pickDate(LocalDate day) {
    DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
    // LocalDate months run from 1 to 12 while the dialog takes 0 to 11, hence the minus one.
    picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
    picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Opens Leave once the login's downloads (leave, then timesheets) have been answered. */
  private ListView openLeave(MainActivity main) {
    // The leave_shift request shows the download has started; without it, isDownloadingData could
    // be false only because nothing has begun yet.
    waitFor("the leave downloads", () -> server.requests.stream().anyMatch(r -> r.path().endsWith("/leave_shift"))
        && !main.getAppState().getLeaveRequestManager().isDownloadingData());
    openModule(main, "Leave");
    return (ListView) screen(main).getView().findViewById(R.id.tableView);
  }

  @Test
  public void theListShowsTheRequestsAndTheEntitlementBalances() throws Exception {
    MainActivity main = logInToMenu("alex", "alex-pass");
    ListView list = openLeave(main);

    String rows = rows(list);
    assertTrue(rows, rows.startsWith("Leave Requests\n"));
    assertTrue(rows, rows.contains("Annual leave entitlement\nAwaiting Approval\n"));
    assertTrue(rows, rows.contains("Personal/carer's entitlement\nDeclined\n"));
    assertTrue(rows, rows.contains("Annual leave entitlement\nApproved\n"));
    // Balances are shown to two decimals with an h suffix; the negative personal balance is then
    // checked to be red.
    assertTrue(rows, rows.endsWith("Entitlement Balances\nAnnual leave entitlement\n76.00 h\nPersonal/carer's entitlement\n-4.50 h\n"));
    int personal = rowOf(list, "Personal/carer's entitlement");
    TextView balance = (TextView) list.getAdapter().getView(personal, null, list).findViewById(R.id.textView2);
    assertEquals(Color.RED, balance.getCurrentTextColor());

    server.entitlements.get(0).put("balance", 70.5);
    SwipeRefreshLayout refresh = (SwipeRefreshLayout) screen(main).getView().findViewById(R.id.refreshLayout);
    // Calling onRefresh through the private mListener field runs the pull-to-refresh path without
    // a gesture. The spinner is set first so the wait below can see it stop.
    refresh.setRefreshing(true);
    ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
    waitFor("the refreshed balance", () -> rows(list).contains("Annual leave entitlement\n70.50 h\n") && !refresh.isRefreshing());
  }

  @Test
  public void aNewRequestReachesTheServerAndIsListedAwaitingApproval() throws Exception {
    // The device zone is UTC. While the editor is open the default must be Sydney, and once the
    // list is back it must be UTC again.
    TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    TimeZone device = TimeZone.getDefault();
    MainActivity main = logInToMenu("alex", "alex-pass");
    openLeave(main);
    screen(main).getView().findViewById(R.id.actionButton).performClick();
    EELeaveEditFragment editor = (EELeaveEditFragment) screen(main);
    assertEquals("Australia/Sydney", TimeZone.getDefault().getID());
    ListView form = (ListView) editor.getView().findViewById(R.id.listView);

    tap(form, "Leave Type");
    ListView types = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
    assertTrue(rows(types).contains("Personal Leave\n-4.50 h\n"));
    // Position 1 is the second type, Personal Leave, which the server later receives as
    // leave_type_id 602.
    types.performItemClick(null, 1, 1);
    // Thirty days ahead keeps the whole range in the future.
    LocalDate first = LocalDate.now(SYDNEY).plusDays(30);
    tap(form, "Start Date");
    pickDate(first);
    tap(form, "End Date");
    pickDate(first.plusDays(1));
    assertTrue(rows(form), rows(form).contains("Leave Type\nPersonal Leave\n"));
    // The expected text uses the short date format with Sydney as the default zone, as the editor
    // formats it.
    String shown = DateFormat.getDateInstance(DateFormat.SHORT).format(Date.from(first.atStartOfDay(SYDNEY).toInstant()));
    assertTrue(rows(form), rows(form).contains("Start Date\n" + shown + "\n"));
    editor.getActionButton().performClick();
    // The server holds four leaves before this, so a size of 5 means the new one has arrived, and
    // index 4 below is that one.
    waitFor("the new request", () -> server.leaves.size() == 5 && screen(main) instanceof EELeaveCollectionFragment);
    assertEquals(device, TimeZone.getDefault());

    JSONObject sent = server.leaves.get(4);
    assertEquals(602, sent.getInt("leave_type_id"));
    assertEquals(first.atStartOfDay(SYDNEY).toEpochSecond(), sent.getLong("date_start"));
    // The end goes out as one minute before the midnight after the end date. For a start at day D,
    // that is D+2 00:00 minus 60 seconds, the last minute of D+1.
    assertEquals(first.plusDays(2).atStartOfDay(SYDNEY).toEpochSecond() - 60, sent.getLong("date_end"));
    assertEquals(1, sent.getInt("paid"));
    ListView list = (ListView) screen(main).getView().findViewById(R.id.tableView);
    DateTimeFormatter day = DateTimeFormatter.ofPattern("EEE d MMM yyyy", Locale.ENGLISH);
    String period = first.format(day) + " - " + first.plusDays(1).format(day);
    // The period text is two dates as "EEE d MMM yyyy" in English, joined by " - ".
    waitFor("the server's answer in the list", () -> rows(list).contains(period + "\nPersonal/carer's entitlement\nAwaiting Approval\n"));

    tap(list, period);
    String detail = rows((ListView) screen(main).getView().findViewById(R.id.listView));
    // 15.2 paid hours for the two days is 7.6 a day, with none unpaid.
    assertTrue(detail, detail.contains("Unpaid Hours\n0.0\nPaid Hours\n15.2\nTotal Hours\n15.2\n"));
    assertTrue(detail, detail.contains("Status\nAwaiting Approval\n"));
  }
}
