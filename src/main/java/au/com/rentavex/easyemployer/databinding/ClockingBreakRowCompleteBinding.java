/*
 * Binds the clocking_break_row_complete layout: a RelativeLayout root and three TextViews,
 * lblComment, lblComplete and lblTime. Unlike the available and current break rows, it has no
 * button or progress bar, so binding needs only these three labels. Either inflate overload
 * produces the root and calls bind. bind returns the binding or throws a NullPointerException
 * naming the first missing id.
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

public final class ClockingBreakRowCompleteBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView lblComment;

  @NonNull
  public final TextView lblComplete;

  @NonNull
  public final TextView lblTime;

  private ClockingBreakRowCompleteBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView lblComment, @NonNull TextView lblComplete, @NonNull TextView lblTime) {
    this.rootView = rootView;
    this.lblComment = lblComment;
    this.lblComplete = lblComplete;
    this.lblTime = lblTime;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // The return type is RelativeLayout, narrower than the View that the ViewBinding interface
    // declares, so callers need no cast.
    return rootView;
  }

  @NonNull
  public static ClockingBreakRowCompleteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ClockingBreakRowCompleteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.clocking_break_row_complete, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ClockingBreakRowCompleteBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Lookups go lblComment, lblComplete, lblTime, so a layout lacking both lblComplete and
    // lblTime yields an error naming only lblComplete.
    missingId: {
      id = R.id.lblComment;
      TextView lblComment = ViewBindings.findChildViewById(rootView, id);
      if (lblComment == null) {
        break missingId;
      }

      id = R.id.lblComplete;
      TextView lblComplete = ViewBindings.findChildViewById(rootView, id);
      if (lblComplete == null) {
        break missingId;
      }

      id = R.id.lblTime;
      TextView lblTime = ViewBindings.findChildViewById(rootView, id);
      if (lblTime == null) {
        break missingId;
      }

      // The cast expects the layout root to be a RelativeLayout. Another root type raises a
      // ClassCastException here, after every child lookup has already passed.
      return new ClockingBreakRowCompleteBinding((RelativeLayout) rootView, lblComment, lblComplete,
          lblTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
