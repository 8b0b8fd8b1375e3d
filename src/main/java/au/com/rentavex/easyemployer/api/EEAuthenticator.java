/*
 * Authenticates users either online, through an auth request, or offline, against a cached user
 * table that is read from and written to an XML form file. authenticateUser records the
 * credentials, resets the stored org preference when the username changes, and then either queues
 * an auth request or runs offlineAuthentication on a background task. When the request finishes,
 * requestComplete passes it to authRequestComplete. That method parses the user and organisations,
 * picks an organisation and points the request factory's base URL at it. It then passes the same
 * response through rightsRequestComplete and permsRequestComplete to set module flags before the
 * listener is notified. While isLoggingIn is set, getAuthenticatedUser hides the current user.
 */
package au.com.rentavex.easyemployer.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import au.com.rentavex.easyemployer.EEApplication;
import au.com.rentavex.easyemployer.R;
import au.com.rentavex.easyemployer.networking.EENetworkRequest;
import au.com.rentavex.easyemployer.networking.EERequestController;

import com.renveto.droplet.formsmodel.FormDataCollection;
import com.renveto.droplet.formsmodel.FormDataObject;
import com.renveto.droplet.formsmodel.FormDataProcessor;
import com.renveto.droplet.formsmodel.XMLFormDataProcessor;
import com.renveto.libnetwork.LRNetworkRequest;
import com.renveto.libnetwork.LRNetworkRequestQueue;

import java.io.File;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mindrot.jbcrypt.BCrypt;

/**
 * Acts as the listener of its own auth requests, so one instance holds the cached user list, the
 * signed-in user and the state of the login in progress.
 */
public class EEAuthenticator implements LRNetworkRequest.LRNetworkRequestListener {
	private LRNetworkRequestQueue requestQueue;
	private EERequestFactory requestFactory;
	/**
	 * Remembered by loadUserTable so that saveUserTable can write back to the same file when it is
	 * given a null uri.
	 */
	private Uri loadUri = null;
	/**
	 * Username of the last successful online login; it is persisted in the table and compared in
	 * authenticateUser to decide whether the stored org preference still applies.
	 */
	private String lastLogin = null;
	/**
	 * Credentials from the latest authenticateUser call, kept until authRequestComplete stores
	 * them on the user.
	 */
	private String currentUsername = null;
	private String currentPassword = null;
	private EEUser authenticatedUser = null;
	/**
	 * Cached user table; null means not loaded yet, and loadUserTable returns early on any
	 * non-null value.
	 */
	private ArrayList<EEUser> allUsers = null;
	private EEAuthenticationListener listener = null;
	private LRNetworkRequest authRequest = null;
	private LRNetworkRequest rightsRequest = null;
	private LRNetworkRequest permsRequest = null;
	/**
	 * True from authenticateUser until the listener is called; meanwhile getAuthenticatedUser
	 * returns null, which also lets authRequestComplete get past its early return.
	 */
	private boolean isLoggingIn = false;

	/**
	 * Callback interface to receive notification for authentication completion events.
	 */
	public interface EEAuthenticationListener {
		public void userAuthenticationCompleted(boolean success, EEUser user, Error error);
	}

	/**
	 * Only drops pending requests from the queue; the listener is not notified and isLoggingIn is
	 * left unchanged.
	 */
	public void cancelAuthentication() {
		if(this.authRequest != null) {
			this.requestQueue.removeRequest(this.authRequest);
			this.authRequest = null;
		}
		if(this.rightsRequest != null) {
			this.requestQueue.removeRequest(this.rightsRequest);
			this.rightsRequest = null;
		}
		if(this.permsRequest != null) {
			this.requestQueue.removeRequest(this.permsRequest);
			this.permsRequest = null;
		}
	}

	public EEAuthenticator(LRNetworkRequestQueue requestQueue, EERequestFactory factory) {
		this.requestQueue = requestQueue;
		this.requestFactory = factory;
	}

	public EEAuthenticationListener getListener() {
		return listener;
	}

	public void setListener(EEAuthenticationListener listener) {
		this.listener = listener;
	}

	public String getLastLogin() {
		return this.lastLogin;
	}

	public void setLastLogin(String lastLoginString) {
		this.lastLogin = lastLoginString;
	}

