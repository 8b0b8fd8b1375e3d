/*
 * Binds the timeclock_widget_view layout: a RelativeLayout root containing a LinearLayout
 * buttonLayout, a TextView labelView and two Buttons, primaryButton and secondaryButton. The
 * inflate overloads create the tree and route it into bind. bind resolves the four children by id
 * and throws NullPointerException as soon as one is absent. The fields are public and final, so
 * callers read the views straight from the binding without further lookups.
 */
package au.com.rentavex.easyemployer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import au.com.rentavex.easyemployer.R;

public final class TimeclockWidgetViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Looked up by its own id like the buttons. Each lookup searches the root's descendants, so it
   * makes no difference to bind whether the buttons sit inside this layout.
   */
  @NonNull
  public final LinearLayout buttonLayout;

  @NonNull
  public final TextView labelView;

  @NonNull
  public final Button primaryButton;

  @NonNull
  public final Button secondaryButton;

  private TimeclockWidgetViewBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout buttonLayout, @NonNull TextView labelView,
      @NonNull Button primaryButton, @NonNull Button secondaryButton) {
    this.rootView = rootView;
    this.buttonLayout = buttonLayout;
    this.labelView = labelView;
    this.primaryButton = primaryButton;
    this.secondaryButton = secondaryButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TimeclockWidgetViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TimeclockWidgetViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false here; only the optional addView below attaches the root, so it is
    // added to parent at most once.
    View root = inflater.inflate(R.layout.timeclock_widget_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TimeclockWidgetViewBinding bind(@NonNull View rootView) {
    // Any missing child breaks out with its id kept for the error below.
    int id;
    missingId: {
      id = R.id.buttonLayout;
      // Checks run buttonLayout, labelView, primaryButton, secondaryButton, and the first one
      // absent is the one named in the error, e.g. "Missing required view with ID:
      // au.com.rentavex.easyemployer:id/buttonLayout".
      LinearLayout buttonLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonLayout == null) {
        break missingId;
      }

      id = R.id.labelView;
      TextView labelView = ViewBindings.findChildViewById(rootView, id);
      if (labelView == null) {
        break missingId;
      }

      id = R.id.primaryButton;
      Button primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      id = R.id.secondaryButton;
      Button secondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }

      // The root is cast again here: it is the same object that was searched, now typed as
      // RelativeLayout for getRoot. If it is not a RelativeLayout, the cast throws
      // ClassCastException after all four lookups have passed.
      return new TimeclockWidgetViewBinding((RelativeLayout) rootView, buttonLayout, labelView,
          primaryButton, secondaryButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
