/*
 * Main navigation pane that lists the modules the signed-in user may open and shows count badges
 * on some of them. onResume builds componentList from the user's permissions and attaches
 * listAdapter. getView records each row's badge TextView in the badges array, indexed by module
 * id. The update methods write counts only into views recorded there. Module managers call
 * recordsUpdated to refresh badges. A tap replaces the content view, pops back to this pane, or
 * logs out. setAppState must be called before resume, and setMenuStyle before the view is created.
 */
package au.com.rentavex.easyemployer;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import au.com.rentavex.easyemployer.api.EEActualShift;
import au.com.rentavex.easyemployer.api.EEAppState;
import au.com.rentavex.easyemployer.api.EEAuthenticator;
import au.com.rentavex.easyemployer.api.EEModuleManager;
import au.com.rentavex.easyemployer.api.EENotice;
import au.com.rentavex.easyemployer.api.EERosterItem;
import au.com.rentavex.easyemployer.api.EETimeClock;
import au.com.rentavex.easyemployer.api.EETimesheet;
import au.com.rentavex.easyemployer.api.EETimesheetManager;
import au.com.rentavex.easyemployer.api.EEUser;
import au.com.rentavex.easyemployer.networking.EENetworkRequest;

import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;

public class EENavFragment extends Fragment implements EEModuleManager.ModuleListener {
	/**
	 * What a tap does: replace the content view with a new module fragment, pop the whole back
	 * stack back to this pane, or log out and go to the login screen.
	 */
	public static final int NAV_PUSHVIEW = 0;
	public static final int NAV_POPBACKSTACK = 1;
	public static final int NAV_EXITACTIVITY = 2;
	
	/**
	 * The side style uses a single column, half-height rows, the menu-row layout and an extra Home
	 * entry. A tap closes the drawer instead of unlocking it.
	 */
	public static final int MENUSTYLE_NORMAL = 0;
	public static final int MENUSTYLE_SIDE = 1;
	
	private EEAppState appState = null;
	/**
	 * Zero means not yet measured; onResume measures it once, and getView uses it as every row's
	 * height.
	 */
	private float itemHeight = 0;
	/**
	 * Exists only between onResume and onPause in normal style, so the clock widget is never added
	 * twice.
	 */
	private EETimeClockWidget timeClockWidget = null; 
	/**
	 * The TextView that currently shows each module's badge, indexed by module id. A null entry
	 * means no row is on screen for that module, so its update method counts but draws nothing.
	 */
	private TextView[] badges = new TextView[MODULE_COUNT];
	private int menuStyle = MENUSTYLE_NORMAL;
	private GridView gridView = null;
	
	/**
	 * One menu entry, pairing a module id with its label, icon, the fragment class to open and the
	 * navigation action.
	 */
	class ComponentInfo
	{
		String label;
		int moduleId, imageResource, navAction;
		Class<?> viewClass;
		
		ComponentInfo(int mId, String lbl, int imgRes, Class<?> theClass,
				int action)
		{
			moduleId = mId;
			label = lbl;
			imageResource = imgRes;
			viewClass = theClass;
			navAction = action;
		}
		
		/**
		 * Creates the module fragment reflectively through its no-argument constructor. It returns
		 * null for entries without a class, such as Log Out, and when instantiation throws; the
		 * click handler treats null as nothing to show.
		 */
		public Fragment newViewFragment()
		{
			if(viewClass==null)
				return null;
			
			Fragment viewFragment = null;
			
			try {
				viewFragment = (Fragment) viewClass.newInstance();
			} catch (java.lang.InstantiationException e) {
			} catch (IllegalAccessException e) {
			}
			
			return viewFragment;
		}
		
	}
	
	public int getMenuStyle() {
		return menuStyle;
	}

	public void setMenuStyle(int menuStyle) {
		this.menuStyle = menuStyle;
	}

	public EEAppState getAppState() {
		return appState;
	}

	public void setAppState(EEAppState appState) {
		this.appState = appState;
	}

	/**
	 * Sizes the badges array; module ids 0 to 9 index both badges and components.
	 */
	private static final int MODULE_COUNT = 10;
	
