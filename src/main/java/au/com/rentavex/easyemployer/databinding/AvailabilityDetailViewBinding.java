/*
 * Holds typed references to the views of the availability_detail_view layout: a RelativeLayout
 * root with a header TextView and a ListView. Callers either inflate the layout through inflate,
 * which always ends in bind, or pass an already inflated root straight to bind. bind resolves each
 * child by id in a fixed order. It either returns a binding holding all of them or throws, naming
 * the first id it could not find.
 */
package au.com.rentavex.easyemployer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import au.com.rentavex.easyemployer.R;

public final class AvailabilityDetailViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView lblHeader;

  @NonNull
  public final ListView listView;

  private AvailabilityDetailViewBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView lblHeader, @NonNull ListView listView) {
    this.rootView = rootView;
    this.lblHeader = lblHeader;
    this.listView = listView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AvailabilityDetailViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AvailabilityDetailViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToRoot is false lets the inflater build layout params for the
    // root from parent without adding it. Attaching happens on the next lines only when asked, so
    // a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.availability_detail_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AvailabilityDetailViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.lblHeader;
      TextView lblHeader = ViewBindings.findChildViewById(rootView, id);
      if (lblHeader == null) {
        break missingId;
      }

      id = R.id.listView;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      return new AvailabilityDetailViewBinding((RelativeLayout) rootView, lblHeader, listView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
