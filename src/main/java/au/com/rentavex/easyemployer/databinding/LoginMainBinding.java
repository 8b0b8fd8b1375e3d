/*
 * Wraps the login_main layout, whose root is a ViewFlipper; no child views are looked up, so
 * viewFlipper1 and getRoot() return the same object.
 */
package au.com.rentavex.easyemployer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import au.com.rentavex.easyemployer.R;

public final class LoginMainBinding implements ViewBinding {
  @NonNull
  private final ViewFlipper rootView;

  @NonNull
  public final ViewFlipper viewFlipper1;

  private LoginMainBinding(@NonNull ViewFlipper rootView, @NonNull ViewFlipper viewFlipper1) {
    this.rootView = rootView;
    this.viewFlipper1 = viewFlipper1;
  }

  @Override
  @NonNull
  public ViewFlipper getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached and added to parent only when attachToParent is true,
    // which then requires a non-null parent.
    View root = inflater.inflate(R.layout.login_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginMainBinding bind(@NonNull View rootView) {
    // Casting null would succeed and leave both fields null, so a null rootView is rejected here
    // with a NullPointerException naming the argument.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any non-null root that is not a ViewFlipper fails this cast with a ClassCastException.
    ViewFlipper viewFlipper1 = (ViewFlipper) rootView;

    return new LoginMainBinding((ViewFlipper) rootView, viewFlipper1);
  }
}
