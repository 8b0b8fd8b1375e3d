/*
 * Runs the sign-in screen: it reads a username and a password or numeric PIN and passes them to
 * the authenticator. One shared listener receives the result of both online and offline attempts.
 * While an attempt runs, a progress dialog is shown and a one-minute timer runs; if the timer
 * fires it cancels the attempt and offers an offline retry. The authenticationCancelled flag is
 * shared by the timer, the listener and the sync poll, so results or polls that arrive after a
 * timeout do nothing. After an authorized login the code saves and reloads cached state and queues
 * updates, then polls once a second until the queue allows it to open MainActivity. appState and
 * authenticator are supplied through setters, and onResume and the listener use them without null
 * checks.
 */
package au.com.rentavex.easyemployer;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import au.com.rentavex.easyemployer.api.EEAppState;
import au.com.rentavex.easyemployer.api.EEAuthenticator;
import au.com.rentavex.easyemployer.api.EEUser;

public class LoginActivity extends Activity {
	
    /**
     * Child indexes in viewFlipper: the settings button shows index 1 and the back key returns
     * from it to index 0.
     */
    private static final int VIEW_PASSWORD = 0;
    private static final int VIEW_SETTINGS = 1;
    /**
     * Milliseconds, so 60000 is one minute before loginTimeoutRunnable fires.
     */
    private static final int AUTH_LOGIN_TIMEOUT = 60000;
    /**
     * Request code passed with the location permission request and matched again in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST = 5348;
    
    private EEAppState appState = null;
    
    public EEAuthenticator getAuthenticator() {
        return authenticator;
    }

    public void setAuthenticator(EEAuthenticator authenticator) {
        this.authenticator = authenticator;
    }
    
    EEAuthenticator authenticator = null;
    
	public EEAppState getAppState() {
		return appState;
	}

	public void setAppState(EEAppState appState) {
		this.appState = appState;
	}
    
    ViewFlipper viewFlipper;
    EditText usernameField;
    EditText passwordField;
    ProgressDialog waitingDialog = null;
    /**
     * True means free-text password entry and false means numeric PIN entry; the value is
     * persisted under "opt_password".
     */
    boolean showPassword = true;
    /**
     * Set by the timeout runnable and cleared at the start of each login attempt.
     */
    boolean authenticationCancelled = false;
    /**
     * True only for attempts started by tappedOfflineLogin; it lets the sync poll stop waiting for
     * outstanding requests.
     */
    boolean forceOfflineLogin = false;
        
