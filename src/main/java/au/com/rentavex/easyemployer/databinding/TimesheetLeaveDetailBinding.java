/*
 * Gives typed access to the views of the timesheet_leave_detail layout: a RelativeLayout root
 * holding a scroll view, an action button container, date, day, month, duration and shift type
 * labels, and a nested RelativeLayout. The inflate methods create the layout and pass its root to
 * bind. bind looks up every required child by id in a fixed order and builds the binding only when
 * all of them are found. The first missing view ends the lookup with a NullPointerException naming
 * that view's resource, so a layout edit that drops or renames an id fails at bind time rather
 * than on first use.
 */
package au.com.rentavex.easyemployer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import au.com.rentavex.easyemployer.R;

public final class TimesheetLeaveDetailBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout actionButtonContainer;

  @NonNull
  public final TextView lblDate;

  @NonNull
  public final TextView lblDateCreated;

  @NonNull
  public final TextView lblDateModified;

  @NonNull
  public final TextView lblDay;

  @NonNull
  public final TextView lblDuration;

  @NonNull
  public final TextView lblMonth;

  @NonNull
  public final TextView lblShiftType;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView textView4;

  @NonNull
  public final RelativeLayout view1;

  private TimesheetLeaveDetailBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout actionButtonContainer, @NonNull TextView lblDate,
      @NonNull TextView lblDateCreated, @NonNull TextView lblDateModified, @NonNull TextView lblDay,
      @NonNull TextView lblDuration, @NonNull TextView lblMonth, @NonNull TextView lblShiftType,
      @NonNull ScrollView scrollView, @NonNull TextView textView4,
      @NonNull RelativeLayout view1) {
    this.rootView = rootView;
    this.actionButtonContainer = actionButtonContainer;
    this.lblDate = lblDate;
    this.lblDateCreated = lblDateCreated;
    this.lblDateModified = lblDateModified;
    this.lblDay = lblDay;
    this.lblDuration = lblDuration;
    this.lblMonth = lblMonth;
    this.lblShiftType = lblShiftType;
    this.scrollView = scrollView;
    this.textView4 = textView4;
    this.view1 = view1;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TimesheetLeaveDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching, so the root's layout parameters from the
    // XML are not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TimesheetLeaveDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached and adds the root afterwards; passing parent still lets the
    // root's layout parameters be built for that container. With attachToParent true, parent must
    // be non-null or addView throws.
    View root = inflater.inflate(R.layout.timesheet_leave_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TimesheetLeaveDetailBinding bind(@NonNull View rootView) {
    // Holds the id currently being looked up, so after a break it names the view that was missing.
    int id;
    // Each successful lookup falls through to the next, and only a complete set reaches the return
    // inside this block. Any break skips to the exception after it.
    missingId: {
      id = R.id.actionButtonContainer;
      LinearLayout actionButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (actionButtonContainer == null) {
        break missingId;
      }

      id = R.id.lblDate;
      TextView lblDate = ViewBindings.findChildViewById(rootView, id);
      if (lblDate == null) {
        break missingId;
      }

      id = R.id.lblDateCreated;
      TextView lblDateCreated = ViewBindings.findChildViewById(rootView, id);
      if (lblDateCreated == null) {
        break missingId;
      }

      id = R.id.lblDateModified;
      TextView lblDateModified = ViewBindings.findChildViewById(rootView, id);
      if (lblDateModified == null) {
        break missingId;
      }

      id = R.id.lblDay;
      TextView lblDay = ViewBindings.findChildViewById(rootView, id);
      if (lblDay == null) {
        break missingId;
      }

      id = R.id.lblDuration;
      TextView lblDuration = ViewBindings.findChildViewById(rootView, id);
      if (lblDuration == null) {
        break missingId;
      }

      id = R.id.lblMonth;
      TextView lblMonth = ViewBindings.findChildViewById(rootView, id);
      if (lblMonth == null) {
        break missingId;
      }

      id = R.id.lblShiftType;
      TextView lblShiftType = ViewBindings.findChildViewById(rootView, id);
      if (lblShiftType == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.textView4;
      TextView textView4 = ViewBindings.findChildViewById(rootView, id);
      if (textView4 == null) {
        break missingId;
      }

      id = R.id.view1;
      RelativeLayout view1 = ViewBindings.findChildViewById(rootView, id);
      if (view1 == null) {
        break missingId;
      }

      // The root itself is cast, so binding a view whose root is not a RelativeLayout throws
      // ClassCastException even when every child exists.
      return new TimesheetLeaveDetailBinding((RelativeLayout) rootView, actionButtonContainer,
          lblDate, lblDateCreated, lblDateModified, lblDay, lblDuration, lblMonth, lblShiftType,
          scrollView, textView4, view1);
    }
    // Turns the numeric id into its resource name, so if lblDate were absent the message would end
    // with that id's resource name instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
