/*
 * Tests of the Clocking screen and the menu's clock widget against the stub server. A test may add
 * roster shifts through `roster`, then logs in and taps buttons with `tap`, which waits for the
 * button to be enabled. It answers pickers with `pick`. `openShift` and `openBreak` find the
 * server row still open, meaning its date_end is 0, which is checked alongside the labels on
 * screen. `text`, `tap`, `pick` and `breakButton` are package-visible and also used by
 * OfflineTest.
 */
package au.com.rentavex.easyemployer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The time clock screen and the menu's clock widget, run against the stub server, on a phone-sized screen. */
@Config(qualifiers = "w360dp-h800dp")
public class TimeClockTest extends AppTestCase {
  /** The device sits in the org's zone, as the staff's phones do. */
  @Before
  public void deviceInTheOrgsZone() {
    // setDefault is JVM-wide, so it is set before every test.
    TimeZone.setDefault(TimeZone.getTimeZone("Australia/Sydney"));
  }

  @Test
  public void clocksOnToTheRosteredShiftThenOff() throws Exception {
    // A rostered shift in group 11, an hour ahead. Clocking on needs no picker, and the server's
    // shift ends up with the roster row's actual_shift_id.
    JSONObject planned = roster(299, 11, 3600);
    MainActivity main = logInToMenu("alex", "alex-pass");
    openModule(main, "Clocking");
    waitFor("the rostered shift", () -> text(main, R.id.lblClockInfo).startsWith("Starts at"));
    assertEquals("Harbour Cafe > Front of House > Barista", text(main, R.id.lblGroup));

    tap(main, R.id.btnTimeClock);
    waitFor("the shift on the server", () -> openShift() != null);
    JSONObject shift = openShift();
    assertEquals(11, shift.getInt("group_id"));
    assertEquals(shift.getInt("actual_shift_id"), planned.getInt("actual_shift_id"));
    waitFor("the clocked-on screen", () -> text(main, R.id.btnTimeClock).startsWith("End Shift")
        && text(main, R.id.lblTimerDesc).equals("Remaining"));
    assertTrue(text(main, R.id.lblClockInfo).startsWith("Clocked on at"));
    assertEquals("Harbour Cafe > Front of House > Barista", text(main, R.id.lblGroup));

    tap(main, R.id.btnTimeClock);
    // The wait reads the JSONObject already taken from server.shifts, so it relies on the server
    // setting date_end on that same object.
    waitFor("the clock-off on the server", () -> shift.optLong("date_end") > 0);
    waitFor("the clocked-off screen", () -> text(main, R.id.btnTimeClock).startsWith("Start Shift"));
    assertEquals("", text(main, R.id.lblClockInfo));
  }

  @Test
  public void withNoRosteredShiftClocksOnToThePickedRoleAndTakesABreak() throws Exception {
    MainActivity main = logInToMenu("alex", "alex-pass");
    openModule(main, "Clocking");
    tap(main, R.id.btnTimeClock);
    // With no rostered shift, the tap opens a role picker; Cook is group 12.
    pick("Harbour Cafe > Kitchen > Cook");
    waitFor("the shift on the server", () -> openShift() != null);
    assertEquals(12, openShift().getInt("group_id"));
    waitFor("the breaks", () -> texts(main).contains("Available Breaks\nMeal break\n30m available\nStart Break\nRest break"));
    assertEquals("Harbour Cafe > Kitchen > Cook", text(main, R.id.lblGroup));
    assertEquals("Worked", text(main, R.id.lblTimerDesc));

    breakButton(main, "Meal break").performClick();
    waitFor("the break on the server", () -> openBreak() != null);
    JSONObject pause = openBreak();
    // The meal break is break type 31.
    assertEquals(31, pause.getInt("position_type_break_id"));
    // 29 or 30 minutes, depending on whether a minute boundary passed since the break started.
    waitFor("the current break", () -> texts(main).matches("(?s).*Current Break\nMeal break\n(29|30)m remaining\nEnd Break.*"));
    assertFalse(texts(main), texts(main).contains("Meal break\n30m available"));

    breakButton(main, "Meal break").performClick();
    waitFor("the break's end on the server", () -> pause.optLong("date_end") > 0);
    // 0m total, because the break ended within the same minute.
    waitFor("the taken break", () -> texts(main).contains("Breaks Taken\nMeal break\n0m total\nComplete"));
    assertTrue(texts(main), texts(main).contains("Available Breaks\nRest break"));
  }