    private EEAuthenticator.EEAuthenticationListener authenticationListener = new EEAuthenticator.EEAuthenticationListener() {
        
        @Override
        public void userAuthenticationCompleted(boolean success, EEUser user, Error error) {

        	// A result that arrives after the timeout has already reported the attempt as
        	// cancelled is dropped, so it cannot show dialogs or navigate.
        	if (authenticationCancelled) {
            	return;
            }
            
        	// Stays false for authentication failures and for authorization failures, so only an
        	// authorized user reaches the sync and navigation branch.
        	boolean doSync = false;
            
            if (success) {
            	Log.d("Login", "Login Succeeded");
            	                
            	// Any state other than EEAppState_Authorized after verifyPermissions counts as an
            	// authorization failure, even though authentication itself succeeded.
            	appState.setStateId(EEAppState.EEAppState_Authenticated);            	
            	//synchronously verify authorisation while we are here
            	appState.verifyPermissions();
            	
            	if (appState.getStateId() != EEAppState.EEAppState_Authorized) {
                	Log.d("Login", "Authorization Failed");
                	// The error is replaced so that the alert below still appears, with the
                	// authorization message, even though success was true.
                	error = new Error(LoginActivity.this.getString(R.string.msg_authorization_failed));                	
                	passwordField.setText("");
                	passwordField.requestFocus();
                	
                	                	
                } else {
                                    	
                    doSync = true;
                }
                                        
            } else {    
            	// The authenticator's error, if it is not null, is shown by the alert below; a
            	// failure with a null error only clears the password and closes the dialog.
            	Log.d("Login", getString(R.string.login_failed));
            	passwordField.setText("");
            	passwordField.requestFocus();
            }
            
            if (error != null) {
    	    	AlertDialog dialog = new AlertDialog.Builder(LoginActivity.this)
    	        .setMessage(error.getMessage())
    	        .setTitle(R.string.login_failed)
    	        .setPositiveButton("OK", null)
    	        .create();
    	     
    	        dialog.show();
            }
            
            if (doSync) {
                // The state is saved first and then reloaded from cache before any updates are
                // queued.
                appState.saveStateWithUserCache(false);
            	appState.loadCachedState();
            	// The org details (with its time zone) are queued first, ahead of the timesheets
            	// that read the zone.
            	appState.updateBackgroundData();
            	appState.updateCaches();
            	            	            	
            	if (waitingDialog != null) {
                    waitingDialog.setMessage("Downloading data.");
            	}
            	
                // new Handler() binds to the looper of the thread running this callback, so the
                // poll below reschedules on that same thread.
                final Handler handler = new Handler();
            	
                
                handler.post(new Runnable() {

                    @Override
                    public void run() {

                    	if (authenticationCancelled) {
                    		return;
                    	}


                    	// Each poll reschedules itself after 1000 ms until the queue is offline,
                    	// has no matching requests, or the login is forced offline. The one-minute
                    	// timeout can still end the loop: it sets authenticationCancelled, and the
                    	// next poll returns without rescheduling.
                    	if (appState.getRequestQueue().isOnline() &&	//if we are online
                    		appState.getRequestQueue().countRequests(2) != 0 &&  	//and we have authorized requests outstanding...
                    		!forceOfflineLogin) { 							//and we are not forcing an offline login
                                        							
                    		
                            //sync not complete. wait for another second
                        	handler.postDelayed(this, 1000);
                        	
                    	} else {
                        	                    	
                    		// The timer is removed before navigating, so the "Authentication
                    		// Cancelled" dialog cannot appear over the next screen.
                    		loginTimeoutHandler.removeCallbacks(loginTimeoutRunnable);

                        	if (waitingDialog != null) {
                    			
                        		waitingDialog.dismiss();
                    			waitingDialog = null;
                    		}

                    		// While online, background data is queued again after the initial sync
                    		// has drained.
                    		if (appState.getRequestQueue().isOnline()) {

                                appState.updateBackgroundData();

                            }

                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                            // finish() removes the login screen, so pressing back in MainActivity
                            // does not return to it.
                            finish();
                        }
                    }
                });
            	
            } else {
            	// Failure path: the progress dialog closes and the timer stops, so the user can
            	// retry at once.
            	if (waitingDialog != null) {
                	waitingDialog.dismiss();
                	waitingDialog = null;
                }            	
            	if (loginTimeoutHandler != null) {
                        loginTimeoutHandler.removeCallbacks(loginTimeoutRunnable);
                }
            }
        }
    };            
    
