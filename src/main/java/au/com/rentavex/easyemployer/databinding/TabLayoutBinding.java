/*
 * Gives typed access to the tab_layout views: a RelativeLayout root holding a badge TextView, an
 * ImageView and a label TextView. Build it with inflate, or call bind on a root inflated
 * elsewhere. bind looks up badgeView, imageView and labelView in that order and throws on the
 * first one missing, so a returned binding never has a null field.
 */
package au.com.rentavex.easyemployer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import au.com.rentavex.easyemployer.R;

public final class TabLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView badgeView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView labelView;

  private TabLayoutBinding(@NonNull RelativeLayout rootView, @NonNull TextView badgeView,
      @NonNull ImageView imageView, @NonNull TextView labelView) {
    this.rootView = rootView;
    this.badgeView = badgeView;
    this.imageView = imageView;
    this.labelView = labelView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Nothing is attached here, so the caller must add getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.tab_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabLayoutBinding bind(@NonNull View rootView) {
    // Any missing child breaks out with its id kept for the error below.
    int id;
    missingId: {
      id = R.id.badgeView;
      TextView badgeView = ViewBindings.findChildViewById(rootView, id);
      if (badgeView == null) {
        break missingId;
      }

      id = R.id.imageView;
      // The type comes from the assignment target, so a view with this id that is not an ImageView
      // fails with ClassCastException rather than the missing-view error.
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.labelView;
      TextView labelView = ViewBindings.findChildViewById(rootView, id);
      if (labelView == null) {
        break missingId;
      }

      // Reached only when all three lookups have succeeded.
      return new TabLayoutBinding((RelativeLayout) rootView, badgeView, imageView, labelView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
