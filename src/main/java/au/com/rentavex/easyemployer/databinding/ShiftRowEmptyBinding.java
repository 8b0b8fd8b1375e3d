/*
 * Wraps the shift_row_empty layout, whose root is a RelativeLayout holding one required TextView,
 * lblClockInfo. Callers either inflate the layout through this class or pass an already inflated
 * root to bind, which finds the label and keeps both views in fields for direct access.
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

public final class ShiftRowEmptyBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView lblClockInfo;

  private ShiftRowEmptyBinding(@NonNull RelativeLayout rootView, @NonNull TextView lblClockInfo) {
    this.rootView = rootView;
    this.lblClockInfo = lblClockInfo;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShiftRowEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShiftRowEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, so the parent only supplies layout
    // params. When attachToParent is true the parent must be non-null, because addView is called
    // on it.
    View root = inflater.inflate(R.layout.shift_row_empty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShiftRowEmptyBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.lblClockInfo;
      TextView lblClockInfo = ViewBindings.findChildViewById(rootView, id);
      if (lblClockInfo == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a RelativeLayout, even when the
      // label was found.
      return new ShiftRowEmptyBinding((RelativeLayout) rootView, lblClockInfo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