    Handler loginTimeoutHandler = null;
    /**
     * Fires after AUTH_LOGIN_TIMEOUT. It always cancels the authenticator, but it marks the
     * attempt cancelled and prompts only while the progress dialog is still showing.
     */
    private Runnable loginTimeoutRunnable = new Runnable() {
        
        @Override    	    	
    	public void run() {
    		if (authenticator != null) {
    			authenticator.cancelAuthentication();
    		}
    		if (waitingDialog != null) {
        		
    			authenticationCancelled = true;
    			
    			waitingDialog.dismiss();
            	waitingDialog = null;
            	
            	new AlertDialog.Builder(LoginActivity.this)
                .setTitle("Authentication Cancelled")
                .setMessage("The log in process appears to be taking too long.")
                .setPositiveButton("Continue Offline", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Starts a new attempt that authenticates offline with whatever is
						// currently in the two fields.
						tappedOfflineLogin();						
					}
                })
                .setNegativeButton(android.R.string.cancel, null)                
                .show();
    		}
    	}
    };
    

    /**
     * Toggles between PIN and password entry; onCreate calls it with a null view to restore the
     * saved mode.
     */
    public void tappedPin(View v) {
    	
    	showPassword = !showPassword;
    	    	    	
    	if (!showPassword) {
    		passwordField.setInputType(InputType.TYPE_CLASS_NUMBER);
    		passwordField.setHint(R.string.lbl_pin);
    		
    	} else {
    		passwordField.setInputType(InputType.TYPE_CLASS_TEXT);
    		passwordField.setHint(R.string.tmp_lbl_password);
    	}
    	
    	// Changing the input type can drop the masking, so the password transformation is applied
    	// again for both modes.
    	passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
    	
    	//store preference
    	SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE).edit();
        editor.putBoolean("opt_password", showPassword);    		    	
        // commit() writes synchronously, so the mode is stored before the method returns.
        editor.commit();
    }
    
    /**
     * Offline login: everything waiting in the request queue is discarded before the offline check
     * runs.
     */
    public void tappedOfflineLogin() {
       
       	// The dialog also marks the attempt as in progress for the timeout runnable, which acts
       	// only when it is not null.
       	waitingDialog = ProgressDialog.show(this, "Logging in", "Please wait while we log you in", true);
       	
       	if (appState.getRequestQueue().getQueuedRequests().size() > 0) {
    		appState.getRequestQueue().getQueuedRequests().clear();
            }
       
       	loginTimeoutHandler = new Handler();
		loginTimeoutHandler.postDelayed(loginTimeoutRunnable, AUTH_LOGIN_TIMEOUT);        	
		
		authenticationCancelled = false;
       	// With this set, the sync poll after success goes straight to MainActivity even if
       	// requests would otherwise be outstanding.
       	forceOfflineLogin = true;
                       
		final String username = usernameField.getText().toString();
		final String password = passwordField.getText().toString();		
       	
		authenticator.setListener(authenticationListener);
		authenticator.authenticateUserOffline(username, password);
    }

    /**
     * The view argument is unused, so reAuthenticate and the editor action pass null.
     */
    public void tappedLogin(View v) {
    	        
        waitingDialog = ProgressDialog.show(this, "Logging in", "Please wait while we log you in", true);
        
		loginTimeoutHandler = new Handler();
		loginTimeoutHandler.postDelayed(loginTimeoutRunnable, AUTH_LOGIN_TIMEOUT);        	
		
		authenticationCancelled = false;
		forceOfflineLogin = false;
		
		final String username = usernameField.getText().toString();
		final String password = passwordField.getText().toString();		
		
		authenticator.setListener(authenticationListener);
		authenticator.authenticateUser(username, password);        

		//store preference
		SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE).edit();
		// Saved in this activity's private preferences; the username prefill in onCreate comes
		// from authenticator.getLastLogin(), not from this key.
		editor.putString("opt_currentUsername", username);    		    	
		editor.commit();
    }
   
    /**
     * Puts the "password" extra, or an empty string if it is absent, into the field and logs in
     * one second later with whatever username the field holds.
     */
    private void reAuthenticate(Bundle extras) {

    	Handler handler = new Handler();
    	
    	String password = extras.getString("password", "");
    	passwordField.setText(password);
    	
    	handler.postDelayed(new Runnable() {

			@Override
			public void run() {
		
				tappedLogin(null);
			}
    		
    	}, 1000);
    }
        
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	        
    	PackageInfo packageInfo = null;
    	try {
			// If the package lookup fails, packageInfo stays null and the version label is left
			// empty.
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			
			e.printStackTrace();
		}
    	
    	// Window features must be requested before content is added, so this call comes ahead of
    	// setContentView.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
        setTitle(R.string.lbl_title_full);
        
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.login_main);
        
        viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper1);
        viewFlipper.setOutAnimation(LoginActivity.this, android.R.anim.slide_out_right);
        viewFlipper.setInAnimation(LoginActivity.this, android.R.anim.slide_in_left);

        usernameField = (EditText) findViewById(R.id.emailField);
        passwordField = (EditText) findViewById(R.id.passwordField);

        TextView lblVersion = (TextView)findViewById(R.id.versionName);
        lblVersion.setText((packageInfo != null) ? "v" + packageInfo.versionName : "");

        ImageButton settingsButton = (ImageButton) findViewById(R.id.settingsButton);
        settingsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                viewFlipper.setDisplayedChild(VIEW_SETTINGS);
            }
        });

        //set last entered username
        if (authenticator != null) {
            // The prefill happens only if an authenticator was injected before onCreate.
            final String lastUser = authenticator.getLastLogin();
            if (lastUser != null) {
                usernameField.setText(lastUser);
            }
        }

        Uri safeURL = getIntent().getData();
        if (safeURL == null) {

        	safeURL = Uri.parse("shiftdesk://secure.example/");
        }

        // With fine location already granted, the location manager starts at once; otherwise a
        // rationale dialog is shown first where Android asks for one, and then permission is
        // requested.
        int permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);

        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            appState.startLocationManager();
        } else {


            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {

                AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Location Permissions")
                .setMessage("shiftdesk requires access to your location to provide your current location when clocking on and off.")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(LoginActivity.this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, PERMISSION_REQUEST);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();

                dialog.show();
            } else {
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, PERMISSION_REQUEST);
            }
        }
        
        AnalyticsWrapper.instance.screenLoaded("Login");
        
        // Restoring PIN mode: when the saved value is false, showPassword is first set to true so
        // that tappedPin flips it back to false and applies the PIN input type and hint.
        showPassword = getPreferences(Context.MODE_PRIVATE).getBoolean("opt_password", true);
        
        if (showPassword == false) {
                showPassword = true;
        	tappedPin(null);
        }
        
        // Any editor action, including the keyboard's done key, starts an online login; returning
        // false leaves the default action handling in place.
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				tappedLogin(null);
				return false;
			}
		});
    }
        
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    
        //we only have the one permission request
        if (requestCode == PERMISSION_REQUEST && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            //new permissions granted
            appState.startLocationManager();
        }
    }

    @Override
    protected void onResume() {

    	super.onResume();

    	// Focus the password field if a last login is known, otherwise the username field
        String lastLogin = authenticator.getLastLogin();
    	EditText fieldToFocus;
    	// For example, a last login of "" or null focuses the username field, and "sam" focuses
    	// the password field.
    	if ((lastLogin != null) && (lastLogin.length() > 0)) {
    		fieldToFocus = this.passwordField;
    	} else {
    		fieldToFocus = this.usernameField;
    	}
    	
    	boolean didAction = false;

    	// Check if a re-authentication call and setup
        Bundle extras = getIntent().getExtras();
        String verb = "default";        
        if (extras != null) {
        	verb = getIntent().getExtras().getString("verb", "default");
        }
    	// A "verb" extra of "reAuthenticate", compared without regard to case, triggers an
    	// automatic login instead of the focus-and-keyboard step.
    	if (verb.equalsIgnoreCase("reAuthenticate")) {
    		
    		// Consumed, so a later resume does not log in again.
    		getIntent().removeExtra("verb");
    		reAuthenticate(extras);
    		didAction = true;
    	}; 
    	 
        // The 500 ms delay lets the view settle before focus moves and the soft keyboard is
        // requested.
        if (!didAction) {

            final EditText field = fieldToFocus;
            field.postDelayed(new Runnable() {

                @Override
                public void run() {

                    field.requestFocus();
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(field, 0);
                }

            }, 500);
        }
    }
        
    @Override
    public void onBackPressed() {

    	// From the settings page, back returns to the login page and reloads application
    	// preferences instead of leaving the activity.
    	if (viewFlipper.getDisplayedChild() == VIEW_SETTINGS) {
    		viewFlipper.setDisplayedChild(VIEW_PASSWORD);
    		EEApplication appl = ((EEApplication)getApplication());
    		    		
        	appl.loadPreferences();
        	    		
    		return;
    		
    	} else {

    		super.onBackPressed();
    	}
    }
}
