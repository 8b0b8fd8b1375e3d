/*
 * Runs one long offline scenario. After a first online login, the app is restarted offline; a
 * shift is clocked on and off with a meal break, and a leave request is made. The queued requests
 * are then checked, before and after another restart, and exported. Finally they are sent once
 * online, and the server rows, ids and log are checked. `queued` renders the queue as "type title"
 * lines, so order and request types are compared with QUEUED in one assertion. Helpers come from
 * TimeClockTest and LeaveTest.
 */
package au.com.rentavex.easyemployer;

import static au.com.rentavex.easyemployer.LeaveTest.pickDate;
import static au.com.rentavex.easyemployer.LeaveTest.screen;
import static au.com.rentavex.easyemployer.TimeClockTest.breakButton;
import static au.com.rentavex.easyemployer.TimeClockTest.pick;
import static au.com.rentavex.easyemployer.TimeClockTest.tap;
import static au.com.rentavex.easyemployer.TimeClockTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.FragmentManager;
import android.widget.ListView;
import android.widget.RadioButton;

import au.com.rentavex.easyemployer.api.EEActualShift;
import au.com.rentavex.easyemployer.networking.EENetworkRequest;

import com.renveto.libnetwork.LRNetworkRequest;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** Work done while the device is offline, kept over a restart and sent once it is online again. */
@Config(qualifiers = "w360dp-h800dp")
public class OfflineTest extends AppTestCase {
  @Before
  public void deviceInTheOrgsZone() {
    // TimeZone.setDefault is JVM-wide, so it is set before each test. The device's days then match
    // the Sydney midnight used for the expected leave start.
    TimeZone.setDefault(TimeZone.getTimeZone("Australia/Sydney"));
  }

  private static final ZoneId SYDNEY = ZoneId.of("Australia/Sydney");
  private static final String[] TITLES = {"Clock On (Offline)", "Start Break", "End Break", "Clock Off (Offline)", "Create Leave Request"};
  /**
   * The expected queue in order, each line a request type then its title. The whole string is
   * compared, so any request added, dropped or reordered fails the test.
   */
  private static final String QUEUED = "11 Clock On (Offline)\n14 Start Break\n15 End Break\n13 Clock Off (Offline)\n34 Create Leave Request\n";

  private static String queued(MainActivity main) {
    StringBuilder out = new StringBuilder();
    // Each request is cast to EENetworkRequest for its type, so a queued request of any other
    // class would throw ClassCastException.
    for (LRNetworkRequest request : main.getAppState().getRequestQueue().getQueuedRequests()) {
      out.append(((EENetworkRequest) request).getRequestType()).append(' ').append(request.getTitle()).append('\n');
    }
    return out.toString();
  }

