/*
 * Collects typed references to the 23 required child views of the timesheet_detail_view layout
 * under a RelativeLayout root. These are a LinearLayout, two Buttons, sixteen lbl-prefixed
 * TextViews, a ProgressBar, a ScrollView, textView4 and a nested RelativeLayout. inflate builds
 * the tree and passes it to bind. bind walks the ids in alphabetical order of field name, stops at
 * the first miss, and builds the binding only when all 23 are found. The constructor only stores
 * its arguments, so the fields are exactly the views bind found.
 */
package au.com.rentavex.easyemployer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import au.com.rentavex.easyemployer.R;

public final class TimesheetDetailViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout actionButtonContainer;

  @NonNull
  public final Button button2;

  @NonNull
  public final Button button3;

  @NonNull
  public final TextView lblBreaks;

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
  public final TextView lblEndTime;

  @NonNull
  public final TextView lblGroupArea;

  @NonNull
  public final TextView lblGroupRole;

  @NonNull
  public final TextView lblGroupSite;

  @NonNull
  public final TextView lblLength;

  @NonNull
  public final TextView lblMessage;

  @NonNull
  public final TextView lblMonth;

  @NonNull
  public final TextView lblShiftType;

  @NonNull
  public final TextView lblStartTime;

  @NonNull
  public final TextView lblStatus;

  @NonNull
  public final ProgressBar progressBar1;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView textView4;

  @NonNull
  public final RelativeLayout view1;

  /**
   * Arguments arrive in the same order bind finds them. Swapping two parameters of the same type,
   * such as two TextViews, would compile and bind the wrong label, so keep this list in step with
   * the call in bind.
   */
  private TimesheetDetailViewBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout actionButtonContainer, @NonNull Button button2,
      @NonNull Button button3, @NonNull TextView lblBreaks, @NonNull TextView lblDate,
      @NonNull TextView lblDateCreated, @NonNull TextView lblDateModified,
      @NonNull TextView lblDay, @NonNull TextView lblDuration, @NonNull TextView lblEndTime,
      @NonNull TextView lblGroupArea, @NonNull TextView lblGroupRole, @NonNull TextView lblGroupSite,
      @NonNull TextView lblLength, @NonNull TextView lblMessage, @NonNull TextView lblMonth,
      @NonNull TextView lblShiftType, @NonNull TextView lblStartTime, @NonNull TextView lblStatus,
      @NonNull ProgressBar progressBar1, @NonNull ScrollView scrollView,
      @NonNull TextView textView4, @NonNull RelativeLayout view1) {
    this.rootView = rootView;
    this.actionButtonContainer = actionButtonContainer;
    this.button2 = button2;
    this.button3 = button3;
    this.lblBreaks = lblBreaks;
    this.lblDate = lblDate;
    this.lblDateCreated = lblDateCreated;
    this.lblDateModified = lblDateModified;
    this.lblDay = lblDay;
    this.lblDuration = lblDuration;
    this.lblEndTime = lblEndTime;
    this.lblGroupArea = lblGroupArea;
    this.lblGroupRole = lblGroupRole;
    this.lblGroupSite = lblGroupSite;
    this.lblLength = lblLength;
    this.lblMessage = lblMessage;
    this.lblMonth = lblMonth;
    this.lblShiftType = lblShiftType;
    this.lblStartTime = lblStartTime;
    this.lblStatus = lblStatus;
    this.progressBar1 = progressBar1;
    this.scrollView = scrollView;
    this.textView4 = textView4;
    this.view1 = view1;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the outer RelativeLayout, not view1. Add this view to a container when inflating
    // without attachment.
    return rootView;
  }

  @NonNull
  public static TimesheetDetailViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TimesheetDetailViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets parent supply the root's LayoutParams. With
    // attachToParent true and parent null, addView throws NullPointerException.
    View root = inflater.inflate(R.layout.timesheet_detail_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TimesheetDetailViewBinding bind(@NonNull View rootView) {
    // Any missing child breaks out with its id kept for the error below.
    int id;
    // Each step sets id before its lookup, so after a break id names the view that was missing.
    // With the checks in sequence, a layout lacking both lblMonth and lblStatus reports only
    // lblMonth, the earlier one.
    missingId: {
      id = R.id.actionButtonContainer;
      // The generic result is cast to the assigned type, so a view with the right id but the wrong
      // class throws ClassCastException instead of reaching the missing-view path.
      LinearLayout actionButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (actionButtonContainer == null) {
        break missingId;
      }

      id = R.id.button2;
      // button2 and button3 are both Buttons found by separate ids. Swapping their ids in the
      // layout changes which field holds which button without any error here.
      Button button2 = ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }

      id = R.id.button3;
      Button button3 = ViewBindings.findChildViewById(rootView, id);
      if (button3 == null) {
        break missingId;
      }

      id = R.id.lblBreaks;
      TextView lblBreaks = ViewBindings.findChildViewById(rootView, id);
      if (lblBreaks == null) {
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

      id = R.id.lblEndTime;
      TextView lblEndTime = ViewBindings.findChildViewById(rootView, id);
      if (lblEndTime == null) {
        break missingId;
      }

      id = R.id.lblGroupArea;
      TextView lblGroupArea = ViewBindings.findChildViewById(rootView, id);
      if (lblGroupArea == null) {
        break missingId;
      }

      id = R.id.lblGroupRole;
      TextView lblGroupRole = ViewBindings.findChildViewById(rootView, id);
      if (lblGroupRole == null) {
        break missingId;
      }

      id = R.id.lblGroupSite;
      TextView lblGroupSite = ViewBindings.findChildViewById(rootView, id);
      if (lblGroupSite == null) {
        break missingId;
      }

      id = R.id.lblLength;
      TextView lblLength = ViewBindings.findChildViewById(rootView, id);
      if (lblLength == null) {
        break missingId;
      }

      id = R.id.lblMessage;
      TextView lblMessage = ViewBindings.findChildViewById(rootView, id);
      if (lblMessage == null) {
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

      id = R.id.lblStartTime;
      TextView lblStartTime = ViewBindings.findChildViewById(rootView, id);
      if (lblStartTime == null) {
        break missingId;
      }

      id = R.id.lblStatus;
      TextView lblStatus = ViewBindings.findChildViewById(rootView, id);
      if (lblStatus == null) {
        break missingId;
      }

      // The ProgressBar is required just like the labels: a layout that omits it fails bind here
      // even if every label exists.
      id = R.id.progressBar1;
      ProgressBar progressBar1 = ViewBindings.findChildViewById(rootView, id);
      if (progressBar1 == null) {
        break missingId;
      }

      // Views nested inside scrollView or view1 are still found, because each lookup searches the
      // root's descendants, not only its direct children.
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

      // A RelativeLayout found by id below the root, so it is a different view from rootView and
      // from getRoot's result.
      id = R.id.view1;
      RelativeLayout view1 = ViewBindings.findChildViewById(rootView, id);
      if (view1 == null) {
        break missingId;
      }

      // Nothing is constructed until all 23 lookups succeed, so a failure leaves no partly filled
      // binding. The root cast can still throw ClassCastException at this point.
      return new TimesheetDetailViewBinding((RelativeLayout) rootView, actionButtonContainer,
          button2, button3, lblBreaks, lblDate, lblDateCreated, lblDateModified, lblDay, lblDuration,
          lblEndTime, lblGroupArea, lblGroupRole, lblGroupSite, lblLength, lblMessage, lblMonth,
          lblShiftType, lblStartTime, lblStatus, progressBar1, scrollView, textView4, view1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the full resource name, e.g. "Missing required view with ID:
    // au.com.rentavex.easyemployer:id/lblGroupSite". The type is NullPointerException even though
    // nothing was dereferenced.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