	public EEUser getAuthenticatedUser() {
		if(this.isLoggingIn) {
			return null;
		} else {
			return this.authenticatedUser;
		}
	}

	/**
	 * Also passes the user to the queue's request controller, so requests built afterwards use
	 * this user (or none when null).
	 */
	public void setAuthenticatedUser(EEUser user) {
		this.authenticatedUser = user;
		((EERequestController)this.requestQueue.getRequestController()).setUser(user);
	}

	/**
	 * Adopts an auth request that was created elsewhere so that its completion is routed back
	 * here; other request types are ignored.
	 */
	public void registerRequest(LRNetworkRequest request) {
		EENetworkRequest aRequest = (EENetworkRequest)request;
		switch(aRequest.getRequestType()) {
			// authentication request
			case EERequestFactory.EERequestTypeAuth_v2:
				this.authRequest = aRequest;
				aRequest.setListener(this);
				// Status 1 is set on adoption; requestComplete later sets 4 once the response has
				// been processed.
				aRequest.setStatus(1);
				break;
		}
	}

	/**
	 * Forces the next loadUserTable call to reread the file instead of keeping the cached list.
	 */
	public void clearState() {
		this.allUsers = null;
	}

	public void loadUserTable(Context context, Uri uri) {
		FormDataCollection dataCollection = new FormDataCollection();
		if(this.allUsers != null) {
			return;
		}

		this.loadUri = uri;
		// The list is created before the file check, so a missing file leaves an empty table and
		// later calls still return early.
		this.allUsers = new ArrayList<EEUser>();
		File file = null;
		try {
			file = new File(new URI(uri.toString()));
		} catch(URISyntaxException ex) {
		}

		if((file != null) && file.exists()) {
			dataCollection.setContext(context);
			// The table layout comes from the bundled form definition, and the same definition is
			// used by saveUserTable so both sides agree on field names.
			dataCollection.loadFormDefinitions(Uri.parse("asset:///userlistdef.xml"));
			dataCollection.appendFormData(uri);
		} else {
			return;
		}

		// base properties
		FormDataObject baseForm = dataCollection.getBaseForm();
		this.lastLogin = (String)baseForm.get("last_login");
		// Each user is a "user" child record under the single base record that carries last_login.
		ArrayList<FormDataObject> userForms = dataCollection.childrenOf(baseForm.getRecordId().toString(), "user");

		for(FormDataObject userForm : userForms) {
			int userId = (Integer)userForm.get("user_id");
			int orgId = (Integer)userForm.get("user_org_id");
			String username = (String)userForm.get("auth_username");
			String hash = (String)userForm.get("auth_hash");
			String salt = (String)userForm.get("auth_salt");
			String firstName = (String)userForm.get("name_firstname");
			String lastName = (String)userForm.get("name_surname");
			String email = (String)userForm.get("auth_email");
			String cachePath = (String)userForm.get("data_cache_path");
			String baseUrl = (String)userForm.get("data_base_url");
			String pinHash = (String)userForm.get("auth_pin_hash");
			int groupId = (Integer)userForm.get("group_id");
			// Access flags are stored as "YES"/"NO" strings; anything other than exactly "YES"
			// reads as false.
			boolean timeclockAllowed = ((String)userForm.get("auth_access_timeclock")).equals("YES");
			boolean timeclockPermission = ((String)userForm.get("auth_permission_timeclock")).equals("YES");
			boolean rosterAllowed = ((String)userForm.get("auth_access_roster")).equals("YES");
			boolean timesheetAllowed = ((String)userForm.get("auth_access_timesheet")).equals("YES");
			boolean availabilityAllowed = ((String)userForm.get("access_availability")).equals("YES");
			boolean leaveAllowed = ((String)userForm.get("access_leave")).equals("YES");

			EEUser newUser = new EEUser(userId, orgId, username, hash, salt, firstName, lastName, email, cachePath, baseUrl);
			newUser.setGroupId(groupId);
			newUser.setPinHash(pinHash);
			newUser.setTimeclockModuleAvailable(timeclockAllowed);
			newUser.setTimeclockModulePermission(timeclockPermission);
			newUser.setRosterAllowed(rosterAllowed);
			newUser.setTimesheetAllowed(timesheetAllowed);
			newUser.setAvailabilityAllowed(availabilityAllowed);
			newUser.setLeaveAllowed(leaveAllowed);

			this.allUsers.add(newUser);
		}
	}