	private static final int MODULE_CLOCKING = 0;
	private static final int MODULE_ROSTER = 1;
	private static final int MODULE_NOTICES = 2;
	private static final int MODULE_TIMESHEET = 3;
	private static final int MODULE_AVAILABILITY = 4;
	private static final int MODULE_LEAVE = 5;
	private static final int MODULE_SYNC = 6;
	private static final int MODULE_SETTINGS = 7;
	private static final int MODULE_LOGOUT = 8;
	private static final int MODULE_HOME = 9;
	
	/**
	 * Each entry must sit at the index equal to its module id, because onResume picks entries with
	 * components[MODULE_...].
	 */
	private ComponentInfo[] components = {
			new ComponentInfo(MODULE_CLOCKING, "Clocking",
					R.drawable.ic_alarm_white_48dp,
					EETimeClockFragment.class, NAV_PUSHVIEW),
			new ComponentInfo(MODULE_ROSTER, "Roster",
					R.drawable.ic_schedule_white_48dp,
					EERosterFragment.class, NAV_PUSHVIEW),
			new ComponentInfo(MODULE_NOTICES, "Notices",
					R.drawable.ic_email_white_48dp,
					EENoticeListFragment.class, NAV_PUSHVIEW),
			new ComponentInfo(MODULE_TIMESHEET, "Timesheets",
					R.drawable.ic_today_white_48dp,
					EETimesheetListFragment.class, NAV_PUSHVIEW),
			new ComponentInfo(MODULE_AVAILABILITY, "Availability",
					R.drawable.ic_event_available_white_48dp,
					EEAvailabilityFragment.class, NAV_PUSHVIEW),
			new ComponentInfo(MODULE_LEAVE, "Leave",
					R.drawable.ic_flight_white_48dp,
					EELeaveCollectionFragment.class, NAV_PUSHVIEW),
			new ComponentInfo(MODULE_SYNC, "Synchronisation",
					R.drawable.ic_sync_white_48dp,
					EEOutboxFragment.class, NAV_PUSHVIEW),
			new ComponentInfo(MODULE_SETTINGS, "Settings",
					R.drawable.ic_settings_white_48dp,
					EEPreferenceFragment.class, NAV_PUSHVIEW),
			new ComponentInfo(MODULE_LOGOUT, "Log Out",
					R.drawable.ic_power_settings_new_white_48dp,
					null, NAV_EXITACTIVITY),
			new ComponentInfo(MODULE_HOME, "Home",
					R.drawable.ic_home_white_48dp,
					EENavFragment.class, NAV_POPBACKSTACK)
	};
	
	/**
	 * Rebuilt on every onResume; its order is the display order and row positions index into it.
	 */
	private ArrayList<ComponentInfo> componentList = null;
	
