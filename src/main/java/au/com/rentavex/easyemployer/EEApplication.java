/*
 * Creates one request queue and one request factory and gives the same two objects to the
 * authenticator, both managers and EEAppState. The base URL is then set once on that factory, so
 * every holder shares it. Before any activity runs, the user table is loaded and the preferences
 * applied. A lifecycle callback then hands the state to login and main activities as each one is
 * created. The queue's thread starts only after all of this is wired.
 */
package au.com.rentavex.easyemployer;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import au.com.rentavex.easyemployer.api.EEAppState;
import au.com.rentavex.easyemployer.api.EEAuthenticator;
import au.com.rentavex.easyemployer.api.EEAvailabilityManager;
import au.com.rentavex.easyemployer.api.EELeaveRequestManager;
import au.com.rentavex.easyemployer.api.EERequestFactory;
import au.com.rentavex.easyemployer.api.EETimesheetManager;
import au.com.rentavex.easyemployer.networking.EERequestController;

import com.renveto.libnetwork.LRNetworkRequestQueue;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * Builds the app's state (request queue, request factory, authenticator, managers and EEAppState),
 * starts the queue's thread and hands the state to each activity as it is created.
 */
public class EEApplication extends Application {

    private LRNetworkRequestQueue requestQueue;
    private EERequestFactory requestFactory;
    private EEAuthenticator authenticator;
    private EEAppState appState;

    @Override
    public void onCreate() {
        super.onCreate();

        requestQueue = new LRNetworkRequestQueue(new EERequestController(null));
        requestQueue.setContext(this);

        // serverUrl returns null when the stored server string is not a valid URL, and that null
        // is passed straight on.
        requestFactory = new EERequestFactory(serverUrl());
        authenticator = new EEAuthenticator(requestQueue, requestFactory);

        // Both managers share the factory and queue built above, so later base-URL changes on the
        // factory reach them too.
        EETimesheetManager timesheetManager = new EETimesheetManager();
        timesheetManager.setRequestFactory(requestFactory);
        timesheetManager.setRequestQueue(requestQueue);
        EEAvailabilityManager availabilityManager = new EEAvailabilityManager();
        availabilityManager.setRequestFactory(requestFactory);
        availabilityManager.setRequestQueue(requestQueue);

        appState = new EEAppState();
        appState.setContext(this);
        appState.setRequestFactory(requestFactory);
        appState.setRequestQueue(requestQueue);
        appState.setAuthenticator(authenticator);
        appState.setTimesheetManager(timesheetManager);
        appState.setAvailabilityManager(availabilityManager);
        appState.setLeaveRequestManager(new EELeaveRequestManager(requestFactory, requestQueue));

        // Both logins look users up in this table, so it is loaded before the first one.
        authenticator.loadUserTable(this, usersUri());
        loadPreferences();

        // onActivityCreated is dispatched from inside Activity.onCreate's super call, so each
        // activity holds its state once super.onCreate returns.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (activity instanceof LoginActivity) {
                    ((LoginActivity) activity).setAppState(appState);
                    ((LoginActivity) activity).setAuthenticator(authenticator);
                }
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).setAppState(appState);
                    ((MainActivity) activity).setNetworkRequestQueue(requestQueue);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });

        // Started last, so the thread begins after the factory's base URL and settings are in
        // place.
        requestQueue.beginThread();
    }

    private Uri usersUri() {
        return Uri.parse("file://" + getFilesDir() + "/users.xml");
    }

    /**
     * The server setting, its path pointing at the chosen organisation (/org/{id}) once one is set.
     */
    private URL serverUrl() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String server = prefs.getString("pref_serverUrl", getString(R.string.pref_serverUrlDefault));
        int orgId = 0;
        try {
            // A missing or non-numeric organisation leaves orgId at 0, and the server URL is then
            // used as stored.
            orgId = Integer.parseInt(prefs.getString("pref_orgId", "0"));
        } catch (NumberFormatException e) {
        }
        try {
            URL url = new URL(server);
            if (orgId > 0) {
                String file = String.format(Locale.US, "/org/%d", orgId);
                if (url.getQuery() != null) {
                    file += "?" + url.getQuery();
                }
                url = new URL(url.getProtocol(), url.getHost(), url.getPort(), file);
            }
            return url;
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * Applies the settings: server URL and organisation, location tracking and analytics.
     */
    public void loadPreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // URL updates are switched on only around this one setBaseUrl call and off again straight
        // after it.
        requestFactory.setAllowUrlUpdates(true);
        requestFactory.setBaseUrl(serverUrl());
        requestFactory.setAllowUrlUpdates(false);
        // Location tracking defaults to on and analytics to off when the settings have never been
        // saved.
        requestFactory.setIncludeLocation(prefs.getBoolean("pref_enableLocationTracking", true));
        AnalyticsWrapper.instance.setEnabled(prefs.getBoolean("pref_enableAnalyitics", false));
    }

    /**
     * Saves the user's state and logs out. When the data is to be cleared or the organisation is
     * being switched, the cached users are forgotten too, so that the next login takes the new
     * organisation rather than the one stored with the user.
     */
    public void performLogout() {
        // The state and user cache are saved before logOut runs.
        appState.saveStateWithUserCache(true);
        appState.clearCacheTimers();
        appState.stopLocationManager();
        authenticator.logOut();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Both flags are reset with commit, which writes at once, so the wipe is done once per
        // request. The users file is deleted before loadUserTable runs again, so the table is not
        // reloaded from the old file.
        if (prefs.getBoolean("pref_clearData", false) || prefs.getBoolean("pref_isSwitchingOrgs", false)) {
            authenticator.clearState();
            new File(getFilesDir(), "users.xml").delete();
            authenticator.loadUserTable(this, usersUri());
            prefs.edit().putBoolean("pref_clearData", false).putBoolean("pref_isSwitchingOrgs", false).commit();
        }
    }
}
