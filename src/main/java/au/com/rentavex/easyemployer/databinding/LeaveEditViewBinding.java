/*
 * Inflates the leave_edit_view layout, or wraps one already inflated, and exposes its
 * RelativeLayout root and fourteen child views as final fields, so callers need no findViewById
 * calls of their own. Both inflate overloads end in bind, which is the only way to build an
 * instance because the constructor is private. bind looks up each child in a fixed order and
 * throws a NullPointerException naming the first id it cannot find, so any binding it returns has
 * every field non-null.
 */
package au.com.rentavex.easyemployer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import au.com.rentavex.easyemployer.R;

import com.renveto.uxextensions.CalendarView;

public final class LeaveEditViewBinding implements ViewBinding {
  /**
   * Root of the inflated layout, handed out only through getRoot(). bind casts the view it
   * receives to RelativeLayout, so a layout with any other root type fails there with a
   * ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout actionContainer;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnOptions;

  @NonNull
  public final Button btnSubmit;

  @NonNull
  public final CalendarView calendarView;

  @NonNull
  public final TextView lblEndDate;

  @NonNull
  public final TextView lblEndLabel;

  @NonNull
  public final TextView lblLeaveType;

  @NonNull
  public final TextView lblStartDate;

  @NonNull
  public final TextView lblStartLabel;

  @NonNull
  public final TextView lblTitle;

  @NonNull
  public final TextView lblTotalHours;

  @NonNull
  public final TextView lblTotalLabel;

  @NonNull
  public final TextView lblTypeLabel;

  /**
   * Only bind calls this constructor, after checking that every argument is non-null, so the
   * fields need no null checks of their own.
   */
  private LeaveEditViewBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout actionContainer, @NonNull Button btnCancel, @NonNull Button btnOptions,
      @NonNull Button btnSubmit, @NonNull CalendarView calendarView, @NonNull TextView lblEndDate,
      @NonNull TextView lblEndLabel, @NonNull TextView lblLeaveType, @NonNull TextView lblStartDate,
      @NonNull TextView lblStartLabel, @NonNull TextView lblTitle, @NonNull TextView lblTotalHours,
      @NonNull TextView lblTotalLabel, @NonNull TextView lblTypeLabel) {
    this.rootView = rootView;
    this.actionContainer = actionContainer;
    this.btnCancel = btnCancel;
    this.btnOptions = btnOptions;
    this.btnSubmit = btnSubmit;
    this.calendarView = calendarView;
    this.lblEndDate = lblEndDate;
    this.lblEndLabel = lblEndLabel;
    this.lblLeaveType = lblLeaveType;
    this.lblStartDate = lblStartDate;
    this.lblStartLabel = lblStartLabel;
    this.lblTitle = lblTitle;
    this.lblTotalHours = lblTotalHours;
    this.lblTotalLabel = lblTotalLabel;
    this.lblTypeLabel = lblTypeLabel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LeaveEditViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent: the layout's root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LeaveEditViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent always false and attaches by hand below, so bind always
    // receives the layout's own root rather than the parent that inflate returns when attaching.
    // The parent is still passed so the root's layout params are built for that container.
    View root = inflater.inflate(R.layout.leave_edit_view, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LeaveEditViewBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    missingId: {
      // Lookups run in this order, so when several views are missing the error names the first one
      // here, for example actionContainer before btnCancel.
      id = R.id.actionContainer;
      LinearLayout actionContainer = ViewBindings.findChildViewById(rootView, id);
      if (actionContainer == null) {
        break missingId;
      }

      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnOptions;
      Button btnOptions = ViewBindings.findChildViewById(rootView, id);
      if (btnOptions == null) {
        break missingId;
      }

      id = R.id.btnSubmit;
      Button btnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      id = R.id.calendarView;
      // The lookup is generic, so the view type comes from this declaration; an id bound to a view
      // of another type would throw a ClassCastException here rather than take the missing-view
      // path.
      CalendarView calendarView = ViewBindings.findChildViewById(rootView, id);
      if (calendarView == null) {
        break missingId;
      }

      id = R.id.lblEndDate;
      TextView lblEndDate = ViewBindings.findChildViewById(rootView, id);
      if (lblEndDate == null) {
        break missingId;
      }

      id = R.id.lblEndLabel;
      TextView lblEndLabel = ViewBindings.findChildViewById(rootView, id);
      if (lblEndLabel == null) {
        break missingId;
      }

      id = R.id.lblLeaveType;
      TextView lblLeaveType = ViewBindings.findChildViewById(rootView, id);
      if (lblLeaveType == null) {
        break missingId;
      }

      id = R.id.lblStartDate;
      TextView lblStartDate = ViewBindings.findChildViewById(rootView, id);
      if (lblStartDate == null) {
        break missingId;
      }

      id = R.id.lblStartLabel;
      TextView lblStartLabel = ViewBindings.findChildViewById(rootView, id);
      if (lblStartLabel == null) {
        break missingId;
      }

      id = R.id.lblTitle;
      TextView lblTitle = ViewBindings.findChildViewById(rootView, id);
      if (lblTitle == null) {
        break missingId;
      }

      id = R.id.lblTotalHours;
      TextView lblTotalHours = ViewBindings.findChildViewById(rootView, id);
      if (lblTotalHours == null) {
        break missingId;
      }

      id = R.id.lblTotalLabel;
      TextView lblTotalLabel = ViewBindings.findChildViewById(rootView, id);
      if (lblTotalLabel == null) {
        break missingId;
      }

      id = R.id.lblTypeLabel;
      TextView lblTypeLabel = ViewBindings.findChildViewById(rootView, id);
      if (lblTypeLabel == null) {
        break missingId;
      }

      // Reached only once all fourteen lookups have returned non-null views.
      return new LeaveEditViewBinding((RelativeLayout) rootView, actionContainer, btnCancel,
          btnOptions, btnSubmit, calendarView, lblEndDate, lblEndLabel, lblLeaveType, lblStartDate,
          lblStartLabel, lblTitle, lblTotalHours, lblTotalLabel, lblTypeLabel);
    }
    // getResourceName turns the numeric id into its resource name, in the form package:type/entry,
    // so the message names the view instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