  @Test
  public void workDoneOfflineSurvivesARestartAndReachesTheServerOnceOnline() throws Exception {
    MainActivity first = logInToMenu("alex", "alex-pass");
    // The first online session must drain its queue, so the offline session starts with an empty
    // queue.
    waitFor("the first downloads", () -> first.getAppState().getRequestQueue().size() == 0);
    mainController.pause().stop();
    restartApp();
    // Going offline after restartApp and before the login keeps the whole second session offline.
    setOnline(false);

    MainActivity main = logInToMenuFrom(startLogin(), "alex", "alex-pass");
    openModule(main, "Clocking");
    tap(main, R.id.btnTimeClock);
    pick("Harbour Cafe > Kitchen > Cook");
    waitFor("the clocked-on screen", () -> text(main, R.id.btnTimeClock).startsWith("End Shift"));
    // The same button first starts the meal break and then ends it.
    breakButton(main, "Meal break").performClick();
    waitFor("the current break", () -> texts(main).contains("Current Break\nMeal break"));
    breakButton(main, "Meal break").performClick();
    waitFor("the taken break", () -> texts(main).contains("Breaks Taken\nMeal break"));
    tap(main, R.id.btnTimeClock);
    waitFor("the clocked-off screen", () -> text(main, R.id.btnTimeClock).startsWith("Start Shift"));

    main.getFragmentManager().popBackStackImmediate();
    openModule(main, "Leave");
    screen(main).getView().findViewById(R.id.actionButton).performClick();
    EELeaveEditFragment editor = (EELeaveEditFragment) screen(main);
    ListView form = (ListView) editor.getView().findViewById(R.id.listView);
    // A leave day 20 days ahead in Sydney, picked as both start and end and later compared with
    // the server's date_start.
    LocalDate day = LocalDate.now(SYDNEY).plusDays(20);
    LeaveTest.tap(form, "Start Date");
    pickDate(day);
    LeaveTest.tap(form, "End Date");
    pickDate(day);
    editor.getActionButton().performClick();
    // Waits for both the queue's last line and the return to the collection screen, so the full
    // comparison sees the final queue.
    waitFor("the leave request queued", () -> queued(main).endsWith("34 Create Leave Request\n")
        && screen(main) instanceof EELeaveCollectionFragment);
    assertEquals(QUEUED, queued(main));

    // A null name with POP_BACK_STACK_INCLUSIVE pops the whole back stack, back to the menu.
    main.getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    openModule(main, "Synchronisation");
    settle();
    String queue = texts(main.findViewById(R.id.tableView));
    for (String title : TITLES) {
      assertTrue(queue, queue.contains(title + "\n"));
    }

    mainController.pause().stop();
    restartApp();
    MainActivity again = logInToMenuFrom(startLogin(), "alex", "alex-pass");
    // The same string after the restart shows the queue kept its order and request types.
    assertEquals(QUEUED, queued(again));
    EEActualShift local = again.getAppState().getTimeClock().getCurrentShift();
    // The offline shift has a negative id until the server gives one, and the timesheet holds that
    // same shift with its one break.
    assertTrue(local.getShiftId() < 0);
    assertEquals(1, local.getBreaksTaken().size());
    assertTrue(again.getAppState().getTimesheetManager().getShifts().stream()
        .anyMatch(s -> s.getShiftId() == local.getShiftId() && s.getBreaksTaken().size() == 1));
    openModule(again, "Synchronisation");
    settle();
    again.findViewById(R.id.btnExport).performClick();
    JSONArray exported = new JSONArray(new String(Files.readAllBytes(new File(again.getExternalCacheDir(), "logData.json").toPath()), "utf-8"));
    // The export writes logData.json to the external cache. Its first entry, the clock-on, carries
    // group_id 12, the Cook role that was picked.
    assertEquals(12, exported.getJSONObject(0).getJSONObject("requestParams").getInt("group_id"));

    setOnline(true);
    waitFor("the queue to be sent", () -> again.getAppState().getRequestQueue().size() == 0);
    // Once the queue drains, the last rows in the server's lists are the ones just sent.
    JSONObject shift = server.shifts.get(server.shifts.size() - 1);
    assertEquals(12, shift.getInt("group_id"));
    assertEquals(local.getClockOffDate().getTime() / 1000, shift.getLong("date_end"));
    JSONObject pause = server.breaks.get(server.breaks.size() - 1);
    // The break is tied to the server's shift id, not the local negative one.
    assertEquals(shift.getInt("actual_shift_id"), pause.getInt("actual_shift_id"));
    assertEquals(local.getBreaksTaken().get(0).getDateEnd().getTime() / 1000, pause.getLong("date_end"));
    JSONObject leave = server.leaves.get(server.leaves.size() - 1);
    // The leave starts at local midnight of the picked day in Sydney, as epoch seconds.
    assertEquals(day.atStartOfDay(SYDNEY).toEpochSecond(), leave.getLong("date_start"));
    // After the send, the local shift and leave requests carry the server's positive ids.
    waitFor("the server's ids", () -> again.getAppState().getTimeClock().getCurrentShift().getShiftId() == shift.optInt("actual_shift_id"));
    assertTrue(again.getAppState().getLeaveRequestManager().getLeaveRequests().stream().allMatch(r -> r.getLeaveId() > 0));

    ((RadioButton) again.findViewById(R.id.listOptionLog)).setChecked(true);
    settle();
    String log = texts(again.findViewById(R.id.tableView));
    for (String title : TITLES) {
      assertTrue(log, log.contains(title + "\n"));
    }
    // A split limit of -1 keeps trailing empty pieces, so the piece count minus one counts each
    // "\nSent: " once: one per title, five in all.
    assertEquals(log, TITLES.length, log.split("\nSent: ", -1).length - 1);
  }
}
