/*
 * Runs an LRNetworkRequestQueue with an EERequestController against a MobileApiServer created for
 * each test, building requests with an EERequestFactory aimed at organisation 1 on that server.
 * Each test adds its requests before start() begins the queue's thread, so the order they leave in
 * is set by the queue and not by timing, then waits for a request to complete and checks the
 * server's recorded requests, listener results or the user's request log. Because the server is
 * made fresh in setUp, index 0 of server.requests is always the first request of the current test.
 * tearDown stops the queue before the server.
 */
package au.com.rentavex.easyemployer.api;

import static au.com.rentavex.easyemployer.AppTestCase.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import au.com.rentavex.easyemployer.networking.EENetworkRequest;
import au.com.rentavex.easyemployer.networking.EERequestController;

import com.renveto.libnetwork.LRNetworkRequest;
import com.renveto.libnetwork.LRNetworkRequestQueue;

import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import mobileapi.MobileApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The request queue and controller against the stub server, as EEApplication joins them. */
@RunWith(RobolectricTestRunner.class)
public class RequestQueueTest {
  private MobileApiServer server;
  private LRNetworkRequestQueue queue;
  private EERequestFactory factory;
  private EEUser alex;

  @Before
  public void setUp() throws Exception {
    server = MobileApiServer.start(0);
    queue = new LRNetworkRequestQueue(new EERequestController(null));
    queue.setContext(RuntimeEnvironment.getApplication());
    factory = new EERequestFactory(new URL(server.orgUrl(1)));
    // A user with a password is needed for the error test, where the controller is given this user
    // and writes failed requests to its request log.
    alex = new EEUser(7, 1, "alex", null, null, "Alex", "Nguyen", "alex@harbourcafe.test", "alex.xml", server.orgUrl(1));
    alex.setPassword("alex-pass", true);
  }

  @After
  public void tearDown() {
    // The queue is stopped first so its thread is not left sending to a server that has already
    // shut down.
    queue.stopRunning();
    server.stop();
  }

  /**
   * The thread starts only here, after requests are queued, and the wait for isOnline keeps tests
   * from asserting before anything could be sent.
   */
  private void start() {
    queue.beginThread();
    waitFor("the queue to go online", queue::isOnline);
  }

  /**
   * The request's title names the wait, so a timeout says which request never completed.
   */
  private static void finish(LRNetworkRequest request) {
    waitFor(request.getTitle(), () -> request.isRequestComplete());
  }

  @Test
  public void lowestPriorityNumberGoesFirstAndTheListenerGetsTheParsedReplyOnTheMainThread() {
    ArrayList<Object> heard = new ArrayList<>();
    LRNetworkRequest userInfo = factory.createUserInfoRequest("alex", "alex-pass");
    LRNetworkRequest auth = factory.createAuthRequest2("alex", "alex-pass", null, 1);
    LRNetworkRequest org = factory.createOrgDetailsRequest("alex", "alex-pass", 1);
    // Priority 2 on the organisation request decides its place; the path checks below expect it as
    // the second request to reach the server, the one carrying include[settings].
    org.setPriority(2);
    org.setListener(request -> {
      // The listener records whether it ran on the main looper and the organisation name from the
      // parsed reply's settings object.
      heard.add(Looper.myLooper() == Looper.getMainLooper());
      heard.add(((EENetworkRequest) request).getJsonData().optJSONObject("settings").optString("name"));
    });
    queue.addRequest(userInfo);
    queue.addRequest(org);
    queue.addRequest(auth);
    start();
    finish(userInfo);

    assertEquals("/api/1/mobile /org/1/org_user/me", server.requests.get(0).path() + " " + server.requests.get(2).path());
    assertTrue(server.requests.get(1).params().containsKey("include[settings]"));
    assertEquals(true, heard.get(0));
    assertEquals("Harbour Cafe", heard.get(1));
    // Completed requests leave the queue some time after their listeners run, so the size is
    // polled rather than checked once.
    waitFor("finished requests to leave the queue", () -> queue.size() == 0);
  }

