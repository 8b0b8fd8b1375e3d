/*
 * Hosts the main screen shown after login. It picks one of two layouts from the "test_mainLayoutB"
 * preference and adds an EENavFragment to the content area, plus a side-style one when the layout
 * has a side menu. As each fragment attaches, onAttachFragment passes in the shared app state or
 * the manager taken from it that the fragment's type needs. State is saved with the user cache on
 * pause and on destroy, and the title goes to the collapsing toolbar when the layout has one.
 */
package au.com.rentavex.easyemployer;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import au.com.rentavex.easyemployer.api.EEAppState;
import au.com.rentavex.easyemployer.api.EEAuthenticator;
import au.com.rentavex.easyemployer.api.EEAvailabilityManager;
import au.com.rentavex.easyemployer.api.EEUser;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.renveto.libnetwork.LRNetworkRequestQueue;

import java.util.TimeZone;

public class MainActivity extends Activity {
		
    private LRNetworkRequestQueue networkRequestQueue = null;

    public EEAppState getAppState() {
        return appState;
    }

    public void setAppState(EEAppState appState) {
        this.appState = appState;
    }

    /**
     * Supplied through setAppState; onPause and onDestroy use it without a null check.
     */
    private EEAppState appState = null;
	
    public LRNetworkRequestQueue getNetworkRequestQueue() {
		return networkRequestQueue;
	}

	public void setNetworkRequestQueue(LRNetworkRequestQueue networkRequestQueue) {
		this.networkRequestQueue = networkRequestQueue;
	}

    private static final String TAG = "MainActivity";
    