	private ListAdapter listAdapter = new BaseAdapter() {
		
		class ViewHolder
		{
			TextView textView, itemTag;
			ImageView imageView;
			ComponentInfo componentInfo;
		}

		@Override
		public int getCount() {
			// Reads componentList, so the adapter is attached only after onResume has built the
			// list.
			return componentList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder vh = null;
			View result = convertView;
			
			// A recycled row carries its ViewHolder as a tag, so the findViewById lookups run only
			// for newly inflated rows.
			if(convertView != null)
				vh = (ViewHolder) convertView.getTag();
			
			int itemLayout = R.layout.nav_view_item;
			
			if(menuStyle==MENUSTYLE_SIDE)
				itemLayout = R.layout.nav_view_menu_item;
			
			if(vh==null)
			{
				LayoutInflater inflater = getActivity().getLayoutInflater();
				
				result = inflater.inflate(itemLayout, null);
				
				vh = new ViewHolder();

				vh.textView = (TextView) result.findViewById(R.id.textView1);
				vh.itemTag = (TextView) result.findViewById(R.id.itemTag);
				vh.imageView = (ImageView) result.findViewById(R.id.imageView1);

				result.setTag(vh);
			}
			else
			{
				// The recycled view no longer shows its previous module's badge
				badges[vh.componentInfo.moduleId] = null;
			}

			vh.componentInfo = componentList.get(position);

			vh.itemTag.setVisibility(View.GONE);
			vh.textView.setText(vh.componentInfo.label);
			vh.imageView.setImageResource(vh.componentInfo.imageResource);
			
			// Registers this row as the module's badge view so later update calls can reach it.
			badges[vh.componentInfo.moduleId] = vh.itemTag;

			// The float height is truncated, e.g. 353.25 becomes 353 pixels.
			android.widget.AbsListView.LayoutParams params =
					new AbsListView.LayoutParams(
							AbsListView.LayoutParams.MATCH_PARENT, (int) itemHeight);
			
			result.setLayoutParams(params);
			
			// Badges from onResume may have found no view yet; refreshing here fills in the count
			// as soon as the row exists. Only these four modules show a badge.
			switch(vh.componentInfo.moduleId)
			{
			case MODULE_NOTICES:
				updateNoticesBadge();
				break;
			case MODULE_ROSTER:
				updateRosterBadge();
				break;
			case MODULE_TIMESHEET:
				updateTimesheetBadge();
				break;
			case MODULE_SYNC:
				updateSyncBadge();
				break;
			}
			
			return result;
		}
		
	};
	
	AdapterView.OnItemClickListener itemClickListener = 
			new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			ComponentInfo compInfo = componentList.get(position);
			
			AppBarLayout appBarLayout = (AppBarLayout)
					getActivity().findViewById(R.id.app_bar_layout);
			
			// Collapses the app bar with animation before the content changes.
			appBarLayout.setExpanded(false, true);
			
			FragmentManager fm = getFragmentManager();
			
			switch(compInfo.navAction)
			{
			case NAV_PUSHVIEW:
				
				Fragment viewFragment = compInfo.newViewFragment();
				
				if(viewFragment==null)
					break;
				
				// Clearing the stack first keeps at most one module screen above this pane, so
				// Back always returns here.
				fm.popBackStackImmediate(null,
						FragmentManager.POP_BACK_STACK_INCLUSIVE);
				
				FragmentTransaction ft = fm.beginTransaction();
				
				ft.replace(R.id.contentView, viewFragment);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				ft.addToBackStack(null);
				ft.commit();
				
				Toolbar toolbar = (Toolbar) getActivity().findViewById(
						R.id.toolbar);
				
		        // The module screen starts with no title and a menu icon in place of this pane's
		        // organisation title.
		        getActivity().setTitle(null);
		        toolbar.setNavigationIcon(R.drawable.ic_menu_white_36dp);
		        toolbar.setEnabled(false);
				
				break;
			case NAV_POPBACKSTACK:
				// Home returns to this pane by popping every stacked screen.
				fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				break;
			case NAV_EXITACTIVITY:
				// Listeners and the clock widget are released while this fragment still has its
				// activity; then the login screen starts and this activity finishes.
				performLogOut();
				Context context = getActivity().getApplicationContext();
				Intent intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
				getActivity().finish();
				break;
			}
			
			DrawerLayout drawerLayout = (DrawerLayout) 
					getActivity().findViewById(R.id.drawerLayout);
			
