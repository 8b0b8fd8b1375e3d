/*
 * Drives the Availability module through the shared harness: it logs in, opens the module and
 * reads the week list as text, where a day's rows are those between its date header and the next
 * header. Helpers open a day's block editor, tap blocks, set times in the latest time dialog, and
 * move between weeks, waiting until refreshing stops and the week button is clickable again. The
 * single test checks the current week's seeded rows, that Cancel reverts an edit, that a submitted
 * next-week day reaches the server as non-weekly not_approved rows, and that last week is locked.
 */
package au.com.rentavex.easyemployer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TimePicker;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class AvailabilityTest extends AppTestCase {
  /**
   * Every header text and epoch second is worked out in this zone, so they match what the app
   * shows and sends.
   */
  private static final ZoneId SYDNEY = ZoneId.of("Australia/Sydney");
  private MainActivity main;

  /**
   * Idling first runs pending fragment transactions, so the view belongs to whatever fragment now
   * fills contentView.
   */
  private View screen() {
    shadowOf(Looper.getMainLooper()).idle();
    return main.getFragmentManager().findFragmentById(R.id.contentView).getView();
  }

  private ListView list() {
    return (ListView) screen().findViewById(R.id.listView);
  }

  /**
   * Formats the day at noon in Sydney, so the zone conversion cannot move it to a neighbouring
   * date. A newline is added because texts ends each text with one. Returns the adapter position
   * used for taps and throws when no row matches.
   */
  private int header(LocalDate date) {
    SimpleDateFormat format = new SimpleDateFormat("E, MMMM d", Locale.getDefault());
    format.setTimeZone(TimeZone.getTimeZone(SYDNEY));
    String header = format.format(Date.from(date.atTime(12, 0).atZone(SYDNEY).toInstant())) + "\n";
    ListView list = list();
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      if (texts(list.getAdapter().getView(i, null, list)).equals(header)) {
        return i;
      }
    }
    throw new AssertionError(header + " not on screen");
  }

  /** The rows under the day's "E, MMMM d" header, up to the next header. */
  private String day(LocalDate date) {
    ListView list = list();
    StringBuilder out = new StringBuilder();
    // Scanning starts just after the header; a row that holds R.id.textView counts as the next
    // header and ends the day.
    for (int i = header(date) + 1; i < list.getAdapter().getCount(); i++) {
      View row = list.getAdapter().getView(i, null, list);
      if (row.findViewById(R.id.textView) != null) {
        break;
      }
      out.append(texts(row));
    }
    return out.toString();
  }

  private void openDay(LocalDate date) {
    int i = header(date);
    // The click goes by position only; idling lets the editor that opens be shown before its rows
    // are read.
    list().performItemClick(null, i, i);
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Taps the first row of the day editor that shows the text. */
  private void tapBlock(String text) {
    ListView list = list();
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
        list.performItemClick(null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
        return;
      }
    }
    throw new AssertionError("No block " + text);
  }

  /**
   * Collects all seven days from monday into the map, so two weeks can be gathered before
   * assertions pick out single days.
   */
  private void record(Map<LocalDate, String> days, LocalDate monday) {
    for (int i = 0; i < 7; i++) {
      days.put(monday.plusDays(i), day(monday.plusDays(i)));
    }
  }

  /**
   * The latest alert dialog's view is cast to a TimePicker. The minute is zeroed so pickTime(1)
   * means exactly 01:00, which stored(free, 1, 3) later looks for.
   */
  private void pickTime(int hour) {
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    ((TimePicker) shadowOf(dialog).getView()).setHour(hour);
    ((TimePicker) shadowOf(dialog).getView()).setMinute(0);
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  private void changeWeek(int id) {
    View button = screen().findViewById(id);
    // Waits until the button accepts taps. The second wait needs both the refresh to end and the
    // button to be clickable again before the new week is read.
    waitFor("the buttons", button::isClickable);
    button.performClick();
    SwipeRefreshLayout refresh = (SwipeRefreshLayout) screen().findViewById(R.id.refreshLayout);
    waitFor("the week", () -> !refresh.isRefreshing() && button.isClickable());
  }

  /**
   * True only when the first row spanning exactly from..to on that Sydney day is not_approved and
   * not weekly. A row with matching times but another type gives false.
   */
  private boolean stored(LocalDate date, int from, int to) {
    for (JSONObject row : server.availability) {
      if (row.optLong("date_start") == date.atTime(from, 0).atZone(SYDNEY).toEpochSecond()
          && row.optLong("date_end") == date.atTime(to, 0).atZone(SYDNEY).toEpochSecond()) {
        return row.optString("period_type").equals("not_approved") && row.optInt("weekly") == 0;
      }
    }
    return false;
  }

  @Test
  public void theWeekShowsItsRowsAndSubmitsADaysChanges() throws Exception {
    main = logInToMenu("alex", "alex-pass");
    openModule(main, "Availability");
    SwipeRefreshLayout refresh = (SwipeRefreshLayout) screen().findViewById(R.id.refreshLayout);
    waitFor("this week", () -> !refresh.isRefreshing());
    LocalDate today = LocalDate.now(SYDNEY);
    // with(DayOfWeek.MONDAY) stays inside the ISO week, so on a Sunday it goes back six days.
    LocalDate monday = today.with(DayOfWeek.MONDAY);
    View week = screen();
    assertEquals(View.GONE, week.findViewById(R.id.lockView).getVisibility());
    assertTrue(day(today).startsWith("Available\nEarly ("));
    assertTrue(day(today).contains("Unavailable - Approved\nCustom ("));

    // A tap toggles a block; Cancel puts the week back.
    String before = day(today);
    // before was taken ahead of the edit, so the comparison after Cancel covers every row of the
    // day.
    openDay(today);
    String blocks = rows(list());
    assertTrue(blocks, blocks.contains("Early (") && blocks.contains("Morning (") && blocks.contains("Afternoon (")
        && blocks.contains("Late (") && blocks.contains("Add a custom range"));
    tapBlock("Early (");
    // Popping the back stack stands in for Back; the pending change must then show the bar holding
    // Cancel and Submit.
    main.getFragmentManager().popBackStackImmediate(); // Back
    assertEquals(View.VISIBLE, screen().findViewById(R.id.actionView).getVisibility());
    assertTrue(day(today).startsWith("Unavailable - Requested\nEarly ("));
    screen().findViewById(R.id.cancelButton).performClick();
    assertEquals(View.GONE, screen().findViewById(R.id.actionView).getVisibility());
    assertEquals(before, day(today));

    // The next week; the seeded rows fall on days +3 and +5 of this week or the next.
    Map<LocalDate, String> days = new HashMap<>();
    // Both weeks are recorded because today plus 3, 5 or 7 days can land in either week, depending
    // on the weekday.
    record(days, monday);
    changeWeek(R.id.btnNext);
    record(days, monday.plusDays(7));
    assertTrue(days.get(today.plusDays(3)).contains("Unavailable - Approved\nAll Day ("));
    assertTrue(days.get(today.plusDays(5)).contains("Unavailable - Requested\nCustom ("));
    assertTrue(days.get(today.plusDays(7)).contains("Unavailable - Approved\nCustom ("));

    // A block and a custom range on a free day of the next week, submitted once.
    LocalDate free = Stream.iterate(monday.plusDays(7), d -> d.plusDays(1))
        .filter(d -> !d.equals(today.plusDays(3)) && !d.equals(today.plusDays(5))).findFirst().get();
    // free is the first day of next week that is neither today+3 nor today+5, the two days with
    // seeded rows.
    openDay(free);
    tapBlock("Afternoon (");
    tapBlock("Add a custom range");
    // The first dialog sets the start at 01:00 and the second the end at 03:00, giving the 1 to 3
    // range checked by stored.
    pickTime(1);
    pickTime(3);
    main.getFragmentManager().popBackStackImmediate(); // Back
    String requested = "Unavailable - Requested\nCustom (";
    assertTrue(day(free), day(free).contains(requested) && day(free).contains("Unavailable - Requested\nAfternoon ("));
    screen().findViewById(R.id.submitButton).performClick();
    Locale device = Locale.getDefault();
    // Item 0 of the dialog that Submit opened is clicked while the default locale uses
    // Arabic-Indic digits, so the request is built under that locale. The device locale is
    // restored straight after.
    Locale.setDefault(Locale.forLanguageTag("ar-EG")); // a phone whose digits are Arabic-Indic
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    Locale.setDefault(device);
    // A split with limit -1 keeps trailing empty pieces, so the piece count minus one is the
    // number of occurrences. Exactly two must show both right after submitting and after the
    // server has stored them.
    assertEquals(day(free), 2, day(free).split(Pattern.quote(requested), -1).length - 1);
    // The afternoon block is expected as 12 to 18. The queue must also be empty, so nothing is
    // still pending.
    waitFor("the stored week", () -> stored(free, 12, 18) && stored(free, 1, 3)
        && main.getAppState().getRequestQueue().getQueuedRequests().isEmpty());
    assertEquals(day(free), 2, day(free).split(Pattern.quote(requested), -1).length - 1);

    // Last week is locked.
    changeWeek(R.id.btnPrev);
    // Two steps back from next week reach last week.
    changeWeek(R.id.btnPrev);
    assertEquals(View.VISIBLE, screen().findViewById(R.id.lockView).getVisibility());
    // Tapping a day of the locked week opens a dialog titled Period Locked instead of the editor.
    openDay(monday.minusDays(7));
    assertEquals("Period Locked", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
  }
}
