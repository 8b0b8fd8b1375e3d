/*
 * Presents one roster shift as a detail list: date and times in the user's organisation time zone,
 * site, area and role taken from the group name, break length, and the shift's custom entities
 * grouped by type. Rows with extra information carry a "Role:<id>" tag, and tapping one builds a
 * second detail fragment with that role's location and notes, then swaps it in after a short
 * delay. An action button shown only for unconfirmed shifts opens a dialog that confirms the shift
 * through the employee roster. The user and employee roster must be set before setRosterItem,
 * because it renders the details at once.
 */
package au.com.rentavex.easyemployer;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import au.com.rentavex.easyemployer.api.EECustomEntityDetails;
import au.com.rentavex.easyemployer.api.EECustomEntityType;
import au.com.rentavex.easyemployer.api.EEEmployeeRoster;
import au.com.rentavex.easyemployer.api.EEOrg;
import au.com.rentavex.easyemployer.api.EERosterItem;
import au.com.rentavex.easyemployer.api.EEUser;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A fragment for presenting details of a roster item.
 */
public class EERosterDetailFragment extends EEDetailFragment {

    /**
     * Must be non-null by onResume; updateDetails simply returns while it is null.
     */
    private EERosterItem rosterItem;
    private EEEmployeeRoster employeeRoster;
    private EEUser user;

    public EERosterDetailFragment() {
    }

    public EERosterItem getRosterItem() {
        return rosterItem;
    }

    public EEUser getUser() {
        return user;
    }

    public void setUser(EEUser user) {
        this.user = user;
    }

    /**
     * Renders immediately, so user and employeeRoster need to be set before this call.
     */
    public void setRosterItem(EERosterItem rosterItem) {
        this.rosterItem = rosterItem;
        updateDetails();
    }

    public EEEmployeeRoster getEmployeeRoster() {
        return employeeRoster;
    }

    public void setEmployeeRoster(EEEmployeeRoster employeeRoster) {
        this.employeeRoster = employeeRoster;
    }

