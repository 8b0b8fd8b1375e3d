/*
 * Lets the user pick among their organisations and switch to another one. setAppState must be
 * called before the view is created, because it supplies the user, request factory and request
 * queue that everything else uses. onCreateView checks once a second until every organisation is
 * up to date or the queue is offline, then attaches an adapter that shows the organisations sorted
 * by name. A row shows a cached thumbnail when one exists; otherwise it queues a download whose
 * RowListener writes the bytes to the cache and draws them if the row still shows that position.
 * Picking another organisation while online stores it in preferences, logs out and restarts login
 * to re-authenticate.
 */
package au.com.rentavex.easyemployer;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import au.com.rentavex.easyemployer.api.EEAppState;
import au.com.rentavex.easyemployer.api.EEOrg;
import au.com.rentavex.easyemployer.api.EERequestFactory;
import au.com.rentavex.easyemployer.api.EEUser;

import com.renveto.libnetwork.LRNetworkRequest;
import com.renveto.libnetwork.LRNetworkRequestQueue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class EEOrgSelectFragment extends Fragment {
	EEAppState appState = null;
	EERequestFactory requestFactory = null;
	LRNetworkRequestQueue networkQueue = null;
	/**
	 * Every listener created for a thumbnail download is appended here and kept for the fragment's
	 * life.
	 */
	ArrayList<RowListener> rowListeners = new ArrayList<RowListener>();
	EEUser user = null;
	/**
	 * Each queued thumbnail request, kept so onDestroy can take it back off the shared queue.
	 */
	ArrayList<LRNetworkRequest> backgroundRequests = new ArrayList<LRNetworkRequest>();
	
	private ListView listView = null;
	
	private ListAdapter adapter = new BaseAdapter() {
		// Built on the first getItem and reused after that, while getCount still reads the size of
		// the user's list.
		List<EEOrg> sortedList = null;
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EEOrg org = (EEOrg) getItem(position);			 
			View rootView = convertView;
			
			// A recycled row is reused and a new one is inflated only when none is offered.
			if (rootView == null) {
				LayoutInflater inflater = getActivity().getLayoutInflater();
				rootView = inflater.inflate(R.layout.company_select_row, null);				
			}
			
			TextView lblOrgName = (TextView) rootView.findViewById(R.id.lblOrgName);
			lblOrgName.setText(org.getOrgName());			
			
			ImageView orgIcon = (ImageView) rootView.findViewById(R.id.imageView1);
			// The default icon is set first so a recycled row never shows the previous
			// organisation's image while it waits for its own.
			orgIcon.setImageResource(R.drawable.ic_org);
						
			boolean orgThumbAvailable = false;
			
			if (org.getCacheFileName() != null) {			
				// The path is the cache directory plus "/" plus the stored name; decodeFile
				// returns null when the file is missing or unreadable, and the row then falls back
				// to a download.
				Bitmap fullImage = BitmapFactory.decodeFile(getActivity().getCacheDir() + "/" + org.getCacheFileName());
				
				orgIcon = (ImageView) rootView.findViewById(R.id.imageView1);
				
				if (fullImage != null) {
					orgIcon.setImageBitmap(fullImage);
					orgThumbAvailable = true;
				}
			}
			
			// Until a download has stored a cache name for the organisation, each redraw of its
			// row queues another request.
			if (orgThumbAvailable == false && org.getThumbUrl() != null) {				
				RowListener rowListener = new RowListener(org, rootView, position);
				LRNetworkRequest request = EEOrgSelectFragment.this.requestFactory.createOrgThumbRequest(org.getThumbUrl());				
				
				request.setListener(rowListener);
				EEOrgSelectFragment.this.networkQueue.addRequest(request);
				EEOrgSelectFragment.this.backgroundRequests.add(request);
				EEOrgSelectFragment.this.rowListeners.add(rowListener);
			}
			
			// The current organisation is shaded light grey; the others are set back to white
			// because rows are recycled.
			if (org.getOrgId() == EEOrgSelectFragment.this.user.getOrgId()) {
				rootView.setBackgroundColor(Color.LTGRAY);
			} else {
				rootView.setBackgroundColor(Color.WHITE);
			}
			
			return rootView;
		}
		
		@Override
		public Object getItem(int position) {						
			if (this.sortedList == null) {
				this.sortedList = EEOrgSelectFragment.this.user.getOrganisations();
				// The user's organisations are sorted by name the first time an item is asked for,
				// and the sorted list is kept for later positions.
				Collections.sort(this.sortedList, new Comparator<EEOrg>() {
					@Override
					public int compare(EEOrg orgA, EEOrg orgB) {
						// String.compareTo is case-sensitive, so "Zeta" sorts before "alpha".
						return orgA.getOrgName().compareTo(orgB.getOrgName());
					}
				});
			}
			return this.sortedList.get(position);
		}
		
		@Override
		public int getCount() {
			return EEOrgSelectFragment.this.user.getOrganisations().size();
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
	};
	
	/**
	 * Shows a progress dialog, then polls the request queue every 500 ms on a background thread
	 * until the queue is empty, and finally dismisses the dialog and pops this fragment. If the
	 * task is cancelled, onCancelled shows an error and sends the user back to the login screen,
	 * finishing the current activity.
	 */
	private AsyncTask<Void, Void, Void> waitOrgSwitchComplete = new AsyncTask<Void, Void, Void>() {
		ProgressDialog progressDialog;
		
		@Override
		protected void onPreExecute() {
			this.progressDialog = ProgressDialog.show(EEOrgSelectFragment.this.getActivity(), 
				"Switching Organisations", 
				"Please wait while we retrieve organisation details", 
				true
			);
		}
		
		@Override
		protected void onCancelled() {
			this.progressDialog.dismiss();
			new AlertDialog.Builder(EEOrgSelectFragment.this.getActivity())
				.setMessage("There was a problem while switching organisations. You will need to log in again.")
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(EEOrgSelectFragment.this.getActivity(), LoginActivity.class);
						EEOrgSelectFragment.this.getActivity().startActivity(intent);
						EEOrgSelectFragment.this.getActivity().finish();
					}
				})
				.create()
				.show();
		}
		
		@Override
		protected void onPostExecute(Void result) {		
			this.progressDialog.dismiss();
			
			//Close the fragment
			EEOrgSelectFragment.this.getActivity()
				.getFragmentManager()
				.popBackStack();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			while(EEOrgSelectFragment.this.networkQueue.size() > 0) {
				boolean serviceAvailable = EEOrgSelectFragment.this.networkQueue.isOnline();
				
				if (serviceAvailable == false) {
					// While the queue is offline, each pass of the loop cancels the progress
					// dialog.
					this.progressDialog.cancel();
				}
				
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					//Does not matter
				}
			}
			return null;
		}
	};
	
	private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
			// getItemAtPosition goes through the adapter's getItem, so the position maps into the
			// name-sorted list.
			EEOrg selectedOrg = (EEOrg) parent.getItemAtPosition(position);
			final int selectedOrgId = selectedOrg.getOrgId();
			
			if (selectedOrgId == EEOrgSelectFragment.this.user.getOrgId()) {
				//Selecting the current organisation does nothing
				return;
			} else {
				// When offline the switch is refused with an error dialog and nothing is changed.
				if (networkQueue.isOnline() == true) {
					new AlertDialog.Builder(EEOrgSelectFragment.this.getActivity())
					.setTitle(R.string.lbl_change_org)
					.setMessage(R.string.lbl_change_org_message)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							// commit writes the new organisation id and both flags synchronously,
							// so they are saved before the logout and the new login activity
							// starts.
							PreferenceManager.getDefaultSharedPreferences(getActivity())
								.edit()
								.putString("pref_orgId", Integer.toString(selectedOrgId))
								.putBoolean("pref_isSwitchingOrgs", true)
								.putBoolean("pref_clearData", true)
								.commit();
							
							((EEApplication) getActivity().getApplication()).performLogout();
							
							// finish only schedules the activity to close, so it can still be used
							// below to start the login screen.
							EEOrgSelectFragment.this.getActivity().finish();
							
							Intent intent = new Intent(EEOrgSelectFragment.this.getActivity().getApplicationContext(), LoginActivity.class);
							// These extras have the login screen sign in again with the current
							// user's stored username and password.
							intent.putExtra("verb", "reAuthenticate");
							intent.putExtra("username", EEOrgSelectFragment.this.user.getUsername());
							intent.putExtra("password", EEOrgSelectFragment.this.user.getPassword());
							EEOrgSelectFragment.this.getActivity().startActivity(intent);
						}
					})
					.setNegativeButton(android.R.string.cancel, null)
					.create()
					.show();
				} else {
					new AlertDialog.Builder(EEOrgSelectFragment.this.getActivity())
					.setTitle("Error")
					.setMessage("Could not switch organisations. Please check your connection.")
					.setPositiveButton(android.R.string.ok, null)
					.create()
					.show();
				}
			}
		}
	};
	
	/**
	 * Every dependency stays null until setAppState is called, and onCreateView needs them by
	 * then.
	 */
	public EEOrgSelectFragment() {
		this.appState = null;
		this.user = null;
		this.requestFactory = null;
		this.networkQueue = null;
	}
	
	public void setAppState(EEAppState appState) {
		this.appState = appState;
		// Takes the user who is authenticated at the time of the call; a later change of user is
		// not picked up.
		this.user = this.appState.getAuthenticator().getAuthenticatedUser();
		this.requestFactory = this.appState.getRequestFactory();
		this.networkQueue = this.appState.getRequestQueue();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.company_select_view, null);
		
		this.listView = (ListView) rootView.findViewById(R.id.listView1);
		
		// Created on the thread running onCreateView, so the polling runnable below runs on that
		// same thread.
		final Handler handler = new Handler();
		final LRNetworkRequestQueue networkQueue = this.appState.getRequestQueue();
		final ArrayList<EEOrg> orgs = this.appState.getAuthenticator().getAuthenticatedUser().getOrganisations();		
		
		// Re-posts itself every 1000 ms while the queue is online and any organisation still needs
		// an update. The waiting dialog is shown only once, and cancelling it pops this fragment.
		handler.post(new Runnable() {			
			ProgressDialog waitingDialog = null;
			
			@Override
			public void run() {
				boolean allFinished = true;
				
				for (EEOrg org: orgs) {					
					if (org.needsUpdate() == true) {
						allFinished = false;
					}
				}
				
				// When offline there is no point in waiting, so the list is shown at once with the
				// data already on hand.
				if (networkQueue.isOnline() == false || allFinished == true) {
					if (this.waitingDialog != null)
						this.waitingDialog.dismiss();
						
					//For each row, create a thumbnail download request if necessary
					EEOrgSelectFragment.this.listView.setAdapter(EEOrgSelectFragment.this.adapter);
					EEOrgSelectFragment.this.listView.setBackgroundColor(Color.WHITE);
					EEOrgSelectFragment.this.listView.setOnItemClickListener(EEOrgSelectFragment.this.listItemClickListener);										
				} else {					
					if(this.waitingDialog == null)
						this.waitingDialog = ProgressDialog.show(EEOrgSelectFragment.this.getActivity(), "Please Wait", "Downloading Data", false, true, new DialogInterface.OnCancelListener() {						
							@Override
							public void onCancel(DialogInterface dialog) {
								EEOrgSelectFragment.this.getActivity().
									getFragmentManager()
									.popBackStack();								
							}
						});
					handler.postDelayed(this, 1000);
				}
			}
		});		
		
		return rootView;
	}
	
	@Override
	public void onPause() {		
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		// Takes every thumbnail request this fragment queued off the shared queue before the
		// fragment goes away.
		LRNetworkRequestQueue networkQueue = this.appState.getRequestQueue();
		
		for (LRNetworkRequest request: this.backgroundRequests) {
			networkQueue.removeRequest(request);
		}
		
		super.onDestroy();
	}
	
	/**
	 * Remembers the organisation, the row view and the position the row showed when the request
	 * was made.
	 */
	private class RowListener implements LRNetworkRequest.LRNetworkRequestListener {
		private View rowView = null;
		private int position = 0;
		private EEOrg org = null;
		
		public RowListener(EEOrg org, View rowView, int position) {
			super();
			this.rowView = rowView;
			this.position = position;
			this.org = org;
		}
		
		@Override
		public void requestComplete(LRNetworkRequest request) {
			Error[] errors = request.getErrors();
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			
			// A null or empty error array counts as success; on failure nothing is cached and the
			// row keeps the default icon.
			if (errors == null || errors.length == 0) {
				byte[] response = request.getRequestResult();
				
				Random random = new Random();
				// 60 random bits written in base 32 give a name of at most 12 characters.
				String cacheFileName = new BigInteger(60, random).toString(32);			
				// The name is stored before the file is written, so if the write fails getView's
				// decode returns null and the thumbnail is downloaded again.
				this.org.setCacheFileName(cacheFileName);			
				
				File orgImageFile = new File(EEOrgSelectFragment.this.getActivity().getCacheDir() + "/" + cacheFileName);				
				
				// The try-with-resources closes the stream whether or not the write succeeds.
				try (OutputStream outputStream = new FileOutputStream(orgImageFile)) {
					outputStream.write(response);
				} catch (IOException e) {					
					//We don't need to cache the org image. Do nothing.
				}			
				
				try {
					int imageViewIndex = -1;
					
					// getPositionForView is asked only while the row is attached to this list; a
					// detached row keeps index -1, and its image is not set.
					if (this.rowView.getParent() == EEOrgSelectFragment.this.listView) {
						imageViewIndex = EEOrgSelectFragment.this.listView.getPositionForView(this.rowView);
					}
					
					ImageView orgIcon = (ImageView) this.rowView.findViewById(R.id.imageView1);								
					Bitmap bitmap = BitmapFactory.decodeByteArray(response, 0, response.length, options);
					
					// A recycled row that now shows a different position is left alone; that row
					// picks up the image from the cache the next time it is drawn.
					if (bitmap != null && imageViewIndex != -1 && imageViewIndex == this.position) {
						orgIcon.setImageBitmap(bitmap);
					}					
				} catch (Exception e) {
					Log.e("EEOrgSelectFragment", "Unexpected Error: Attempted loading invalid image or view unavailable", e);
				}
			}
			
			request.setStatus(4);
		}
	}
}
