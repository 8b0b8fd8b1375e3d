/*
 * Wires the button so that logout comes first, then the login screen is started and the host
 * activity finished, which leaves the login screen on top. The application object must be an
 * EEApplication, or the cast throws.
 */
package au.com.rentavex.easyemployer;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import au.com.rentavex.easyemployer.api.EEAppState;
import au.com.rentavex.easyemployer.databinding.LogoutViewBinding;

/**
 * Shows logout_view; its button logs the user out and returns to the login screen.
 */
public class EELogoutFragment extends Fragment {

	private EEAppState appState = null;

	public void setAppState(EEAppState appState) {
		this.appState = appState;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogoutViewBinding binding = LogoutViewBinding.inflate(inflater, container, false);

		binding.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((EEApplication) getActivity().getApplication()).performLogout();
				startActivity(new Intent(getActivity().getApplicationContext(), LoginActivity.class));
				getActivity().finish();
			}
		});

		return binding.getRoot();
	}
}
