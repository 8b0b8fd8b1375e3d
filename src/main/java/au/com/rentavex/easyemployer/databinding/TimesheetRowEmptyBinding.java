/*
 * Gives typed access to the single clock info label of the timesheet_row_empty layout under a
 * RelativeLayout root, created through inflate or attached to an existing view through bind.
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

public final class TimesheetRowEmptyBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView lblClockInfo;

  private TimesheetRowEmptyBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView lblClockInfo) {
    this.rootView = rootView;
    this.lblClockInfo = lblClockInfo;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TimesheetRowEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TimesheetRowEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, then added by hand when attachToParent is true, which needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.timesheet_row_empty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TimesheetRowEmptyBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The only required child; if it is absent, the break skips the return and the message below
      // names this id.
      id = R.id.lblClockInfo;
      TextView lblClockInfo = ViewBindings.findChildViewById(rootView, id);
      if (lblClockInfo == null) {
        break missingId;
      }

      // Casting the root means a view whose root is not a RelativeLayout throws ClassCastException
      // here.
      return new TimesheetRowEmptyBinding((RelativeLayout) rootView, lblClockInfo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
