/*
 * Binds the availability_row_empty layout, a RelativeLayout with one message TextView, so callers
 * reach that label as a typed field instead of through repeated id lookups. inflate loads the
 * layout, optionally attaches it to a parent and passes the root to bind. bind either returns the
 * binding or throws when lblMessage is absent.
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

public final class AvailabilityRowEmptyBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView lblMessage;

  private AvailabilityRowEmptyBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView lblMessage) {
    this.rootView = rootView;
    this.lblMessage = lblMessage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the same root given to bind. This is the view to attach or hand to a list, while
    // lblMessage is a child inside it.
    return rootView;
  }

  @NonNull
  public static AvailabilityRowEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AvailabilityRowEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.availability_row_empty, parent, false);
    // Attaching after inflating keeps the root's layout params from parent, while the returned
    // binding still wraps that same root.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AvailabilityRowEmptyBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.lblMessage;
      TextView lblMessage = ViewBindings.findChildViewById(rootView, id);
      if (lblMessage == null) {
        break missingId;
      }

      return new AvailabilityRowEmptyBinding((RelativeLayout) rootView, lblMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