    /**
     * Resolves the time zone, formats the date and times, then rebuilds every row through
     * DetailBuilder and commits them to this fragment. user is read before rosterItem is checked
     * for null, so it must be set even when no item has been given yet.
     */
    public void updateDetails() {

        // Ordinal suffixes indexed by day of month minus one; e.g. day 22 selects "22nd".
        String dayExtension[] = new String[]
                {
                        "1st", "2nd", "3rd", "4th", "5th", "6th", "7th", "8th", "9th", "10th",
                        "11th", "12th", "13th", "14th", "15th", "16th", "17th", "18th", "19th", "20th",
                        "21st", "22nd", "23rd", "24th", "25th", "26th", "27th", "28th", "29th", "30th",
                        "31st"
                };

        String zoneId = null;
        // Uses the time zone of the organisation whose id equals the user's current org id; if
        // several match the last one wins, and if none match the calendars keep the device's
        // default zone.
        for (EEOrg org: user.getOrganisations()) {
            if (org.getOrgId() == user.getOrgId()) {
                zoneId = org.getTimeZone();
            }
        };
        TimeZone userTimeZone = null;
        if (zoneId != null) {
            userTimeZone = TimeZone.getTimeZone(zoneId);
        }


        if(rosterItem == null)
            return;

        String groupName = rosterItem.getGroupName();
        if(groupName == null)
            groupName = "";

        // Splits "site > area > role"; e.g. "Head Office > Kitchen > Cook" gives those three
        // parts, "Head Office" alone leaves area and role empty, and an empty group name gives an
        // empty site.
        String[] parts = groupName.split(" > ");

        String site = "";
        if(parts.length > 0) site = parts[0];

        String area = "";
        if(parts.length > 1) area = parts[1];

        String role = "";
        if(parts.length > 2) role = parts[2];

        // Put the start date, end date into strings.
        Calendar startCalendar = Calendar.getInstance();
        if (userTimeZone != null) {
            startCalendar.setTimeZone(userTimeZone);
        }
        startCalendar.setTime(rosterItem.getStartDate());

        int day = startCalendar.get(Calendar.DAY_OF_MONTH);
        // Hour without a leading zero, minutes, then the am/pm marker of the default locale, e.g.
        // 9:05 am.
        String startTime = String.format("%1$tl:%1$tM %1tp", startCalendar);

        Calendar endCalendar = Calendar.getInstance();
        if (userTimeZone != null) {
            endCalendar.setTimeZone(userTimeZone);
        }
        endCalendar.setTime(rosterItem.getEndDate());
        String endTime = String.format("%1$tl:%1$tM %1tp", endCalendar);

        if(rosterItem.isHideEndTime())
            endTime = "TBA";

        // In case timezone adjustments make day out of range (should never happen)
        if (day > 31)
            day = 31;
        if (day < 1)
            day = 1;

        // Weekday and month name come from the start calendar and the ordinal from dayExtension,
        // giving text such as "Monday 22nd of" followed by the month.
        String dateText = String.format(Locale.getDefault(), "%1$tA %2$s of %1$tB", startCalendar, dayExtension[day-1]);

        String time = String.format(Locale.getDefault(), "%1$s - %2$s", startTime, endTime);
        if(rosterItem.isHideEndTime() == false)
            time += String.format(Locale.getDefault(), " (%.2f hours)", rosterItem.getShiftLength() / (60.0f * 60.0f));
        time = time.replace(".00 hours", " hours");

        // Break length uses the same seconds-to-hours conversion and trimming; e.g. 1800 gives
        // "(0.50 hours)".
        String breakTime = String.format(Locale.getDefault(), "(%.2f hours)", rosterItem.getBreakLength() / (60.0f * 60.0f));
        breakTime = breakTime.replace(".00 hours", " hours");

        EEDetailFragment.DetailBuilder builder = new EEDetailFragment.DetailBuilder()
                .addHeader("Shift Details", null)
                .addLine(time, dateText, null)
                .addNote("Site", site, null)
                .addNote("Area", area, null)
                .addNote("Role", role, null)
                .addNote("Message", rosterItem.getMessage(), null)

                .addHeader("Break", null)
                .addLine("Total Breaks", breakTime, null);

        // For each entity type in roster order, the shift's entities of that type are listed under
        // one header added before the first match, so a type with no entities on this shift gets
        // no header.
        for (EECustomEntityType entityType: employeeRoster.getCustomEntityTypes()) {
            int itemCount = 0;
            for (EECustomEntityDetails entityDetails: rosterItem.getCustomEntities()) {
              if (entityDetails.getEntityTypeId() == entityType.getCustomEntityTypeId()) {
                  if (itemCount == 0) {
                      // Add title bar for this fragment
                      String title = entityType.getTypeName().replace("'", "''");
                      // Capitalises the first character, which needs a non-empty type name or
                      // substring throws.
                      title = title.substring(0,1).toUpperCase() + title.substring(1);
                      builder.addHeader(title, null);
                  }
                  itemCount++;
                  String name = entityDetails.getEntityName().replace("'", "''");
                  boolean isInformational = false;
                  // An entity counts as informational when it has notes, a latitude that is not
                  // NaN, or an address; those rows get a "Role:<roleId>" tag that OnItemSelected
                  // acts on.
                  if (entityDetails.getRosterNotes() != null && entityDetails.getRosterNotes().length() > 0) {
                      isInformational = true;
                  }
                  if (!Double.isNaN(entityDetails.getLatitude())) {
                      isInformational = true;
                  }
                  if (entityDetails.getLocationAddress() != null && entityDetails.getLocationAddress().length() > 0) {
                      isInformational = true;
                  }

                  if (isInformational) {
                      builder.addLine(name, "Tap to see more info", "Role:" + entityDetails.getRoleId());
                  } else {
                      builder.addLine(name, null);
                  }

              }
             };
        };

        builder.commit(this);

    }

