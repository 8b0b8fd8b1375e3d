/*
 * Binds the shift_row_noshifts layout, a RelativeLayout root with one required TextView,
 * lblClockInfo, so callers reach the label through a field rather than by an id lookup. Its shape
 * matches ShiftRowEmptyBinding view for view; only the layout resource differs.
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

public final class ShiftRowNoshiftsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView lblClockInfo;

  private ShiftRowNoshiftsBinding(@NonNull RelativeLayout rootView, @NonNull TextView lblClockInfo) {
    this.rootView = rootView;
    this.lblClockInfo = lblClockInfo;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShiftRowNoshiftsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShiftRowNoshiftsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.shift_row_noshifts, parent, false);
    // attachToParent true with a null parent throws NullPointerException here, so attaching needs
    // a real parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShiftRowNoshiftsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The label is required: a layout without lblClockInfo makes bind throw rather than return a
      // binding with a null field.
      id = R.id.lblClockInfo;
      TextView lblClockInfo = ViewBindings.findChildViewById(rootView, id);
      if (lblClockInfo == null) {
        break missingId;
      }

      return new ShiftRowNoshiftsBinding((RelativeLayout) rootView, lblClockInfo);
    }
    // getResourceName turns the numeric id into a readable package:id/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