	/**
	 * Writes every cached user back as a child record of a fresh base record; nothing is written
	 * if the table was never loaded.
	 */
	public void saveUserTable(Context context, Uri uri)
	{
		FormDataCollection dataCollection = new FormDataCollection();
		if(this.allUsers == null) {
			return;
		}

		// A null uri falls back to the file last read by loadUserTable.
		if(uri == null) {
			uri = this.loadUri;
		}

		dataCollection.setContext(context);
		dataCollection.loadFormDefinitions(Uri.parse("asset:///userlistdef.xml"));
		FormDataObject baseForm = dataCollection.newDataObjectOfType(dataCollection.getFormDetails().getBaseForm());
		baseForm.put("last_login", this.lastLogin);

		for(EEUser user : this.allUsers) {
			FormDataObject userForm = dataCollection.newDataObjectOfType("user");
			userForm.setParentId(baseForm.getRecordId());
			userForm.setParentObject(baseForm);

			userForm.put("user_id", user.getUserId());
			userForm.put("user_org_id", user.getOrgId());
			userForm.put("group_id", user.getGroupId());
			userForm.put("auth_email", user.getEmailAddress());
			userForm.put("auth_username", user.getUsername());
			userForm.put("auth_hash", user.getPasswordHash());
			userForm.put("auth_salt", user.getPasswordSalt());
			userForm.put("auth_pin_hash", user.getPinHash());
			userForm.put("name_firstname", user.getFirstName());
			userForm.put("name_surname", user.getLastName());
			userForm.put("data_cache_path", user.getCachePath());
			userForm.put("data_base_url", user.getBaseUrl());
			userForm.put("auth_access_timeclock", user.isTimeclockModuleAvailable() ? "YES" : "NO");
			userForm.put("auth_permission_timeclock", user.getTimeclockModulePermission() ? "YES" : "NO");
			userForm.put("auth_access_roster", user.isRosterAllowed() ? "YES" : "NO");
			userForm.put("auth_access_timesheet", user.isTimesheetAllowed() ? "YES" : "NO");
			userForm.put("access_availability", user.isAvailabilityAllowed() ? "YES" : "NO");
			userForm.put("access_leave", user.isLeaveAllowed() ? "YES" : "NO");
		}

		// The XML processor is the delegate that writes the file, and the generic
		// FormDataProcessor drives it over the collection built above.
		XMLFormDataProcessor formProcessor = new XMLFormDataProcessor();
		try {
			formProcessor.setFileUrl(new URI(uri.toString()));
			formProcessor.setFormCollection(dataCollection.getFormDetails());
			formProcessor.setFormData(dataCollection.getDataCollection());
			FormDataProcessor processor = new FormDataProcessor();
			processor.setDelegate(formProcessor);
			processor.setFormCollection(dataCollection.getFormDetails());
			processor.setFormData(dataCollection.getDataCollection());
			processor.processFormData();
		} catch(URISyntaxException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Checks the password against the cached hash first, then against the PIN hash, so either the
	 * password or the PIN signs the user in offline.
	 */
	private boolean offlineAuthentication(String username, String password) {
		boolean authenticated = false;
		EEUser user = this.getUser(username);

		// An unknown username yields false here and null later, so no user is set.
		authenticated = (user != null);

		if(user != null) {
			authenticated = user.checkPassword(password);
			if((!authenticated) && (user.getPinHash() != null)) {
				try {
					// BCrypt.checkpw throws IllegalArgumentException on a malformed stored hash,
					// which is treated as a failed match.
					authenticated = BCrypt.checkpw(password, user.getPinHash());
				} catch(IllegalArgumentException ex) {
					authenticated = false;
				}
			}
		}

		if(authenticated) {
			// Passes false, unlike the online path, which passes true after a server login.
			user.setPassword(password, false);
		} else {
			user = null;
		}

		this.setAuthenticatedUser(user);
		if((user != null) && (user.getBaseUrl() != null)) {
			try {
				// URL updates are enabled only around this call so that the factory takes the
				// user's stored base URL, then are locked again.
				this.requestFactory.setAllowUrlUpdates(true);
				this.requestFactory.setBaseUrl(new URL(user.getBaseUrl()));
				this.requestFactory.setAllowUrlUpdates(false);
			} catch(MalformedURLException ex) {
			}
		}
		return authenticated;
	}

	/**
	 * Matches either username or email; if several users match, the last one in the list wins.
	 */
	private EEUser getUser(String username) {
		EEUser userMatch = null;
		if(this.allUsers != null) {
			for(EEUser user : this.allUsers) {
				if(user.getUsername().equals(username) ||
						user.getEmailAddress().equals(username)) {
					userMatch = user;
				}
			}
		}
		return userMatch;
	}

	/**
	 * Runs the check on the thread pool so the hashing stays off the calling thread, and reports
	 * back on onPostExecute.
	 */
	public void authenticateUserOffline(final String username, final String password) {
		AsyncTask<String, Void, Boolean> loginTask = new AsyncTask<String, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(String... params) {
				String username = params[0];
				String password = params[1];
				return offlineAuthentication(username, password);
			}

			@Override
			protected void onPostExecute(Boolean authenticated) {
				// isLoggingIn is cleared only when a listener is set, so without one
				// getAuthenticatedUser keeps returning null.
				if(listener != null) {
					isLoggingIn = false;
					Error authError = null;
					if(!authenticated) {
						authError = new Error("Incorrect username or password");
					}
					listener.userAuthenticationCompleted(authenticated, authenticatedUser, authError);
				}
			}
		};
		loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, username, password);
	}