    /**
     * Triggered by the user tapping on a particular item in the details view.
     *
     * @param map Details of the item tapped in the details view.
     */
    @Override
    public void OnItemSelected(HashMap<String, String> map) {
        // A tag starting with "Role:" is parsed as an integer role id, e.g. "Role:42" opens role
        // 42, and a non-numeric id throws NumberFormatException. Any other non-null tag is parsed
        // as a URI and handed to ACTION_VIEW.
        String tag = map.get("tag");
        if (tag != null) {
            if (tag.startsWith("Role:")) {
                String roleString = tag.split(":")[1];
                int roleId = Integer.parseInt(roleString);
                displayRoleDetails(roleId);
                return;
            }

            Uri geoUrl = Uri.parse(tag);
            startActivity(new Intent(Intent.ACTION_VIEW, geoUrl));
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // rosterItem must be set by now. The action button appears after 200 ms, and only for
        // STATE_UNCONFIRMED.
        if (rosterItem.getState() == EERosterItem.STATE_UNCONFIRMED)
        {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getActionButton().show();
                }
            }, 200);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Hidden on every pause; onResume shows it again only for STATE_UNCONFIRMED.
        getActionButton().hide();
    }

    /**
     * Displays extended information about a particular role
     *
     * @param roleId The ID of the role to display an extended view of the role.
     */
    private void displayRoleDetails(int roleId) {

        // The last entity with a matching role id wins; if none match, nothing is shown.
        EECustomEntityDetails roleDetails = null;
        for (EECustomEntityDetails entityDetails: rosterItem.getCustomEntities()) {
            if (entityDetails.getRoleId() == roleId) {
                roleDetails = entityDetails;
            }
        };

        if (roleDetails == null)
            return;

        final String locationAddress = roleDetails.getLocationAddress();
        // Locale.US keeps a dot as the decimal separator; e.g. latitude -33.5, longitude 151.2 and
        // address "Depot" give "geo:-33.500000,151.200000?q=-33.500000,151.200000(Depot)". The
        // address goes in exactly as stored.
        String routeToAddress =
                String.format(Locale.US, "geo:%1$f,%2$f?q=%1$f,%2$f(%3$s)",
                        roleDetails.getLatitude(),
                        roleDetails.getLongitude(),
                        locationAddress);

        String roleName = roleDetails.getEntityName();
        String roleNotes = roleDetails.getRosterNotes();

        EEDetailFragment.DetailBuilder builder = new EEDetailFragment.DetailBuilder()
                .addHeader(roleName, null)
                .addLine("Location", locationAddress,
                        "(tap to open)", routeToAddress)
                .addNote("Notes", roleNotes, null);


        final EEDetailFragment detailFragment = new EEDetailFragment();
        // The rows are committed to the new fragment before it is placed in the content view.
        builder.commit(detailFragment);

        // The button is hidden first, then the swap happens 200 ms later, unless this screen has
        // been left meanwhile. The back-stack entry returns here, which runs onResume again.
        getActionButton().hide();
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isResumed()) {
                    return;
                }
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.contentView, detailFragment);
                ft.addToBackStack(null);
                ft.commit();
            }
        }, 200);

    }

    /**
     * OK asks employeeRoster to confirm this shift, while Cancel shows the action button again.
     */
    @Override
    public void OnActionTapped() {
        super.OnActionTapped();

        AlertDialog.Builder confirmDialogBuilder = new AlertDialog.Builder(getActivity())
                .setTitle("Confirm Shift")
                .setMessage("Please tap OK to confirm this shift")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        employeeRoster.confirmRosterItem(rosterItem);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        getActionButton().show();
                    }
                });

        AlertDialog confirmDialog = confirmDialogBuilder.create();
        confirmDialog.show();
    }

}
