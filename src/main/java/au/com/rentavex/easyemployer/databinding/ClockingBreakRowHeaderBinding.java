/*
 * Binds the clocking_break_row_header layout to a single lblComment field; its root is a
 * LinearLayout rather than the RelativeLayout used by the other break rows. inflate loads the
 * layout and passes it to bind. bind returns the binding or throws a NullPointerException naming
 * lblComment's id.
 */
package au.com.rentavex.easyemployer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import au.com.rentavex.easyemployer.R;

public final class ClockingBreakRowHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView lblComment;

  private ClockingBreakRowHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull TextView lblComment) {
    this.rootView = rootView;
    this.lblComment = lblComment;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ClockingBreakRowHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ClockingBreakRowHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.clocking_break_row_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ClockingBreakRowHeaderBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.lblComment;
      TextView lblComment = ViewBindings.findChildViewById(rootView, id);
      if (lblComment == null) {
        break missingId;
      }

      // Casting to LinearLayout means this binding fails with a ClassCastException if the layout's
      // root is another type, even though lblComment was found.
      return new ClockingBreakRowHeaderBinding((LinearLayout) rootView, lblComment);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