    /**
     * Passes dependencies to fragments by type when they attach; a fragment that attaches while
     * appState is still null gets nothing.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {

        Log.d(TAG, fragment.getClass().getName());
        
        // Either value may be null here, so user-dependent setters can receive null.
        EEAuthenticator auth = (appState != null) ? appState.getAuthenticator() : null;
        EEUser user = (auth != null) ? auth.getAuthenticatedUser() : null;
        
        if (appState != null) {

        	if (fragment instanceof EENavFragment) {

        		((EENavFragment)fragment).setAppState(appState);
        	}

            if (fragment instanceof EETimeClockFragment) {

            	((EETimeClockFragment)fragment).setAppState(appState);
            	((EETimeClockFragment)fragment).setTimeClock(appState.getTimeClock());
            }

            if (fragment instanceof EEOrgSelectFragment) {

            	((EEOrgSelectFragment)fragment).setAppState(appState);
            }
            
            if (fragment instanceof EERosterFragment) {
                ((EERosterFragment)fragment).setRoster(appState.getUserRoster());
                ((EERosterFragment)fragment).setUser(user);
            }

            if (fragment instanceof EEOutboxFragment) {
                ((EEOutboxFragment)fragment).setRequestQueue(appState.getRequestQueue());
                ((EEOutboxFragment)fragment).setUser(user);
            }

            if (fragment instanceof EELogoutFragment) {
            	((EELogoutFragment)fragment).setAppState(appState);
            }

            if (fragment instanceof EENoticeListFragment) {
            	((EENoticeListFragment)fragment).setNoticeManager(appState.getNoticeManager());
            }

            if (fragment instanceof EETimesheetListFragment) {
            	((EETimesheetListFragment)fragment).setTimesheetManager(appState.getTimesheetManager());
            }

            if (fragment instanceof EEAvailabilityFragment) {

            	EEAvailabilityManager availabilityManager = appState.getAvailabilityManager();

            	// The time zone is reset from the user's current organisation every time this
            	// fragment attaches with a user.
            	if (user != null) {
            		// The zone ID comes from the user's current organisation and is set on the
            		// shared availability manager, so other users of that manager see it too.
            		availabilityManager.setTimeZone(TimeZone.getTimeZone(user.getCurrentOrg().getTimeZone()));
            	}

            	((EEAvailabilityFragment)fragment).setAvailabilityManager(availabilityManager);
            }

            if (fragment instanceof EELeaveCollectionFragment) {
            	
            	EELeaveCollectionFragment lcFragment = (EELeaveCollectionFragment)fragment;
            	lcFragment.setLeaveRequestManager(appState.getLeaveRequestManager());
            	lcFragment.setUser(user);
            	lcFragment.setTimesheetManager(appState.getTimesheetManager());
            }

            if (fragment instanceof EEPreferenceFragment) {
            
            	// Example: with no saved value and a user in org 42, the default "42" is stored; a
            	// saved "0" is replaced by 42; with no user, "0" is kept. The result is written
            	// back on every attach.
            	String orgDef = (user != null) ? Integer.toString(user.getOrgId()) : "0";
            	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            	
            	String orgId = prefs.getString("pref_orgId", orgDef);
            	if (user != null) {
	            	if (orgId.equals("0")) {
	            		orgId = Integer.toString(user.getOrgId());
	            	}
            	}
            	        	    
            	prefs.edit().putString("pref_orgId", orgId).commit();
            }
        }
                
        super.onAttachFragment(fragment);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        
        // Called after super.onCreate but still before setContentView, which is the point by which
        // window features must be requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        boolean newLayout = sp.getBoolean("test_mainLayoutB", false);
        
        if (newLayout) {
        	
        	setContentView(R.layout.main_view_b);
		
        } else {
        	
        	setContentView(R.layout.main_view);
        }
        
        // Only layouts that contain a side menu get this second navigation pane in side style.
        View menu = findViewById(R.id.sideMenu);
        if (menu != null) {
        	
        	EENavFragment navPane = new EENavFragment();
        	navPane.setMenuStyle(EENavFragment.MENUSTYLE_SIDE);
        	
     	   FragmentManager fragmentManager = getFragmentManager();
     	   FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
     	   fragmentTransaction.add(R.id.sideMenu, navPane);
     	   fragmentTransaction.commit();
        }
 	   
	   EENavFragment navPane = new EENavFragment();
	   
	   FragmentManager fragmentManager = getFragmentManager();
	   FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
	   // The content area always starts with a navigation fragment in its default menu style.
	   fragmentTransaction.add(R.id.contentView, navPane);
	   fragmentTransaction.commit();
       	
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        if (toolbar != null) {
        	
        	// The toolbar's navigation icon opens the drawer when one exists.
        	toolbar.setNavigationOnClickListener(showMenu);
        	
        	
        }
        
        Log.d("Main Activity", "Activity Created: " + this.getClass().getName());
    }
        
    @Override
    protected void onStop() {
    	        
        super.onStop();
    }
        
    @Override
    protected void onStart() {
        super.onStart();
    }    
    @Override
    protected void onRestart() {
        super.onRestart();
    }
        
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // State is saved with the user cache before the activity pauses, and again in onDestroy.
        appState.saveStateWithUserCache(true);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        
    	appState.saveStateWithUserCache(true);
        super.onDestroy();
    }
    
    @Override
    public void onActivityResult(int p_iRequestCode,int p_iResultCode, Intent p_Intent) {
    }

    @Override
    public void setTitle(CharSequence title) {

    	// Layouts with a collapsing toolbar show the title there; other layouts must provide an
    	// lblTitle text view instead.
    	CollapsingToolbarLayout toolbarLayout = (CollapsingToolbarLayout)findViewById(R.id.collapsing_toolbar);
    	
    	if (toolbarLayout != null) {
    	
    		toolbarLayout.setTitle(title);
    		toolbarLayout.setTitleEnabled(true);
    		
    	} else {
    		
    		((TextView)findViewById(R.id.lblTitle)).setText(title);
    	}
    	
    	super.setTitle(title);
    }

    private void configureView() {
    }
        
    /* User Actions */
    
    private View.OnClickListener showMenu = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
        	 DrawerLayout drawerLayout = (DrawerLayout)findViewById(R.id.drawerLayout);
        	 if (drawerLayout != null) {
        		 
        		 // Layouts without a drawer ignore the tap.
        		 drawerLayout.openDrawer(Gravity.START);
        	 }
        } };
}
