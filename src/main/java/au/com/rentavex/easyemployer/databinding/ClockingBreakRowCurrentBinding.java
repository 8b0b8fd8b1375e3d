/*
 * Binds the clocking_break_row_current layout to a RelativeLayout root plus btnStartStop,
 * lblComment, lblTime and progressBar1. The ids and field types match
 * ClockingBreakRowAvailableBinding, yet each binding still requires its own layout to carry all
 * four ids. inflate loads and optionally attaches the layout, then bind finds the children in
 * order and builds the binding.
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

public final class ClockingBreakRowCurrentBinding implements ViewBinding {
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

  private ClockingBreakRowCurrentBinding(@NonNull RelativeLayout rootView,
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
  public static ClockingBreakRowCurrentBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root unattached, with no layout params from a parent; use the three-argument
    // overload when the parent's params matter.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ClockingBreakRowCurrentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.clocking_break_row_current, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ClockingBreakRowCurrentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // id tracks the lookup in progress. When the block is left by a break, id holds the first view
    // not found, for example R.id.lblTime when btnStartStop and lblComment exist but lblTime does
    // not.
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

      id = R.id.progressBar1;
      ProgressBar progressBar1 = ViewBindings.findChildViewById(rootView, id);
      if (progressBar1 == null) {
        break missingId;
      }

      // Every argument here came from a lookup that returned non-null, which is what lets the
      // fields carry @NonNull.
      return new ClockingBreakRowCurrentBinding((RelativeLayout) rootView, btnStartStop, lblComment,
          lblTime, progressBar1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