			if(drawerLayout != null)
			{
				// Normal style locked the drawer closed in onResume, so it is unlocked now that a
				// module screen is shown. Side style is itself the drawer and just closes.
				switch(menuStyle)
				{
				case MENUSTYLE_NORMAL:
					drawerLayout.setDrawerLockMode(
							DrawerLayout.LOCK_MODE_UNLOCKED);
					break;
				case MENUSTYLE_SIDE:
					drawerLayout.closeDrawers();
					break;
				}
			}
			
		}
	};

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		MenuItem changeOrgItem = menu.add("Change Org");
		changeOrgItem.setIcon(android.R.drawable.arrow_down_float);
	}
	
	/**
	 * Opens the organisation picker over the content view, stacked so Back returns here. In normal
	 * style it runs when the toolbar is tapped.
	 */
	private void tappedChangeOrg()
	{
		EEOrgSelectFragment orgSelect = new EEOrgSelectFragment();
		orgSelect.setAppState(appState);
		
		AppBarLayout appBarLayout =
				(AppBarLayout)
				getActivity().findViewById(R.id.app_bar_layout);
		
		appBarLayout.setExpanded(false, true);
		Toolbar toolbar = (Toolbar) getActivity().findViewById(
				R.id.toolbar);
		toolbar.setEnabled(false);
		
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		
		ft.replace(R.id.contentView, orgSelect);
		ft.addToBackStack(null);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.commit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View result = inflater.inflate(R.layout.nav_view_main, null);
		
		gridView = (GridView) 
				result.findViewById(R.id.gridView1);

		// A single column turns the grid into a vertical list for the side menu.
		if(menuStyle==MENUSTYLE_SIDE)
			gridView.setNumColumns(1);
		
		return result;
		
	}

	@Override
	public void onResume() {
		// The user is read before super.onResume so the method can stop right after it; without a
		// user no list, adapter or listeners are set up.
		EETimeClock clock = null;
		EEAuthenticator auth = null;
		
		if(appState!=null)
		{
			auth = appState.getAuthenticator();
			clock = appState.getTimeClock();
		}
		
		EEUser authUser = null;
		
		if(auth!=null)
			authUser = auth.getAuthenticatedUser();
		
		super.onResume();
		
		if(authUser==null)
			return;
		
		if(itemHeight == 0)
			calculateItemHeight();
			
		// Order: Home (side style only), then modules gated by permission, then Notices,
		// Synchronisation, Settings and Log Out, which every user gets. In normal style, a user
		// allowed only the roster sees five rows: Roster, Notices, Synchronisation, Settings, Log
		// Out.
		componentList = new ArrayList<ComponentInfo>();
		
		if(menuStyle==MENUSTYLE_SIDE)
		{
			componentList.add(components[MODULE_HOME]);
		}
		
		if(authUser.isTimeclockAllowed())
			componentList.add(components[MODULE_CLOCKING]);
		
		if(authUser.isRosterAllowed())
			componentList.add(components[MODULE_ROSTER]);
		
		if(authUser.isTimesheetAllowed())
			componentList.add(components[MODULE_TIMESHEET]);
		
		if(authUser.isAvailabilityAllowed())
			componentList.add(components[MODULE_AVAILABILITY]);
		
		if(authUser.isLeaveAllowed())
			componentList.add(components[MODULE_LEAVE]);

		componentList.add(components[MODULE_NOTICES]);
		componentList.add(components[MODULE_SYNC]);
		componentList.add(components[MODULE_SETTINGS]);
		componentList.add(components[MODULE_LOGOUT]);
		
		if(gridView != null)
			gridView.setAdapter(listAdapter);

		if(gridView != null)
			gridView.setOnItemClickListener(itemClickListener);

		getActivity().setTitle(authUser.getCurrentOrg().getOrgName());

		// These may find no badge views until the grid draws its rows; getView repeats them per
		// row, and it alone covers sync.
		updateNoticesBadge();
		updateRosterBadge();
		updateTimesheetBadge();
		
		// Each manager calls recordsUpdated on this pane; onDestroy and performLogOut remove the
		// same four registrations.
		appState.getNoticeManager().addListener(this);
		appState.getUserRoster().addListener(this);
		appState.getTimesheetManager().addListener(this);
		appState.getLeaveRequestManager().addListener(this);
		
		AnalyticsWrapper.instance.screenLoaded("Main Navigation");
		
		if(menuStyle==MENUSTYLE_NORMAL)
		{
			Toolbar toolbar = (Toolbar) getActivity().findViewById(
					R.id.toolbar);
			// Tapping the toolbar opens the organisation picker. The toolbar is enabled only when
			// the user belongs to more than one organisation.
			toolbar.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					tappedChangeOrg();
				}
				
			});
				
			if(toolbar != null)
			{
				toolbar.setNavigationIcon(null);
				
				if(authUser == null ||
						authUser.getOrganisations().size() <= 1)
					toolbar.setEnabled(false);
				else
					toolbar.setEnabled(true);
			}
			
			// The embedded clock widget appears only for clocking users with a clock, and it is
			// kept off the back stack.
			if(timeClockWidget==null && authUser.isTimeclockAllowed()
					&& clock != null)
			{
				timeClockWidget = new EETimeClockWidget();
				timeClockWidget.setMainView(false);
				timeClockWidget.setAppState(appState);
				timeClockWidget.setTimeClock(clock);
				
				FragmentManager fm = getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				
				ft.add(R.id.widgetView, timeClockWidget);
				ft.disallowAddToBackStack();
				ft.commit();
			}
			
			DrawerLayout drawerLayout = (DrawerLayout) 
					getActivity().findViewById(R.id.drawerLayout);
			
			// Keeps the drawer shut while the full-screen grid is the main view.
			if(drawerLayout != null)
				drawerLayout.setDrawerLockMode(
						DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
			
	}

	/**
	 * Sizes rows so four fit between the status and action bars with a further 49dp left over.
	 * Example: density 3, visible frame 1800 px high, action bar 168 px, top 72 px: (1800 - 168 -
	 * 72 - 147) * 0.25 = 353.25. Side style halves that to 176.625.
	 */
	private void calculateItemHeight() {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		Rect rect = new Rect();
		Window window = getActivity().getWindow();
		
		window.getDecorView().getWindowVisibleDisplayFrame(rect);
		
		TypedArray styled = getActivity().getTheme()
				.obtainStyledAttributes(new int[]
						{android.R.attr.actionBarSize});
		
		int actionBarSize = (int) styled.getDimension(0, 0);
		
		// A TypedArray must be recycled once its value has been read.
		styled.recycle();
		
		int topPosn = rect.top;
		
		// Fall back to a default status bar height when the frame has no top offset
		if(topPosn==0)
			topPosn = (int) (24 * displayMetrics.density);
		
		itemHeight = (rect.height() - actionBarSize - topPosn -
				49 * displayMetrics.density) * 0.25F;
		
		if(menuStyle==MENUSTYLE_SIDE)
			itemHeight *= 0.5;
		
	}

	/**
	 * The widget is removed on pause and its field cleared, so the next onResume adds a new one.
	 */
	@Override
	public void onPause() {
		
		super.onPause();
		
		if(timeClockWidget != null)
		{
			FragmentManager fm = getFragmentManager();
			fm.beginTransaction().remove(timeClockWidget)
					.disallowAddToBackStack().commit();
			timeClockWidget = null;
		}

	}

	@Override
	public void onDestroy() {
		// Releases the listeners that onResume adds; a pane without an app state added none.
		if(appState!=null)
		{
			appState.getNoticeManager().removeListener(this);
			appState.getUserRoster().removeListener(this);
			appState.getTimesheetManager().removeListener(this);
			appState.getLeaveRequestManager().removeListener(this);
		}
		super.onDestroy();
	}

	/**
	 * Matches the caller by identity to refresh only its badge; the sync badge is refreshed on
	 * every update, since any module may queue requests.
	 */
	@Override
	public void recordsUpdated(EEModuleManager manager) {
		if(manager==appState.getNoticeManager())
			updateNoticesBadge();
		if(manager==appState.getUserRoster())
			updateRosterBadge();
		if(manager==appState.getTimesheetManager())
			updateTimesheetBadge();
		if(manager==appState.getLeaveRequestManager())
			updateLeaveBadge();
		
		updateSyncBadge();
	}

	/**
	 * Counts unread notices; with no user the count is 0. A zero count clears the text and hides
	 * the badge, while 3 unread shows "3".
	 */
	private void updateNoticesBadge()
	{
		EEAuthenticator auth = appState.getAuthenticator();
		EEUser user = auth.getAuthenticatedUser();
		int badgeCount = 0;
		
		if(user!=null)
		{
			for(EENotice notice : user.getNotices())
			{
				if(notice.isRead()==false)
					badgeCount++;
			}
		}
		
		TextView badgeView = badges[MODULE_NOTICES];

		if(badgeView==null)
			return;
		
		String countStr = null;
		
		if(badgeCount > 0)
			countStr = Integer.toString(badgeCount);
		
		badgeView.setText(countStr);
		
		if(badgeCount==0)
			badgeView.setVisibility(View.GONE);
		else
			badgeView.setVisibility(View.VISIBLE);

	}
	
	/**
	 * Counts upcoming roster shifts still in the unconfirmed state.
	 */
	private void updateRosterBadge()
	{
		int badgeCount = 0;

		for(EERosterItem item : appState.getUserRoster().getUpcomingShifts())
		{
			if(item.getState()==EERosterItem.STATE_UNCONFIRMED)
				badgeCount++;
		}
		
		TextView badgeView = badges[MODULE_ROSTER];

		if(badgeView==null)
			return;
		
		String countStr = null;
		
		if(badgeCount > 0)
			countStr = Integer.toString(badgeCount);
		
		badgeView.setText(countStr);
		
		if(badgeCount==0)
			badgeView.setVisibility(View.GONE);
		else
			badgeView.setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * For each timesheet not yet finalised, counts the shifts it contains whose confirmed bit is
	 * clear. A shift that appears in two open timesheets is counted twice.
	 */
	private void updateTimesheetBadge()
	{
		EETimesheetManager timesheetManager =
				appState.getTimesheetManager();
		
		int badgeCount = 0;

		for(EETimesheet timesheet : timesheetManager.getTimesheets())
		{
			if(timesheet.isFinalised())
				continue;
			
			for(EEActualShift shift : timesheetManager.getShifts())
			{
				// Count shifts in open timesheets whose confirmed flag is not set
				if( timesheet.containsShift(shift) && 
						(shift.getShiftState() & EEActualShift.EEShiftFlagConfirmed) == 0)
					badgeCount++;
			}
		}
		
		TextView badgeView = badges[MODULE_TIMESHEET];

		if(badgeView==null)
			return;
		
		String countStr = null;
		
		if(badgeCount > 0)
			countStr = Integer.toString(badgeCount);
		
		badgeView.setText(countStr);
		
		if(badgeCount==0)
			badgeView.setVisibility(View.GONE);
		else
			badgeView.setVisibility(View.VISIBLE);
		
	}

	private void updateLeaveBadge()
	{

		
	}

	/**
	 * Counts request-log entries whose status equals 5. Unlike the notices badge, it returns
	 * without a user, so the badge keeps its last value.
	 */
	private void updateSyncBadge() 
	{
		EEAuthenticator auth = getAppState().getAuthenticator();
		EEUser user = auth.getAuthenticatedUser();
		
		if(user==null)
			return;

		int requestCount = 0;
		
		for(EENetworkRequest request : user.getRequestLog())
		{
			if(request.getStatus() == 5)
				requestCount++;
		}
		
		TextView badgeView = badges[MODULE_SYNC];

		if(badgeView==null)
			return;
		
		String countStr = null;
		
		if(requestCount > 0)
			countStr = Integer.toString(requestCount);
		
		badgeView.setText(countStr);
		
		if(requestCount==0)
			badgeView.setVisibility(View.GONE);
		else
			badgeView.setVisibility(View.VISIBLE);
	}

	/**
	 * Module error reports cause no change in this pane.
	 */
	@Override
	public void notifyModuleErrorState(String reason, String title) {
	}
	
	/**
	 * Listeners are removed here as well as in onDestroy because the activity is finished right
	 * after this.
	 */
	private void performLogOut()
	{
		appState.getNoticeManager().removeListener(this);
		appState.getUserRoster().removeListener(this);
		appState.getTimesheetManager().removeListener(this);
		appState.getLeaveRequestManager().removeListener(this);

		if(timeClockWidget != null)
		{
			FragmentManager fm = getFragmentManager();
			fm.beginTransaction().remove(timeClockWidget)
					.disallowAddToBackStack().commit();
			timeClockWidget = null;
		}
		
		EEApplication app = (EEApplication) getActivity().getApplication();
		app.performLogout();
		
	}
	
}
