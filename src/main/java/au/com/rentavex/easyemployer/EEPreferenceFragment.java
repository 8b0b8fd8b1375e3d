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

	/**
	 * Leaving the menu's settings page applies them. The login screen applies its own on Back,
	 * and its login picks the organisation's paths, which applying them again would undo.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (getActivity() instanceof MainActivity) {
			((EEApplication) getActivity().getApplication()).loadPreferences();
		}
	}
}
