/*
 * Binds the clocking_break_row_available layout: a RelativeLayout root with a start/stop Button,
 * comment and time TextViews, and a ProgressBar. inflate loads the layout and, when asked, adds it
 * to the given parent before passing the root to bind. bind checks the four ids in turn and
 * returns the binding only when all are present. It has the same fields as
 * ClockingBreakRowCurrentBinding, but each class inflates its own layout.
 */
package au.com.rentavex.easyemployer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import au.com.rentavex.easyemployer.R;

public final class ClockingBreakRowAvailableBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnStartStop;

  @NonNull
  public final TextView lblComment;

  @NonNull
  public final TextView lblTime;

  @NonNull
  public final ProgressBar progressBar1;

  /**
   * Instances come only from bind, after each of the four child lookups has returned non-null.
   */
  private ClockingBreakRowAvailableBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btnStartStop, @NonNull TextView lblComment, @NonNull TextView lblTime,
      @NonNull ProgressBar progressBar1) {
    this.rootView = rootView;
    this.btnStartStop = btnStartStop;
    this.lblComment = lblComment;
    this.lblTime = lblTime;
    this.progressBar1 = progressBar1;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ClockingBreakRowAvailableBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ClockingBreakRowAvailableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root layout params from parent. The
    // separate addView then attaches it only if requested.
    View root = inflater.inflate(R.layout.clocking_break_row_available, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ClockingBreakRowAvailableBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.btnStartStop;
      Button btnStartStop = ViewBindings.findChildViewById(rootView, id);
      if (btnStartStop == null) {
        break missingId;
      }

      id = R.id.lblComment;
      TextView lblComment = ViewBindings.findChildViewById(rootView, id);
      if (lblComment == null) {
        break missingId;
      }

      id = R.id.lblTime;
      TextView lblTime = ViewBindings.findChildViewById(rootView, id);
      if (lblTime == null) {
        break missingId;
      }

      // progressBar1 is looked up last, so a layout missing both it and btnStartStop reports
      // btnStartStop.
      id = R.id.progressBar1;
      ProgressBar progressBar1 = ViewBindings.findChildViewById(rootView, id);
      if (progressBar1 == null) {
        break missingId;
      }

      return new ClockingBreakRowAvailableBinding((RelativeLayout) rootView, btnStartStop,
          lblComment, lblTime, progressBar1);
    }
    // id here is whichever lookup failed; getResourceName converts it into a readable
    // package:id/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
