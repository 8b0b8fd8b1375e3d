/*
 * Gives typed access to the three labels of the timesheet_row layout (a header, a badge and a
 * timesheet name) under a RelativeLayout root. The inflate methods create the layout and hand it
 * to bind. bind resolves each label by id and throws a NullPointerException naming the first one
 * it cannot find.
 */
package au.com.rentavex.easyemployer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import au.com.rentavex.easyemployer.R;

public final class TimesheetRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView lblBadge;

  @NonNull
  public final TextView lblHeader;

  @NonNull
  public final TextView lblTimesheetName;

  private TimesheetRowBinding(@NonNull RelativeLayout rootView, @NonNull TextView lblBadge,
      @NonNull TextView lblHeader, @NonNull TextView lblTimesheetName) {
    this.rootView = rootView;
    this.lblBadge = lblBadge;
    this.lblHeader = lblHeader;
    this.lblTimesheetName = lblTimesheetName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TimesheetRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TimesheetRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached even when attachToParent is true; the root is added to parent
    // afterwards, so parent must not be null in that case.
    View root = inflater.inflate(R.layout.timesheet_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TimesheetRowBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order badge, header, name, so when several are missing the error names
    // the earliest. A break on any of them jumps past the return to the error below.
    missingId: {
      id = R.id.lblBadge;
      TextView lblBadge = ViewBindings.findChildViewById(rootView, id);
      if (lblBadge == null) {
        break missingId;
      }

      id = R.id.lblHeader;
      TextView lblHeader = ViewBindings.findChildViewById(rootView, id);
      if (lblHeader == null) {
        break missingId;
      }

      id = R.id.lblTimesheetName;
      TextView lblTimesheetName = ViewBindings.findChildViewById(rootView, id);
      if (lblTimesheetName == null) {
        break missingId;
      }

      // Requires the passed view to be a RelativeLayout, or the cast throws ClassCastException.
      return new TimesheetRowBinding((RelativeLayout) rootView, lblBadge, lblHeader,
          lblTimesheetName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