  /** A message written before the clock-on reply reaches the server's shift, then is changed. */
  @Test
  public void addsAndChangesTheShiftsMessage() throws Exception {
    MainActivity main = logInToMenu("alex", "alex-pass");
    openModule(main, "Clocking");
    // Going offline before the clock-on means the message is written while the clock-on is still
    // unsent.
    setOnline(false);
    tap(main, R.id.btnTimeClock);
    pick("Harbour Cafe > Front of House > Barista");
    writeMessage(main, "Add Message", "Covering for Sam");
    assertEquals("Covering for Sam", text(main, R.id.lblMessage));

    setOnline(true);
    // Once online, the message written earlier reaches the server's open shift.
    waitFor("the message on the server", () -> openShift() != null && "Covering for Sam".equals(openShift().optString("message")));
    // A null title skips the title check on the second writing.
    writeMessage(main, null, "Leaving at 3");
    waitFor("the changed message", () -> "Leaving at 3".equals(openShift().optString("message")));
    assertEquals("Leaving at 3", text(main, R.id.lblMessage));
    // Once a message exists, the button reads Update Message.
    assertEquals("Update Message", text(main, R.id.btnAddMessage));
  }

  @Test
  public void theWidgetsButtonsClockOnToThePickedShiftAndStartABreak() throws Exception {
    // Two rostered shifts, half an hour and an hour and a half ahead, so the widget counts two.
    roster(298, 11, 1800);
    JSONObject cook = roster(299, 12, 5400);
    server.breakTypes.get(1).put("max_num_shift", 1); // A meal and a rest break are allowed
    MainActivity main = logInToMenu("alex", "alex-pass");
    waitFor("the widget", () -> text(main, R.id.labelView).equals("2 upcoming shifts"));

    // With two upcoming shifts the primary button opens a picker. Picking Cook clocks on to its
    // rostered shift, whose actual_shift_id the server's shift shares.
    tap(main, R.id.primaryButton);
    pick("Harbour Cafe > Kitchen > Cook");
    waitFor("the shift on the server", () -> openShift() != null);
    assertEquals(openShift().getInt("actual_shift_id"), cook.getInt("actual_shift_id"));
    waitFor("the clocked-on widget", () -> text(main, R.id.labelView).startsWith("Clocked on at")
        && text(main, R.id.secondaryButton).equals("Start Break"));

    main.findViewById(R.id.secondaryButton).performClick();
    // Start Break opens a picker of break types; the Rest break is type 32.
    pick("Rest break");
    waitFor("the break on the server", () -> openBreak() != null);
    assertEquals(32, openBreak().getInt("position_type_break_id"));
    waitFor("the widget on a break", () -> text(main, R.id.labelView).endsWith("remaining")
        && text(main, R.id.secondaryButton).equals("End Break"));

    settle();
    tap(main, R.id.secondaryButton);
    waitFor("the break ended", () -> openBreak() == null);
    settle();
    tap(main, R.id.secondaryButton); // The meal break, the last one allowed
    waitFor("the last break", () -> openBreak() != null && text(main, R.id.secondaryButton).equals("End Break"));
    settle();
    // A height above 0 shows the secondary button is still laid out after the last allowed break
    // starts.
    assertTrue(main.findViewById(R.id.secondaryButton).getLayoutParams().height > 0);

    // The break ended on another device reaches the widget with the app's next refresh.
    openBreak().put("date_end", System.currentTimeMillis() / 1000);
    // idleFor runs the main-looper tasks due within five minutes, which the wait expects to
    // include the refresh.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
    waitFor("the widget after the break", () -> text(main, R.id.labelView).startsWith("Clocked on at")
        && main.findViewById(R.id.primaryButton).getLayoutParams().height > 0);
  }

