package au.com.rentavex.easyemployer;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

/**
 * The settings screen: R.xml.settings, and R.xml.settings_admin as well while admin mode is on.
 */
public class EEPreferenceFragment extends PreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.settings);
		if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("pref_adminMode", false)) {
			addPreferencesFromResource(R.xml.settings_admin);
		}
	}
}