	/**
	 * Authenticate a user with the given credentials, online if possible, otherwise against the cached user table.
	 * The listener is notified when authentication completes.
	 * @param username the username of the user (or email address)
	 * @param password the password of the user
	 */
	public void authenticateUser(String username, String password) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.requestQueue.getContext());
		this.currentUsername = username;
		this.currentPassword = password;

		// A different user than last time starts with org 0, which makes authRequestComplete take
		// the org from the server response instead.
		if((this.lastLogin == null) || (this.lastLogin.compareTo(username) != 0)) {
			prefs.edit().putString("pref_orgId", "0").commit();
		}

		EEUser user = this.getUser(username);
		// A cached user's stored base URL is applied before the request, so the auth request goes
		// to that user's organisation.
		if(user != null) {
			try {
				this.requestFactory.setBaseUrl(new URL(user.getBaseUrl()));
			} catch(MalformedURLException ex) {
			}
		}

		this.isLoggingIn = true;
		// Online logins go through the queue and finish in requestComplete; offline logins finish
		// in the AsyncTask callback.
		if(this.requestQueue.isOnline()) {
			int orgId = 0;
			String orgIdString = prefs.getString("pref_orgId", "0");
			// this shouldn't fail, but ...
			try {
				orgId = Integer.valueOf(orgIdString);
			} catch(NumberFormatException ex) {
			}
			this.authRequest = this.requestFactory.createAuthRequest2(username, password, null, orgId);
			this.authRequest.setListener(this);
			this.requestQueue.addRequest(this.authRequest);
		} else {
			this.authenticateUserOffline(username, password);
		}
	}


	/**
	 * Handles the auth response: parses the user, chooses the organisation, adjusts the base URL,
	 * creates or updates the cached user, then continues to rightsRequestComplete on success or
	 * reports failure.
	 */
	public void authRequestComplete(LRNetworkRequest request) {
		Context context = this.requestQueue.getContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.getBoolean("pref_overrideDefaults", false);
		EEUser user = this.getAuthenticatedUser();
		boolean loginSuccess = false;
		Error loginError = null;
		String username = null;
		String firstName = null;
		String lastName = null;
		String email = null;
		int userId = -1;
		ArrayList<EEOrg> userOrgs = null;
		int reqOrgId = 0;
		int orgId = 0;

		// Returns only if a user is already visible, which cannot happen while isLoggingIn is
		// true.
		if(user != null) {
			return;
		}

		String orgIdString = prefs.getString("pref_orgId", "0");
		// this shouldn't fail, but ...
		try {
			reqOrgId = Integer.valueOf(orgIdString);
		} catch(NumberFormatException ex) {
		}

		// Status 3 is the only status treated as success.
		loginSuccess = (request.getStatus() == 3);
		if(loginSuccess) {
			try {
				JSONObject authObject = ((EENetworkRequest)request).getJsonData();
				JSONObject userObj = authObject.optJSONObject("user");
				JSONArray userOrgArray = null;
				// Two response shapes are accepted: a nested "user" object with "organisations",
				// or a flat object with "user_organisations".
				if(userObj == null) {
					userOrgArray = authObject.optJSONArray("user_organisations");
					userObj = authObject;
				} else {
					userOrgArray = authObject.optJSONArray("organisations");
				}
				JSONArray enabledOrgArray = new JSONArray();

				if(userOrgArray != null) {
					for (int orgIndex = 0; orgIndex < userOrgArray.length(); orgIndex += 1) {
						JSONObject orgObj = userOrgArray.optJSONObject(orgIndex);
						if ((orgObj != null) && (orgObj.optInt("enabled", 0) == 1)) {
							// filter the organisations to only include those that are enabled (remove the unused organisations)
							enabledOrgArray.put(orgObj);
						}
					}
				}

				// optInt gives 0 when org_user_id is absent.
				userId = authObject.optInt("org_user_id");
				firstName = userObj.optString("given_names", "");
				lastName = userObj.optString("surname", "");
				username = userObj.optString("username", "");
				email = userObj.optString("email", "");
				// Order of choice: org_id from the response, else the requested org, else
				// pref_organisation_id; a non-zero requested org then overrides all of them.
				orgId = authObject.optInt("org_id", reqOrgId);
				if(orgId == 0) {
					orgId = userObj.optInt("pref_organisation_id", 0);
				}
				int permissionSetId = userObj.optInt("permission_set_id", 2);
				// Any permission set other than 2, including a missing value read as 2, is not
				// stored; other values turn on admin mode.
				if(permissionSetId != 2) {
					prefs.edit().putBoolean("pref_adminMode", true).commit();
				}
				// the requested organisation takes precedence over the one returned
				if(reqOrgId != 0) {
					orgId = reqOrgId;
				}

				int orgFound = 0;
				// A user with no enabled organisation cannot log in, even if the server accepted
				// the credentials.
				if(enabledOrgArray.length() < 1) {
					loginSuccess = false;
					loginError = new Error(context.getString(R.string.error_no_orgs));
				} else {
					// Example: no org anywhere gives 0 here, so the first enabled org is used, say
					// 17.
					if (orgId <= 0) {
						orgId = enabledOrgArray.getJSONObject(0).optInt("organisation_id", 0);
					}
					userOrgs = new ArrayList<EEOrg>();
					for (int orgIndex = 0; orgIndex < enabledOrgArray.length(); orgIndex += 1) {
						JSONObject orgObj = enabledOrgArray.getJSONObject(orgIndex);
						EEOrg org = new EEOrg();
						org.setOrgId(orgObj.optInt("organisation_id", 0));
						String orgName = orgObj.optString("org_name", null);
						if (orgName == null) {
							orgName = orgObj.optString("name", "");
						}
						String orgImageUrl = orgObj.optString("org_thumb_url", null);
						if (orgImageUrl == null) {
							orgImageUrl = orgObj.optString("thumb_url", "");
						}
						org.setOrgName(orgName);
						org.setThumbUrl(orgImageUrl);
						org.setNeedsUpdate(false);
						userOrgs.add(org);
						if (org.getOrgId() == orgId) {
							orgFound = 1;
						}
					}
				}

				// if the organisation isn't in the enabled list, set the preference to the first one as the default
				if((orgFound == 0) && (loginSuccess)) {
					orgId = enabledOrgArray.getJSONObject(0).optInt("organisation_id", 0);
					prefs.edit().putString("pref_orgId", Integer.toString(orgId)).commit();
					((EEApplication)context).loadPreferences();
				}

				if(loginSuccess) {
					// make sure the base URL matches the organisation
					URL oldUrl = this.requestFactory.getBaseUrl();
					String oldPath = oldUrl.getPath();
					// The base URL path is tied to the organisation, e.g. orgId 42 gives
					// "/org/42". The query string and the port are carried over.
					String newPath = String.format(Locale.getDefault(), "/org/%d", orgId);
					boolean updateUrlPath = true;
					if(oldPath != null) {
						if(oldPath.equals(newPath)) {
							updateUrlPath = false;
						}
					}
					if(updateUrlPath){
						// oldPath now holds the query string, which is appended to the rebuilt
						// URL.
						oldPath = oldUrl.getQuery();
						URL newUrl = null;
						// A port of -1 from getPort tells the URL constructor to use the
						// protocol's default port.
						newUrl = new URL(oldUrl.getProtocol(), oldUrl.getHost(), oldUrl.getPort(), newPath);
						if(oldPath != null) {
							newUrl = new URL(newUrl, "?"+oldPath);
						}
						this.requestFactory.setAllowUrlUpdates(true);
						this.requestFactory.setBaseUrl(newUrl);
						this.requestFactory.setAllowUrlUpdates(false);
					}
				}
			} catch(JSONException ex) {
				ex.printStackTrace();
			} catch(MalformedURLException ex) {
				ex.printStackTrace();
			}
		}

		if(loginSuccess) {
			user = this.getUser(username);
			if(user == null) {
				// 60 random bits in base 32 give a file name of at most 12 characters plus ".xml".
				String newCachePath = new BigInteger(60, new Random()).toString(32)+".xml";
				String newBaseUrl = this.requestFactory.getBaseUrl().toExternalForm();
				user = new EEUser(userId, orgId, username, null, null, firstName, lastName,
						email, newCachePath, newBaseUrl);
				this.allUsers.add(user);
			} else {
				// A cached user keeps its stored org, which the check below validates against its
				// organisation list.
				orgId = user.getOrgId();
			}
			// The server's org list is stored only on the first login of a user, and later logins
			// keep the cached list.
			if((user.getOrganisations() == null) && (userOrgs != null)) {
				user.setOrganisations(userOrgs);
			}
			int matchedOrgId = 0;
			// matchedOrgId becomes the user's org if it appears in the list, otherwise stays 0.
			for(EEOrg org : user.getOrganisations()) {
				if(org.getOrgId() == user.getOrgId()) {
					matchedOrgId = org.getOrgId();
				}
			}
			// if we didn't find the user's organisation in the list then reset to the first one
			if((matchedOrgId != orgId) || (matchedOrgId == 0)) {
				if(user.getOrganisations().size() > 0) {
					user.setOrgId(user.getOrganisations().get(0).getOrgId());

					// make sure the base URL matches the organisation
					URL oldUrl = this.requestFactory.getBaseUrl();
					String newPath = String.format(Locale.getDefault(), "/org/%d", user.getOrgId());
					String query = oldUrl.getQuery();
					URL newUrl = null;
					try {
						// As above, the old URL's port is kept; the new URL is also stored on the
						// user.
						newUrl = new URL(oldUrl.getProtocol(), oldUrl.getHost(), oldUrl.getPort(), newPath);
						if (query != null) {
							newUrl = new URL(newUrl, "?" + query);
						}
						this.requestFactory.setAllowUrlUpdates(true);
						this.requestFactory.setBaseUrl(newUrl);
						this.requestFactory.setAllowUrlUpdates(false);
						user.setBaseUrl(newUrl.toExternalForm());
					} catch(MalformedURLException ex) {
						ex.printStackTrace();
					}
				}
			}
			// Passes true, unlike the offline path, which passes false.
			user.setPassword(this.currentPassword, true);
			// Only a successful online login updates lastLogin.
			this.lastLogin = this.currentUsername;
		} else {
			user = null;
		}
		this.setAuthenticatedUser(user);
		if((user != null) && (user.getBaseUrl() != null)) {
			try {
				// The user's stored base URL is applied again after setAuthenticatedUser; URL
				// updates are not unlocked around this call.
				this.requestFactory.setBaseUrl(new URL(user.getBaseUrl()));
			} catch(MalformedURLException ex) {
			}
		}

		if(loginSuccess) {
			// The auth response itself carries the module and permission data, so the same request
			// is passed on.
			this.rightsRequestComplete(request);
		} else {
			if(this.listener != null) {
				this.isLoggingIn = false;
				if(loginError == null) {
					loginError = new Error("Incorrect username or password.");
				}
				this.listener.userAuthenticationCompleted(false, this.authenticatedUser, loginError);
			}
		}
	}

	/**
	 * Sets module availability from "modules" in the response, or from the top level when that key
	 * is absent, then always continues to permsRequestComplete.
	 */
	public void rightsRequestComplete(LRNetworkRequest request) {
		EEUser user = this.authenticatedUser;
		boolean success = (request.getStatus() == 3);

		if(success && (user != null)) {
			EENetworkRequest eeReq = (EENetworkRequest)request;
			// valid, contains module details
			JSONObject responseJson = eeReq.getJsonData();
			JSONObject moduleJson = responseJson;
			JSONObject permJson = responseJson.optJSONObject("modules");
			if(permJson != null) {
				moduleJson = permJson;
			}
			if(responseJson != null) {
				user.setTimeclockModuleAvailable(moduleJson.optBoolean("M_TIME_COLLECTION", false));
				user.setRosterAllowed(moduleJson.optBoolean("M_ROSTER", false));
				user.setTimesheetAllowed(moduleJson.optBoolean("M_TIMESHEET", false));
				user.setLeaveAllowed(moduleJson.optBoolean("M_LEAVE", false));
			}
		} else if(user != null) {
			user.setTimeclockModuleAvailable(false);
			user.setRosterAllowed(false);
			user.setTimesheetAllowed(false);
		}

		this.permsRequestComplete((EENetworkRequest)request);
	}

	/**
	 * Reads per-module permissions and combines them with the module flags set just before, then
	 * reports success to the listener.
	 */
	public void permsRequestComplete(EENetworkRequest request) {
		boolean rosterAllowed = false;
		boolean timesheetAllowed = false;
		boolean availabilityAllowed = false;
		boolean timeclockAllowed = false;
		boolean leaveAllowed = false;

		if(request.getStatus() == 3) {
			// valid, contains permission details
			JSONObject responseJson = request.getJsonData();
			JSONObject modulePerms = responseJson.optJSONObject("permissions");
			JSONObject timesheetPerms = null;
			JSONObject rosterPerms = null;
			JSONObject availabilityPerms = null;
			JSONObject actualShiftPerms = null;
			JSONObject leavePerms = null;
			// Without a "permissions" key the top-level object is read as the permission map.
			if(modulePerms == null) {
				modulePerms = responseJson;
			}
			if(modulePerms != null) {
				timesheetPerms = modulePerms.optJSONObject("timesheet");
				rosterPerms = modulePerms.optJSONObject("roster");
				availabilityPerms = modulePerms.optJSONObject("user_availability_confirm");
				actualShiftPerms = modulePerms.optJSONObject("actual_shift");
				leavePerms = modulePerms.optJSONObject("leave");
			}

			if(rosterPerms != null) {
				rosterAllowed = rosterPerms.optBoolean("viewMy", false);
			}
			if(timesheetPerms != null) {
				timesheetAllowed = timesheetPerms.optBoolean("viewMy", false);
			}
			if(availabilityPerms != null) {
				availabilityAllowed = availabilityPerms.optBoolean("submit", false);
			}
			if(actualShiftPerms != null) {
				timeclockAllowed = actualShiftPerms.optBoolean("mobile", false);
			}
			if(leavePerms != null) {
				leaveAllowed = leavePerms.optBoolean("create", false);
			}
		}

		EEUser user = this.authenticatedUser;
		if(user != null) {
			// Roster, timesheet and leave need both the module and the permission; for example,
			// M_ROSTER true with roster.viewMy false leaves the roster off.
			user.setRosterAllowed(user.isRosterAllowed() && rosterAllowed);
			user.setTimesheetAllowed(user.isTimesheetAllowed() && timesheetAllowed);
			// Availability and timeclock permission come from permissions alone and overwrite any
			// earlier value.
			user.setAvailabilityAllowed(availabilityAllowed);
			user.setTimeclockModulePermission(timeclockAllowed);
			user.setLeaveAllowed(user.isLeaveAllowed() && leaveAllowed);
		}

		// Success is always reported from here, because this point is only reached after a
		// successful auth.
		if(this.listener != null) {
			this.isLoggingIn = false;
			this.listener.userAuthenticationCompleted(true, this.authenticatedUser, null);
		}
	}

	@Override
	public void requestComplete(LRNetworkRequest request) {
		EENetworkRequest req = (EENetworkRequest)request;
		// authentication request
		if(req.getRequestType() == EERequestFactory.EERequestTypeAuth_v2) {
			this.authRequestComplete(req);
			req.setStatus(4);
		}
	}

	/**
	 * Log out a user.  This resets the current user and password.
	 */
	public void logOut() {
		this.currentUsername = null;
		this.currentPassword = null;
		this.setAuthenticatedUser(null);
	}
}
