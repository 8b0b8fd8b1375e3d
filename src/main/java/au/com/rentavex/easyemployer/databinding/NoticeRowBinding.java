/*
 * Gives typed access to the notice_row layout, a RelativeLayout root holding three TextViews.
 * inflate builds the tree and passes it to bind. bind resolves lblDate, lblDescription and
 * lblSubject in that order and constructs a binding only when all three exist; otherwise it throws
 * for the first one missing.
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

public final class NoticeRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView lblDate;

  @NonNull
  public final TextView lblDescription;

  @NonNull
  public final TextView lblSubject;

  private NoticeRowBinding(@NonNull RelativeLayout rootView, @NonNull TextView lblDate,
      @NonNull TextView lblDescription, @NonNull TextView lblSubject) {
    this.rootView = rootView;
    this.lblDate = lblDate;
    this.lblDescription = lblDescription;
    this.lblSubject = lblSubject;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoticeRowBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is neither attached nor given layout parameters from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NoticeRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters, and attaching happens through addView
    // afterwards. attachToParent set to true with a null parent throws there.
    View root = inflater.inflate(R.layout.notice_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NoticeRowBinding bind(@NonNull View rootView) {
    // Breaks out to the error below at the first missing child view.
    int id;
    missingId: {
      id = R.id.lblDate;
      TextView lblDate = ViewBindings.findChildViewById(rootView, id);
      if (lblDate == null) {
        break missingId;
      }

      id = R.id.lblDescription;
      TextView lblDescription = ViewBindings.findChildViewById(rootView, id);
      if (lblDescription == null) {
        break missingId;
      }

      id = R.id.lblSubject;
      TextView lblSubject = ViewBindings.findChildViewById(rootView, id);
      if (lblSubject == null) {
        break missingId;
      }

      // The root cast succeeds only if the top view is a RelativeLayout; any other type throws
      // ClassCastException here, after the three lookups have passed.
      return new NoticeRowBinding((RelativeLayout) rootView, lblDate, lblDescription, lblSubject);
    }
    // If lblDate is present but lblDescription is absent, id holds R.id.lblDescription at the
    // break, so that resource name goes into the message and lblSubject is never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
