/*
 * Tests of the Roster module. They check that the list groups shifts under month headings, that
 * confirming from a row or from the detail's floating button updates the server's roster row, and
 * that a venue's location opens a map. `openRoster` logs in and waits for the rows. `list` looks
 * up tableView first and falls back to listView, so one helper serves screens using either id.
 * `row` and `tap` find a row through the adapter, scroll to it, then use the attached view.
 * `month` gives the heading text expected for a shift's start.
 */
package au.com.rentavex.easyemployer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

public class RosterTest extends AppTestCase {

  private MainActivity openRoster() {
    MainActivity main = logInToMenu("alex", "alex-pass");
    openModule(main, "Roster");
    waitFor("the roster rows", () -> list(main).getChildCount() > 2);
    return main;
  }

  private static ListView list(MainActivity main) {
    View list = main.findViewById(R.id.tableView);
    return (ListView) (list != null ? list : main.findViewById(R.id.listView));
  }

  /** Scrolls to the first row whose texts contain the text and returns it. */
  static View row(ListView list, String text) {
    // Searches the adapter rather than attached children, so off-screen rows are found; each
    // getView call builds a throwaway view just to read its texts.
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
        // setSelection scrolls the row into view. The view returned is the attached child, offset
        // by the first visible position.
        list.setSelection(i);
        waitFor("the row", () -> texts(list).contains(text));
        return list.getChildAt(i - list.getFirstVisiblePosition());
      }
    }
    // The failure lists every row, to show what was there instead.
    throw new AssertionError("No row with " + text + " in\n" + rows(list));
  }

  static void tap(ListView list, String text) {
    View row = row(list, text);
    // The position comes from the attached view and is passed as both position and id.
    int position = list.getPositionForView(row);
    list.performItemClick(row, position, position);
    settle();
  }

  private static String month(JSONObject shift) throws Exception {
    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Australia/Sydney"));
    calendar.setTimeInMillis(shift.getLong("date_start") * 1000);
    // Month name and year in US English in Sydney time: a start in March gives "March, " followed
    // by the four-digit year.
    return String.format(Locale.US, "%1$tB, %1$tY", calendar);
  }

  @Test
  public void theListShowsShiftsUnderTheirMonthsAndConfirmReachesTheServer() throws Exception {
    MainActivity main = openRoster();
    ListView list = list(main);
    JSONObject first = server.roster.get(0);
    // The first child is the month heading of the first rostered shift.
    assertEquals(month(first), texts(list.getChildAt(0)).trim());
    // The hours shown are the span less the break: 9:00 to 5:00 spans 8 hours but shows 7.50.
    View unconfirmed = row(list, "9:00 am - 5:00 pm (7.50 hours)");
    assertTrue(texts(unconfirmed).contains("Harbour Cafe > Front of House > Barista"));
    assertEquals(main.getColor(R.color.ee_shift_unconfirmed),
        ((ColorDrawable) unconfirmed.findViewById(R.id.colorSwatch).getBackground()).getColor());
    // Another shift shows TBA in place of its end time.
    assertTrue(rows(list).contains("9:00 am - TBA"));

    tap(list, "9:00 am - 5:00 pm");
    row(list, "9:00 am - 5:00 pm").findViewById(R.id.btnConfirm).performClick();
    waitFor("the confirmation", () -> server.roster.get(0).optInt("confirmed") == 1);
    settle();
    View confirmed = row(list, "9:00 am - 5:00 pm");
    assertEquals(main.getColor(R.color.ee_shift_confirmed),
        ((ColorDrawable) confirmed.findViewById(R.id.colorSwatch).getBackground()).getColor());
    // Once confirmed, the swatch turns to the confirmed colour and the confirm button is gone.
    assertEquals(View.GONE, confirmed.findViewById(R.id.btnConfirm).getVisibility());

    // pull to refresh brings a shift forty days on, under a month heading of its own
    JSONObject later = new JSONObject(first.toString()).put("shift_id", 206)
        .put("date_start", first.getLong("date_start") + 40 * 86400)
        .put("date_end", first.getLong("date_end") + 40 * 86400 + 1800);
    server.roster.add(later);
    SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipeRefresh);
    swipe.setRefreshing(true);
    ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
    waitFor("the new shift", () -> rows(list).contains("(8 hours)"));
    String rows = rows(list);
    // The new month's heading follows the TBA shift.
    assertTrue(rows, rows.indexOf(month(later) + "\n") > rows.indexOf("9:00 am - TBA"));
    assertFalse(swipe.isRefreshing());
  }

  @Test
  public void theDetailShowsRoleBreaksAndAnEntityWhoseLocationOpensAMap() throws Exception {
    // Adding 30 minutes to the second shift gives 10:00 am to 6:30 pm, 8.5 hours less the
    // 0.50-hour break, shown as 8 hours.
    server.roster.get(1).put("date_end", server.roster.get(1).getLong("date_end") + 1800);
    MainActivity main = openRoster();
    tap(list(main), "10:00 am - 6:30 pm");
    String detail = rows(list(main));
    assertTrue(detail, detail.contains("10:00 am - 6:30 pm (8 hours)"));
    assertTrue(detail, detail.contains("Role\nCook\n"));
    assertTrue(detail, detail.contains("Message\nDeliveries arrive at 10\n"));
    assertTrue(detail, detail.contains("Total Breaks\n(0.50 hours)\nVenue\nHarbour kiosk\nTap to see more info"));

    // Set before the map tap, so the geo URI must still use decimal points, six places each,
    // whatever the locale.
    Locale.setDefault(Locale.GERMANY); // a phone with decimal commas
    tap(list(main), "Harbour kiosk");
    String entity = rows(list(main));
    assertTrue(entity, entity.contains("Location\n1 Macquarie St, Sydney\n(tap to open)\nNotes\nBring the cash float"));
    tap(list(main), "Location");
    Intent map = shadowOf(main).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, map.getAction());
    assertTrue(map.getDataString(), map.getDataString().startsWith("geo:-33.856800,151.215300?q="));

    // Back to the shift, then a role row tapped and left at once: the roster list stays.
    main.getFragmentManager().popBackStackImmediate();
    View kiosk = row(list(main), "Harbour kiosk");
    int position = list(main).getPositionForView(kiosk);
    list(main).performItemClick(kiosk, position, position);
    main.getFragmentManager().popBackStackImmediate();
    settle();
    assertTrue(rows(list(main)).contains("9:00 am - 5:00 pm"));
  }

  @Test
  public void theDetailsFloatingButtonConfirmsAnUnconfirmedShift() {
    MainActivity main = openRoster();
    tap(list(main), "9:00 am - 5:00 pm");
    // btnEdit opens the detail. For an unconfirmed shift its floating button is visible, and the
    // positive button of the dialog it opens confirms the shift.
    row(list(main), "9:00 am - 5:00 pm").findViewById(R.id.btnEdit).performClick();
    settle();
    View button = main.findViewById(R.id.actionButton);
    assertEquals(View.VISIBLE, button.getVisibility());
    button.performClick();
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    waitFor("the confirmation", () -> server.roster.get(0).optInt("confirmed") == 1);
  }
}