  @Test
  public void aClockOnThatTheServerRefusesShowsItsError() throws Exception {
    MainActivity main = logInToMenu("alex", "alex-pass");
    // After login, the server holds alex to groups 11 and 21, so clocking on to Cook (12) is
    // refused.
    server.users.get(0).put("groups", new JSONArray("[11, 21]"));
    openModule(main, "Clocking");
    tap(main, R.id.btnTimeClock);
    pick("Harbour Cafe > Kitchen > Cook");
    waitFor("the error", () -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
        && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null);
    AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("There was a problem clocking on to your shift", shadowOf(error).getTitle().toString());
    assertEquals("You do not hold that role", shadowOf(error).getMessage().toString());
  }

  /** Adds a shift to alex's roster in the Harbour Cafe, starting this many seconds from now. */
  private JSONObject roster(int id, int groupId, long startsIn) throws Exception {
    // Start in whole epoch seconds; the shift lasts 8 hours with a 1800-second break and is
    // already confirmed.
    long start = System.currentTimeMillis() / 1000 + startsIn;
    JSONObject planned = new JSONObject().put("shift_id", id).put("org_id", 1).put("user_id", 7).put("group_id", groupId)
        .put("date_start", start).put("date_end", start + 8 * 3600).put("break_length", 1800)
        .put("hide_end_time", 0).put("confirmed", 1).put("status", 1);
    server.roster.add(planned);
    return planned;
  }

  private JSONObject openShift() {
    for (JSONObject shift : server.shifts) {
      // A default of -1 excludes rows with no date_end, and 0 marks a shift still open. Only user
      // 7's shifts count, and the first match is returned.
      if (shift.optInt("user_id") == 7 && shift.optLong("date_end", -1) == 0) {
        return shift;
      }
    }
    return null;
  }

  private JSONObject openBreak() {
    for (JSONObject pause : server.breaks) {
      // Unlike openShift, a break of any user counts.
      if (pause.optLong("date_end", -1) == 0) {
        return pause;
      }
    }
    return null;
  }

  static String text(MainActivity main, int id) {
    return ((TextView) main.findViewById(id)).getText().toString();
  }

  /** Taps the button once its wait after the last tap has run out. */
  static void tap(MainActivity main, int id) {
    View button = main.findViewById(id);
    waitFor("the button to be enabled", button::isEnabled);
    button.performClick();
    // Idling the looper runs the work the click posted.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Picks this entry in the picker that is showing. */
  static void pick(String label) {
    AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
    ListView list = picker.getListView();
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      // The entry's first line must equal the label exactly: "Rest" does not match "Rest break\n",
      // since "Rest\n" is not its prefix.
      if (texts(list.getAdapter().getView(i, null, list)).startsWith(label + "\n")) {
        shadowOf(picker).clickOnItem(i);
        shadowOf(Looper.getMainLooper()).idle();
        return;
      }
    }
    throw new AssertionError("No " + label + " in the picker");
  }

  /** The start or end button of the break row with this name, once the list shows its buttons. */
  static View breakButton(MainActivity main, String name) {
    ListView list = (ListView) main.findViewById(R.id.listView1);
    View[] found = new View[1];
    waitFor("the " + name + " row", () -> {
      for (int i = 0; i < list.getChildCount(); i++) {
        View button = list.getChildAt(i).findViewById(R.id.btnStartStop);
        // Rows without a visible btnStartStop are skipped, and the first matching row's button is
        // kept.
        if (button != null && button.getVisibility() == View.VISIBLE && texts(list.getChildAt(i)).startsWith(name + "\n")) {
          found[0] = button;
          return true;
        }
      }
      return false;
    });
    return found[0];
  }

  private static void writeMessage(MainActivity main, String title, String message) {
    main.findViewById(R.id.btnAddMessage).performClick();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    if (title != null) {
      assertEquals(title, shadowOf(dialog).getTitle().toString());
    }
    // The dialog's custom view is the EditText itself.
    EditText field = (EditText) shadowOf(dialog).getView();
    assertNotNull(field);
    field.setText(message);
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }
}
