package au.com.rentavex.easyemployer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.time.Duration;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import com.renveto.libnetwork.LRNetworkRequestQueue;

import mobileapi.MobileApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the app as a user does: the real EEApplication against the stub mobile API server, with
 * the main looper pumped while the request queue's thread talks to the server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
  protected MobileApiServer server;
  protected EEApplication app;
  /** The main screen that the last login opened. */
  protected ActivityController<MainActivity> mainController;
  private boolean online = true;
  private TimeZone deviceZone;
  private Locale deviceLocale;

  @Before
  public void startServer() throws Exception {
    deviceZone = TimeZone.getDefault();
    deviceLocale = Locale.getDefault();
    // Each test is a fresh install: FileProvider's roots, cached per process, point at its files.
    ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    server = MobileApiServer.start(0);
    app = (EEApplication) RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    PreferenceManager.getDefaultSharedPreferences(app).edit()
        .putString("pref_serverUrl", server.orgUrl(1)).commit();
    app.loadPreferences();
  }

  @After
  public void stopServer() {
    TimeZone.setDefault(deviceZone);
    Locale.setDefault(deviceLocale);
    server.stop();
    ((LRNetworkRequestQueue) ReflectionHelpers.getField(app, "requestQueue")).stopRunning();
  }

  /** Pumps the main looper, its clock keeping up with real time, until the condition holds. */
  public static void waitFor(String what, BooleanSupplier condition) {
    long start = System.currentTimeMillis();
    long last = start;
    while (!condition.getAsBoolean()) {
      long now = System.currentTimeMillis();
      if (now - start > 60000) {
        fail("Timed out waiting for " + what);
      }
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(10, now - last)));
      last = now;
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
    }
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Lets the queue send what it holds and the replies reach their listeners. */
  public static void settle() {
    long end = System.currentTimeMillis() + 1500;
    waitFor("time to pass", () -> System.currentTimeMillis() > end);
  }

  /** The login screen, once the request queue has seen whether the device is online. */
  protected LoginActivity startLogin() {
    LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    waitFor("the queue's connectivity", () -> login.getAppState().getRequestQueue().isOnline() == online);
    return login;
  }

  /** Types the credentials and taps Log In; returns the activity that the login started. */
  protected Intent logIn(LoginActivity login, String username, String password) {
    ((EditText) login.findViewById(R.id.emailField)).setText(username);
    ((EditText) login.findViewById(R.id.passwordField)).setText(password);
    login.findViewById(R.id.btnTimeClock).performClick();
    waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
    return shadowOf(login).getNextStartedActivity();
  }

  protected MainActivity logInToMenu(String username, String password) {
    return logInToMenuFrom(startLogin(), username, password);
  }

  protected MainActivity logInToMenuFrom(LoginActivity login, String username, String password) {
    mainController = Robolectric.buildActivity(MainActivity.class, logIn(login, username, password)).setup();
    settle();
    return mainController.get();
  }

  /** Taps the menu entry with this label. */
  protected static void openModule(MainActivity main, String label) {
    GridView grid = (GridView) main.findViewById(R.id.gridView1);
    for (int i = 0; i < grid.getCount(); i++) {
      View row = grid.getAdapter().getView(i, null, grid);
      if (label.equals(((TextView) row.findViewById(R.id.textView1)).getText().toString())) {
        grid.performItemClick(row, i, i);
        shadowOf(Looper.getMainLooper()).idle();
        return;
      }
    }
    fail("No menu entry " + label);
  }

  /** Makes the device offline or online again; the queue notices within a second. */
  protected void setOnline(boolean online) {
    this.online = online;
    ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(manager).setActiveNetworkInfo(online
        ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        : null);
    settle();
  }

  /** The texts of the visible text views under the view, one a line. */
  public static String texts(View view) {
    StringBuilder out = new StringBuilder();
    if (view.getVisibility() != View.VISIBLE) {
      return "";
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      out.append(((TextView) view).getText()).append('\n');
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        out.append(texts(((ViewGroup) view).getChildAt(i)));
      }
    }
    return out.toString();
  }

  /** The texts of every row that the list's adapter holds, visible or not. */
  public static String rows(ListView list) {
    StringBuilder out = new StringBuilder();
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      out.append(texts(list.getAdapter().getView(i, null, list)));
    }
    return out.toString();
  }

  public static String texts(Activity activity) {
    return texts(activity.getWindow().getDecorView());
  }

  /** A new EEApplication over the same files, as after the app's process was restarted. */
  protected EEApplication restartApp() {
    EEApplication restarted = new EEApplication();
    ReflectionHelpers.callInstanceMethod(Application.class, restarted, "attach",
        ReflectionHelpers.ClassParameter.from(Context.class, app.getBaseContext()));
    ((LRNetworkRequestQueue) ReflectionHelpers.getField(app, "requestQueue")).stopRunning();
    RuntimeEnvironment.application = restarted;
    restarted.onCreate();
    app = restarted;
    return restarted;
  }
}
