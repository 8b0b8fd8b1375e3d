/*
 * Inflates the login_view layout, or wraps one already inflated, and exposes its RelativeLayout
 * root and nine child views as final fields: a button, two EditTexts, two ImageViews, two
 * LinearLayouts, an ImageButton and a TextView. Both inflate overloads end in bind, which resolves
 * the children by id in a fixed order. bind throws a NullPointerException naming the first id it
 * cannot find, so a returned binding has every field non-null.
 */
package au.com.rentavex.easyemployer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import au.com.rentavex.easyemployer.R;

public final class LoginViewBinding implements ViewBinding {
  /**
   * Reached only through getRoot(), which the ViewBinding interface requires; its type narrows the
   * return of getRoot() to RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnTimeClock;

  @NonNull
  public final EditText emailField;

  @NonNull
  public final ImageView imageView1;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final LinearLayout linearLayout1;

  @NonNull
  public final LinearLayout linearLayout2;

  @NonNull
  public final EditText passwordField;

  @NonNull
  public final ImageButton settingsButton;

  @NonNull
  public final TextView versionName;

  /**
   * Only bind calls this, once every view has been found.
   */
  private LoginViewBinding(@NonNull RelativeLayout rootView, @NonNull Button btnTimeClock,
      @NonNull EditText emailField, @NonNull ImageView imageView1, @NonNull ImageView imageView2,
      @NonNull LinearLayout linearLayout1, @NonNull LinearLayout linearLayout2,
      @NonNull EditText passwordField, @NonNull ImageButton settingsButton,
      @NonNull TextView versionName) {
    this.rootView = rootView;
    this.btnTimeClock = btnTimeClock;
    this.emailField = emailField;
    this.imageView1 = imageView1;
    this.imageView2 = imageView2;
    this.linearLayout1 = linearLayout1;
    this.linearLayout2 = linearLayout2;
    this.passwordField = passwordField;
    this.settingsButton = settingsButton;
    this.versionName = versionName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the root carries no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is forced to false so that the layout's root, not parent, is returned and
    // bound. Attaching follows by hand and needs a non-null parent.
    View root = inflater.inflate(R.layout.login_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginViewBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    missingId: {
      // The order of these lookups decides which id the error names when several views are
      // missing: btnTimeClock is reported before emailField, and so on down to versionName.
      id = R.id.btnTimeClock;
      Button btnTimeClock = ViewBindings.findChildViewById(rootView, id);
      if (btnTimeClock == null) {
        break missingId;
      }

      id = R.id.emailField;
      // The element type comes from this declaration; if the view with this id were not an
      // EditText, the assignment would throw a ClassCastException rather than take the
      // missing-view path.
      EditText emailField = ViewBindings.findChildViewById(rootView, id);
      if (emailField == null) {
        break missingId;
      }

      id = R.id.imageView1;
      ImageView imageView1 = ViewBindings.findChildViewById(rootView, id);
      if (imageView1 == null) {
        break missingId;
      }

      id = R.id.imageView2;
      ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.linearLayout1;
      LinearLayout linearLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout1 == null) {
        break missingId;
      }

      id = R.id.linearLayout2;
      LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout2 == null) {
        break missingId;
      }

      id = R.id.passwordField;
      EditText passwordField = ViewBindings.findChildViewById(rootView, id);
      if (passwordField == null) {
        break missingId;
      }

      id = R.id.settingsButton;
      ImageButton settingsButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsButton == null) {
        break missingId;
      }

      id = R.id.versionName;
      TextView versionName = ViewBindings.findChildViewById(rootView, id);
      if (versionName == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only after all nine lookups succeed, so a missing view
      // is reported before a wrong root type.
      return new LoginViewBinding((RelativeLayout) rootView, btnTimeClock, emailField, imageView1,
          imageView2, linearLayout1, linearLayout2, passwordField, settingsButton, versionName);
    }
    // getResourceName gives the full package:type/entry name for the id, so the message shows
    // which view was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
