/*
 * Tests of the Synchronisation outbox, switching organisation, logging out, and inflating every
 * generated binding. The outbox test queues a reply offline and inspects the two held requests in
 * the list. It exports the queue, retries one held request and deletes the other through the row's
 * dialog. It then goes online after the server has dropped a notice, and checks the failure that
 * is logged. `rowOf` maps a request to its visible row by identity. `tapRowAndChoose` taps that
 * row, presses a dialog button and idles the main looper, so the choice has taken effect before
 * the next assertion.
 */
package au.com.rentavex.easyemployer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import au.com.rentavex.easyemployer.api.EEUser;
import au.com.rentavex.easyemployer.networking.EERequestController;

import com.renveto.libnetwork.LRNetworkRequest;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class OutboxOrgLogoutTest extends AppTestCase {

  private long requestsTo(String path) {
    // Counts the stub server's recorded requests to this exact path, whatever their method.
    return server.requests.stream().filter(r -> r.path().equals(path)).count();
  }

  /** The outbox row showing this request, found among the list's visible rows. */
  private static View rowOf(ListView list, LRNetworkRequest request) {
    for (int i = 0; i < list.getChildCount(); i++) {
      // Compares by identity, and only over attached children. A child index plus
      // getFirstVisiblePosition is the adapter position; null means the request is not on screen.
      if (list.getItemAtPosition(list.getFirstVisiblePosition() + i) == request) {
        return list.getChildAt(i);
      }
    }
    return null;
  }

  private static void tapRowAndChoose(ListView list, LRNetworkRequest request, int button) {
    View row = rowOf(list, request);
    // performItemClick takes the adapter position, so the child's index is offset by the first
    // visible position.
    list.performItemClick(row, list.indexOfChild(row) + list.getFirstVisiblePosition(), 0);
    // The tap opens a dialog; the latest one shown gets the button press.
    ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * A reply written offline waits in the queue, its two user notices held until the notice is
   * posted; the mark-read of a notice that the server no longer has fails once sent.
   */
  @Test
  public void theOutboxRetriesDeletesAndExportsQueuedRequestsAndLogsAFailure() throws Exception {
    MainActivity main = logInToMenu("alex", "alex-pass");
    waitFor("the login's sync", () -> main.getAppState().getRequestQueue().size() == 0);
    setOnline(false);
    openModule(main, "Notices");
    settle();
    ((RecyclerView) main.findViewById(R.id.tableView)).getChildAt(0).performClick(); // "Swap on Saturday?", unread
    settle();
    main.findViewById(R.id.replyButton).performClick();
    settle();
    // The reply is sent while offline, then the whole back stack is popped to reach the menu.
    main.findViewById(R.id.sendButton).performClick();
    main.getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    openModule(main, "Synchronisation");
    settle();
    ListView list = (ListView) main.findViewById(R.id.tableView);
    // Requests with status 2 are the held ones; the first must show as a Mail Notice in the
    // default status colour.
    LRNetworkRequest[] held = main.getAppState().getRequestQueue().getQueuedRequests().stream()
        .filter(r -> r.getStatus() == 2).toArray(LRNetworkRequest[]::new);
    assertEquals(2, held.length);
    View row = rowOf(list, held[0]);
    assertTrue(texts(row), texts(row).startsWith("Mail Notice\n"));
    assertEquals(main.getColor(R.color.status_default), ((ColorDrawable) row.findViewById(R.id.colorSwatch).getBackground()).getColor());

    main.findViewById(R.id.btnExport).performClick();
    // Export starts a chooser whose EXTRA_INTENT is the ACTION_SEND share, and the file goes out
    // through the app's provider authority.
    Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, share.getAction());
    Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
    assertEquals("au.com.rentavex.easyemployer.provider", stream.getAuthority());
    JSONArray exported = new JSONArray(new String(Files.readAllBytes(new File(main.getExternalCacheDir(), "logData.json").toPath()), "utf-8"));
    // One exported entry per queued request. The last is the mail, type 25, not yet sent, so it
    // has no errors and "(none)" as its result.
    assertEquals(main.getAppState().getRequestQueue().size(), exported.length());
    JSONObject mail = exported.getJSONObject(exported.length() - 1);
    assertEquals(25, mail.getInt("Type"));
    assertEquals(0, mail.getJSONArray("errorResults").length());
    assertEquals("(none)", mail.getString("resultData"));
    // postData is the Base64 of the form body. The reply must carry location=3 between other
    // parameters, hence an & on each side.
    assertTrue(new String(Base64.decode(mail.getString("postData"), Base64.DEFAULT), "utf-8").contains("&location=3&"));

    // The positive button retries, setting status 1. The negative button deletes: the request
    // leaves the queue, and after settle its row is gone.
    tapRowAndChoose(list, held[0], DialogInterface.BUTTON_POSITIVE);
    assertEquals(1, held[0].getStatus());
    tapRowAndChoose(list, held[1], DialogInterface.BUTTON_NEGATIVE);
    assertFalse(main.getAppState().getRequestQueue().getQueuedRequests().contains(held[1]));
    settle();
    assertNull(rowOf(list, held[1]));

    synchronized (server) {
      // With user notice 1101 gone from the server, the queued mark-read of it fails once sent.
      server.userNotices.removeIf(notice -> notice.optInt("user_notice_id") == 1101);
    }
    setOnline(true);
    waitFor("the queue to be sent", () -> main.getAppState().getRequestQueue().size() == 0);
    // Exactly one POST to user_notice reaches the server, because the deleted held request is
    // never sent.
    assertEquals(1, server.requests.stream().filter(r -> r.method().equals("POST") && r.path().equals("/org/1/user_notice")).count());
    ((RadioButton) main.findViewById(R.id.listOptionLog)).setChecked(true);
    settle();
    // The last log row is the failure: its title, then the server's message, in the error colour.
    row = list.getChildAt(list.getCount() - 1);
    assertTrue(texts(list), texts(row).equals("Notices Read\nNo such notice\n"));
    assertEquals(main.getColor(R.color.status_error), ((ColorDrawable) row.findViewById(R.id.colorSwatch).getBackground()).getColor());
    main.getFragmentManager().popBackStackImmediate();
    settle();
    // Back in the menu, Synchronisation shows a count of 1.
    assertTrue(texts(main), texts(main).contains("Synchronisation\n1\n"));
  }

  @Test
  public void switchingOrganisationLogsInThere() {
    MainActivity main = logInToMenu("alex", "alex-pass");
    // Tapping the toolbar opens the organisation list; the wait covers both its inflation and its
    // two rows.
    main.findViewById(R.id.toolbar).performClick();
    waitFor("the organisations", () -> main.findViewById(R.id.listView1) != null
        && ((ListView) main.findViewById(R.id.listView1)).getChildCount() == 2);
    ListView orgs = (ListView) main.findViewById(R.id.listView1);
    // The first row has a light grey background.
    assertEquals(Color.LTGRAY, ((ColorDrawable) orgs.getChildAt(0).getBackground()).getColor());
    ImageView thumb = (ImageView) orgs.getChildAt(1).findViewById(R.id.imageView1);
    // Waits until the second row's image is no longer the ic_org placeholder resource.
    waitFor("the thumbnail", () -> shadowOf(thumb.getDrawable()).getCreatedFromResId() != R.drawable.ic_org);

    orgs.performItemClick(orgs.getChildAt(1), 1, 1);
    // Confirming the switch finishes MainActivity and starts LoginActivity. That activity is built
    // here from the started intent, and it starts a new MainActivity.
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(main.isFinishing());
    LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    waitFor("the new login", () -> shadowOf(login).peekNextStartedActivity() != null);
    // mainController now holds the new activity's controller.
    mainController = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
    settle();
    assertEquals("Riverside Bakery", mainController.get().getTitle());
    // A request for /org/2's user details shows the login went to the second organisation.
    waitFor("the new organisation's user details", () -> requestsTo("/org/2/org_user/me") > 0);
  }

  @Test
  public void logOutReturnsToTheLoginScreen() {
    MainActivity main = logInToMenu("alex", "alex-pass");
    // Kept before logging out, for its cache path.
    EEUser alex = main.getAppState().getAuthenticator().getAuthenticatedUser();
    openModule(main, "Log Out");
    assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    assertTrue(main.isFinishing());
    // Logging out clears the user from both the authenticator and the request controller, while
    // the user's cache file stays on disk.
    assertNull(main.getAppState().getAuthenticator().getAuthenticatedUser());
    assertNull(((EERequestController) main.getAppState().getRequestQueue().getRequestController()).getUser());
    assertTrue(new File(app.getFilesDir(), alex.getCachePath()).exists());
  }

  @Test
  public void everyBindingClassInflatesItsLayout() throws Exception {
    Activity host = Robolectric.buildActivity(Activity.class).setup().get(); // inflates login_main's <fragment>
    // The app theme is set so that theme attributes used by the layouts resolve.
    host.setTheme(R.style.EEMobileTheme);
    LayoutInflater inflater = host.getLayoutInflater();
    // Lists the generated binding classes on the test classpath. Requiring more than 30 stops a
    // wrong or empty directory from letting the loop pass with nothing checked.
    File dir = new File(getClass().getResource("/au/com/rentavex/easyemployer/databinding").toURI());
    String[] names = dir.list();
    assertTrue(names.length > 30);
    for (String name : names) {
      // Nested classes, whose file names contain $, are skipped.
      if (!name.contains("$")) {
        Class<?> binding = Class.forName("au.com.rentavex.easyemployer.databinding." + name.replace(".class", ""));
        try {
          // Calls each binding's static inflate(inflater, parent, false) reflectively, with a
          // FrameLayout parent it is not attached to.
          Object bound = binding.getMethod("inflate", LayoutInflater.class, ViewGroup.class, boolean.class)
              .invoke(null, inflater, new FrameLayout(host), false);
          assertNotNull(name, binding.getMethod("getRoot").invoke(bound));
        } catch (InvocationTargetException e) {
          // Unwraps the reflective wrapper, so the failure names the binding and shows the real
          // inflation error.
          throw new AssertionError(name, e.getCause());
        }
      }
    }
  }
}
