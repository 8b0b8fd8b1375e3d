/*
 * Binds the availability_row_offline layout to typed fields: a RelativeLayout root and its
 * lblMessage TextView. inflate produces the root view, and bind looks up lblMessage below it. bind
 * either builds the binding or throws a NullPointerException whose message carries the resource
 * name of the missing id.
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

public final class AvailabilityRowOfflineBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView lblMessage;

  private AvailabilityRowOfflineBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView lblMessage) {
    this.rootView = rootView;
    this.lblMessage = lblMessage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AvailabilityRowOfflineBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attachment; the caller must add getRoot() to a
    // hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AvailabilityRowOfflineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.availability_row_offline, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AvailabilityRowOfflineBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.lblMessage;
      TextView lblMessage = ViewBindings.findChildViewById(rootView, id);
      if (lblMessage == null) {
        break missingId;
      }

      return new AvailabilityRowOfflineBinding((RelativeLayout) rootView, lblMessage);
    }
    // Reached only when lblMessage is missing. The message then reads Missing required view with
    // ID: followed by the package, the id type and lblMessage.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
