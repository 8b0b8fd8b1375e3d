package au.com.rentavex.easyemployer;

import android.util.Log;

/**
 * Stand-in for the analytics service, which can't be had here: it only logs each screen that
 * loads, while the pref_enableAnalyitics setting is on (EEApplication.loadPreferences sets it).
 */
public class AnalyticsWrapper {

    public static final AnalyticsWrapper instance = new AnalyticsWrapper();

    private boolean enabled = false;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void screenLoaded(String screenName) {
        if (enabled) {
            Log.i("Analytics", "Screen loaded: " + screenName);
        }
    }
}
