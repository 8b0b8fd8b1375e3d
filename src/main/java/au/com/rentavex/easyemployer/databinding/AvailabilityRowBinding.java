/*
 * Binds the availability_row layout, a RelativeLayout holding three TextViews and a plain View, to
 * final fields. Both inflate overloads end in bind, which resolves lblMessage, lblStatus, lblTitle
 * and view1 in that order. Any lookup that returns null ends the search at once, so the exception
 * names only the first missing id, even when several are missing.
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

public final class AvailabilityRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView lblMessage;

  @NonNull
  public final TextView lblStatus;

  @NonNull
  public final TextView lblTitle;

  /**
   * Typed as a plain View, so bind accepts any widget with this id, and callers get no
   * widget-specific methods from it.
   */
  @NonNull
  public final View view1;

  private AvailabilityRowBinding(@NonNull RelativeLayout rootView, @NonNull TextView lblMessage,
      @NonNull TextView lblStatus, @NonNull TextView lblTitle, @NonNull View view1) {
    this.rootView = rootView;
    this.lblMessage = lblMessage;
    this.lblStatus = lblStatus;
    this.lblTitle = lblTitle;
    this.view1 = view1;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AvailabilityRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so no parent supplies layout params for the root and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AvailabilityRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.availability_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AvailabilityRowBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Breaking out of this block skips the return and lands on the throw, with id still holding
    // the lookup that failed. A found view leaves id to be overwritten by the next lookup.
    missingId: {
      id = R.id.lblMessage;
      TextView lblMessage = ViewBindings.findChildViewById(rootView, id);
      if (lblMessage == null) {
        break missingId;
      }

      id = R.id.lblStatus;
      TextView lblStatus = ViewBindings.findChildViewById(rootView, id);
      if (lblStatus == null) {
        break missingId;
      }

      id = R.id.lblTitle;
      TextView lblTitle = ViewBindings.findChildViewById(rootView, id);
      if (lblTitle == null) {
        break missingId;
      }

      id = R.id.view1;
      View view1 = ViewBindings.findChildViewById(rootView, id);
      if (view1 == null) {
        break missingId;
      }

      return new AvailabilityRowBinding((RelativeLayout) rootView, lblMessage, lblStatus, lblTitle,
          view1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