  @Test
  public void credentialsGoAsBasicAuthAndAWrongPasswordFailsTheRequest() {
    LRNetworkRequest good = factory.createUserInfoRequest("alex", "alex-pass");
    LRNetworkRequest bad = factory.createUserInfoRequest("alex", "wrong");
    bad.setListener(request -> request.setStatus(4));
    ArrayList<Integer> badStatus = new ArrayList<>();
    // Records the status the request has at the moment its listener runs.
    bad.setListener(request -> badStatus.add(request.getStatus()));
    queue.addRequest(good);
    queue.addRequest(bad);
    start();
    finish(bad);

    // The server records the Basic auth user name of the first request.
    assertEquals("alex", server.requests.get(0).user());
    // 4 is the status a successful request ends with and 5 the status a rejected one ends with, as
    // these checks expect; the first error's message carries the server's 401 reply.
    assertEquals(4, good.getStatus());
    assertEquals(Integer.valueOf(5), badStatus.get(0));
    assertTrue(bad.getErrors()[0].getMessage(), bad.getErrors()[0].getMessage().contains("Server Response: 401"));
  }

  @Test
  public void anErrorReplyFailsTheRequestAndLaterRequestsStillGoOut() {
    ((EERequestController) queue.getRequestController()).setUser(alex);
    // A break clock-on for shift 31 gets an error reply from the server, which is what the test
    // name relies on.
    LRNetworkRequest breakWithoutShift = factory.createBreakClockOnRequest("alex", "alex-pass", 7, 31, new Date());
    LRNetworkRequest later = factory.createUserInfoRequest("alex", "alex-pass");
    queue.addRequest(breakWithoutShift);
    queue.addRequest(later);
    start();
    // Waiting on the later request shows the failure did not stop the queue from sending what
    // followed.
    finish(later);

    // The failed request is first in the log with status 5, an EERequestError and a non-empty
    // description.
    EENetworkRequest logged = alex.getRequestLog().get(0);
    assertEquals(5, logged.getStatus());
    assertTrue(logged.getErrors()[0] instanceof EERequestController.EERequestError);
    assertFalse(logged.getDescription().isEmpty());
    assertEquals("/org/1/org_user/me", server.requests.get(1).path());
  }

  @Test
  public void aFailedRosterDownloadKeepsTheCachedRosterAndDoesNotHoldUpTheQueue() {
    EEEmployeeRoster roster = new EEEmployeeRoster();
    ArrayList<EERosterItem> cached = new ArrayList<>();
    cached.add(EERosterItem.newRosterItem(201, 11, new Date(), new Date(), "Harbour Cafe", "Barista", "", false, false));
    roster.setUpcomingShifts(cached);
    // This user's password differs from the server's, so the roster download is rejected.
    EEUser locked = new EEUser(7, 1, "alex", null, null, "Alex", "Nguyen", "", "alex.xml", server.orgUrl(1));
    locked.setPassword("changed-elsewhere", true);
    roster.setUser(locked);
    roster.setRequestFactory(factory);
    roster.setRequestQueue(queue);
    start();

    // updateRoster returns true here, and the roster request is queued on the running queue ahead
    // of the later one.
    assertTrue(roster.updateRoster());
    LRNetworkRequest later = factory.createUserInfoRequest("alex", "alex-pass");
    queue.addRequest(later);
    finish(later);

    // assertSame proves the failed download left the very same cached list in place rather than a
    // new or empty one.
    assertSame(cached, roster.getUpcomingShifts());
    // Two requests in all: the failed roster download and the later user-info request.
    assertEquals(2, server.requests.size());
  }

  @Test
  public void thisWeeksSundayShiftIsInTheWorkingTimesheetAndListedForIt() {
    EETimesheetManager manager = new EETimesheetManager();
    Calendar sunday = Calendar.getInstance();
    // Steps forward a day at a time until Sunday, at most six steps; a Sunday today is kept as is.
    while (sunday.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
      sunday.add(Calendar.DATE, 1);
    }
    // 22:00 is late on that Sunday, and a shift starting and ending then is still expected in the
    // working timesheet at index 0.
    sunday.set(Calendar.HOUR_OF_DAY, 22);
    EEActualShift shift = new EEActualShift();
    shift.setClockOnDate(sunday.getTime());
    shift.setClockOffDate(sunday.getTime());
    manager.updateShift(shift, 0);

    EETimesheet working = manager.getTimesheets().get(0);
    assertTrue(working.containsShift(shift));
    assertEquals(1, manager.shiftsForTimesheet(working).size());
    // containsShift answers false for null rather than throwing.
    assertFalse(working.containsShift(null));
  }
}
