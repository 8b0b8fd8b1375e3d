/*
 * Inflates the leave_list_row layout, or wraps one already inflated, and holds its RelativeLayout
 * root plus five child views as final fields. Both inflate overloads finish in bind. bind checks
 * each child id in turn and throws a NullPointerException naming the first one absent, so any
 * instance it returns has all fields set. Unlike the other children, leaveListRow is not looked
 * up; it is the root view itself.
 */
package au.com.rentavex.easyemployer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import au.com.rentavex.easyemployer.R;

public final class LeaveListRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout layoutLeft;

  @NonNull
  public final TextView lblDate;

  @NonNull
  public final TextView lblDescription;

  @NonNull
  public final TextView lblStatus;

  @NonNull
  public final TextView lblSubject;

  /**
   * Refers to the same object as rootView, so it and getRoot() can be used interchangeably.
   */
  @NonNull
  public final RelativeLayout leaveListRow;

  private LeaveListRowBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout layoutLeft,
      @NonNull TextView lblDate, @NonNull TextView lblDescription, @NonNull TextView lblStatus,
      @NonNull TextView lblSubject, @NonNull RelativeLayout leaveListRow) {
    this.rootView = rootView;
    this.layoutLeft = layoutLeft;
    this.lblDate = lblDate;
    this.lblDescription = lblDescription;
    this.lblStatus = lblStatus;
    this.lblSubject = lblSubject;
    this.leaveListRow = leaveListRow;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LeaveListRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LeaveListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always false here, so the returned root is the row itself. When
    // attachToParent is true the row is added to parent by hand, and parent must then be non-null.
    View root = inflater.inflate(R.layout.leave_list_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LeaveListRowBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.layoutLeft;
      LinearLayout layoutLeft = ViewBindings.findChildViewById(rootView, id);
      if (layoutLeft == null) {
        break missingId;
      }

      id = R.id.lblDate;
      TextView lblDate = ViewBindings.findChildViewById(rootView, id);
      if (lblDate == null) {
        break missingId;
      }

      id = R.id.lblDescription;
      TextView lblDescription = ViewBindings.findChildViewById(rootView, id);
      if (lblDescription == null) {
        break missingId;
      }

      id = R.id.lblStatus;
      TextView lblStatus = ViewBindings.findChildViewById(rootView, id);
      if (lblStatus == null) {
        break missingId;
      }

      id = R.id.lblSubject;
      TextView lblSubject = ViewBindings.findChildViewById(rootView, id);
      if (lblSubject == null) {
        break missingId;
      }

      // The root is taken by a direct cast rather than by a lookup, so no missing-id error can
      // arise for it; a root of another type fails here with a ClassCastException instead.
      RelativeLayout leaveListRow = (RelativeLayout) rootView;

      return new LeaveListRowBinding((RelativeLayout) rootView, layoutLeft, lblDate, lblDescription,
          lblStatus, lblSubject, leaveListRow);
    }
    // Holds the id of the first view not found, in the lookup order above; getResourceName turns
    // it into a readable package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
