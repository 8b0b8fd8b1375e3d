/*
 * Robolectric tests of the Notices module against the stub server in `server`. The tests edit the
 * server's JSON rows before logging in, drive the UI by finding and tapping rows, then check both
 * the views and the server's rows. `record` finds a server row by id under the server's lock.
 * `row` finds a visible notice by its subject, and `open` taps it and returns the HTML handed to
 * the detail WebView. `waitForNotices` must run after login and before opening the module, since
 * the assertions depend on the notices the sync fetched.
 */
package au.com.rentavex.easyemployer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class NoticesTest extends AppTestCase {

  /**
   * Returns the first row whose int field `key` equals `id`, scanning under the `server` lock so
   * the lists aren't changed mid-scan by other code holding it. optInt gives 0 for a missing key,
   * and findFirst().get() throws NoSuchElementException when nothing matches.
   */
  private JSONObject record(List<JSONObject> rows, String key, int id) {
    synchronized (server) {
      return rows.stream().filter(row -> row.optInt(key) == id).findFirst().get();
    }
  }

  private static View row(MainActivity main, String subject) {
    RecyclerView list = (RecyclerView) main.findViewById(R.id.tableView);
    // A one-element array, because the lambda can't assign a local. Only attached children are
    // scanned, and the loop doesn't stop at a match, so if subjects repeat the last row wins.
    View[] found = new View[1];
    waitFor("the notice " + subject, () -> {
      for (int i = 0; i < list.getChildCount(); i++) {
        TextView label = (TextView) list.getChildAt(i).findViewById(R.id.lblSubject);
        if (label != null && subject.equals(label.getText().toString())) {
          found[0] = list.getChildAt(i);
        }
      }
      return found[0] != null;
    });
    return found[0];
  }

  /** Taps the notice's row; returns the HTML that the detail's WebView was given. */
  private static String open(MainActivity main, String subject) {
    row(main, subject).performClick();
    settle();
    WebView body = (WebView) main.findViewById(R.id.messageContent);
    // The shadow keeps the data of the last loadDataWithBaseURL call, so this is the HTML exactly
    // as passed in, before any rendering.
    return shadowOf(body).getLastLoadDataWithBaseURL().data;
  }

  /** Waits until the login's sync has fetched the notices and the leave details of type 3. */
  private static void waitForNotices(MainActivity main) {
    // A leave notice's table is only complete once the leave details arrive, so a message
    // containing "</table>" shows they have; counting notices alone could pass too early.
    waitFor("the notices", () -> main.getAppState().getAuthenticator().getAuthenticatedUser().getNotices().stream()
        .anyMatch(notice -> notice.getMessage().contains("</table>")));
  }

  @Test
  public void noticesListReadAndLeaveDetails() throws Exception {
    // The body has a %, a # and a newline; the check below expects the newline turned into <br />
    // and the rest kept as typed.
    record(server.notices, "notice_id", 1001).put("body", "Could you take 50% of shift #3?\nThanks");
    // The leave runs from 09:00 thirteen days ago for 8 hours, so 09:00 to 17:00 on one day. The
    // server takes whole epoch seconds, hence the division by 1000, and all-day flags of 0 make
    // the detail show times as well as the date.
    Calendar start = Calendar.getInstance();
    start.add(Calendar.DAY_OF_MONTH, -13);
    start.set(Calendar.HOUR_OF_DAY, 9);
    start.set(Calendar.MINUTE, 0);
    Date from = start.getTime();
    Date to = new Date(from.getTime() + 8 * 3600 * 1000L);
    record(server.leaves, "leave_id", 801).put("date_start", from.getTime() / 1000).put("date_end", to.getTime() / 1000)
        .put("date_start_all_day", 0).put("date_end_all_day", 0);

    MainActivity main = logInToMenu("alex", "alex-pass");
    waitForNotices(main);
    // In the menu's texts a module's badge count follows its name, so "Notices\n1\n" means one
    // unread notice.
    assertTrue(texts(main), texts(main).contains("Notices\n1\n"));
    openModule(main, "Notices");
    TextView unread = (TextView) row(main, "Swap on Saturday?").findViewById(R.id.lblSubject);
    TextView read = (TextView) row(main, "Leave request approved").findViewById(R.id.lblSubject);
    // The unread subject is bold and in the unread colour. The read one may have no typeface at
    // all, hence the null check before isBold.
    assertEquals(Typeface.BOLD, unread.getTypeface().getStyle());
    assertEquals(main.getColor(R.color.notice_unread), unread.getCurrentTextColor());
    assertFalse(read.getTypeface() != null && read.getTypeface().isBold());

    String body = open(main, "Swap on Saturday?");
    assertTrue(body, body.startsWith("Could you take 50% of shift #3?<br />Thanks"));
    // Opening the notice marks user notice 1101 read on the server; each poll reads it through
    // `record`, under the lock.
    waitFor("the notice marked read", () -> record(server.userNotices, "user_notice_id", 1101).optInt("is_read") == 1);
    main.findViewById(R.id.closeButton).performClick();
    settle();
    DateFormat time = DateFormat.getTimeInstance(DateFormat.SHORT);
    // Built in the device's default locale: short start time, " to ", short end time, a space,
    // then the short start date.
    String dates = time.format(from) + " to " + time.format(to) + " " + DateFormat.getDateInstance(DateFormat.SHORT).format(from);
    String table = open(main, "Leave request approved");
    assertTrue(table, table.contains("<tr><td>Dates</td><td>" + dates
        + "</td></tr><tr><td>Comment</td><td>Family visit</td></tr><tr><td>Submitted</td>"));

    main.findViewById(R.id.closeButton).performClick();
    main.getFragmentManager().popBackStackImmediate(); // Back to the menu
    settle();
    // Once the notice is read, the menu no longer shows a count of 1 for Notices.
    assertFalse(texts(main), texts(main).contains("Notices\n1\n"));
    openModule(main, "Notices");
    synchronized (server) {
      // A copy of notice 1001 under id 1009 with a new subject, and an unread user notice 1109 for
      // it. Both are added under the lock so the server never holds one without the other.
      server.notices.add(new JSONObject(record(server.notices, "notice_id", 1001).toString()).put("notice_id", 1009).put("subject", "Roster out"));
      server.userNotices.add(new JSONObject().put("user_notice_id", 1109).put("org_id", 1).put("user_id", 7)
          .put("notice_id", 1009).put("location", 1).put("is_read", 0));
    }
    SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipeRefreshLayout);
    // The listener is read from SwipeRefreshLayout's private mListener field, so a refresh can be
    // started without simulating a drag.
    SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(swipe, "mListener");
    pull.onRefresh();
    row(main, "Roster out");

    // setRefreshing(true) comes first, so isRefreshing being false afterwards shows the offline
    // refresh turned the spinner off.
    setOnline(false);
    swipe.setRefreshing(true);
    pull.onRefresh();
    assertFalse(swipe.isRefreshing());
  }

  @Test
  public void aReplyReachesTheOriginalSender() {
    MainActivity main = logInToMenu("alex", "alex-pass");
    waitForNotices(main);
    openModule(main, "Notices");
    open(main, "Swap on Saturday?");
    main.findViewById(R.id.replyButton).performClick();
    settle();
    EditText subject = (EditText) main.findViewById(R.id.subjectField);
    // The reply form fills the subject with "Re: " followed by the original subject.
    assertEquals("Re: Swap on Saturday?", subject.getText().toString());
    ((EditText) main.findViewById(R.id.messageContent)).setText("Yes, I can.");
    main.findViewById(R.id.sendButton).performClick();
    // The send is complete once the server's user notice list has grown to the size checked here.
    waitFor("the reply's user notices", () -> server.userNotices.size() == 7);
    mainController.pause().stop();

    restartApp();
    MainActivity again = logInToMenu("alex", "alex-pass");
    openModule(again, "Synchronisation");
    ((RadioButton) again.findViewById(R.id.listOptionLog)).setChecked(true);
    settle();
    String log = texts(again.findViewById(R.id.tableView));
    // The log entry for the sent reply must show a sent time, and the log's text must contain no
    // "null".
    assertTrue(log, log.contains("Mail Notice\n\nSent: ") && !log.contains("null"));
    mainController.pause().stop();

    restartApp(); // Sam's device
    MainActivity sam = logInToMenu("sam", "sam-pass");
    waitForNotices(sam);
    openModule(sam, "Notices");
    // Sam receives the reply under the "Re:" subject, with the typed text at the start of its
    // body.
    assertTrue(open(sam, "Re: Swap on Saturday?").startsWith("Yes, I can."));
  }
}
