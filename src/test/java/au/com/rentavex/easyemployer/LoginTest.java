/*
 * Checks login end to end against the mobile API server. It covers which menu entries a user's
 * permissions give, the message for a wrong password, a PIN login offline after an online one, and
 * changing the server URL in the settings screens before and after login. It also checks that a
 * restarted app still remembers the last user and their roster.
 */
package au.com.rentavex.easyemployer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.widget.EditText;

import mobileapi.MobileApiServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginTest extends AppTestCase {

  @Test
  public void menuShowsTheModulesThatTheUsersPermissionsAllow() {
    // sam's menu must lack Leave, and the activity title is the organisation name.
    MainActivity main = logInToMenu("sam", "sam-pass");
    String menu = texts(main);
    assertTrue(menu, menu.contains("Clocking\nRoster\nTimesheets\nAvailability\nNotices\nSynchronisation\nSettings\nLog Out"));
    assertFalse(menu, menu.contains("Leave"));
    assertEquals("Harbour Cafe", main.getTitle());
  }

  @Test
  public void wrongPasswordShowsTheLoginFailureAndStaysOnTheLoginScreen() {
    LoginActivity login = startLogin();
    ((EditText) login.findViewById(R.id.emailField)).setText("alex");
    ((EditText) login.findViewById(R.id.passwordField)).setText("wrong");
    login.findViewById(R.id.btnTimeClock).performClick();
    // A progress dialog is the latest alert while the login is pending; once another dialog
    // replaces it, the failure message can be read.
    waitFor("the failure", () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));

    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Incorrect username or password.", shadowOf(dialog).getMessage().toString());
    assertNull(shadowOf(login).getNextStartedActivity());
  }

  @Test
  public void afterAnOnlineLoginThePinLogsInOffline() {
    logInToMenu("alex", "alex-pass");
    setOnline(false);

    LoginActivity login = startLogin();
    // After tapping imageView2, 1234 is accepted offline in place of the password.
    login.findViewById(R.id.imageView2).performClick();
    assertEquals("Harbour Cafe", logInToMenuFrom(login, "alex", "1234").getTitle());
  }

  @Test
  public void theSettingsPagesChangeTheServerAndLeavingThemAppliesIt() throws Exception {
    MobileApiServer other = MobileApiServer.start(0);
    try {
      LoginActivity login = startLogin();
      login.findViewById(R.id.settingsButton).performClick();
      PreferenceFragment settings = (PreferenceFragment) login.getFragmentManager().findFragmentById(R.id.preferenceFragment);
      ((EditTextPreference) settings.findPreference("pref_serverUrl")).setText(other.orgUrl(1));
      login.onBackPressed();

      MainActivity main = logInToMenuFrom(login, "alex", "alex-pass");
      assertFalse(other.requests.isEmpty());
      assertTrue(server.requests.isEmpty());

      openModule(main, "Settings");
      settings = (PreferenceFragment) main.getFragmentManager().findFragmentById(R.id.contentView);
      ((EditTextPreference) settings.findPreference("pref_serverUrl")).setText(server.orgUrl(1));
      // Back from the settings fragment applies the first server's URL again, so the fresh login
      // after Log Out must reach it.
      main.getFragmentManager().popBackStackImmediate();
      openModule(main, "Log Out");
      logInToMenu("alex", "alex-pass");
      assertFalse(server.requests.isEmpty());
    } finally {
      other.stop();
    }
  }

  @Test
  public void aRestartedAppStillKnowsTheUserAndTheirCachedData() {
    logInToMenu("alex", "alex-pass");
    // The main screen is paused and stopped before the app is replaced, as happens when it goes to
    // the background.
    mainController.pause().stop();

    restartApp();
    // Being offline means the user name and the three upcoming shifts can only come from what was
    // stored before the restart.
    setOnline(false);
    LoginActivity login = startLogin();
    assertEquals("alex", ((EditText) login.findViewById(R.id.emailField)).getText().toString());
    MainActivity restarted = logInToMenuFrom(login, "alex", "alex-pass");
    assertEquals("Harbour Cafe", restarted.getTitle());
    assertEquals(3, restarted.getAppState().getUserRoster().getUpcomingShifts().size());
  }
}
