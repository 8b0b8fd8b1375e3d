/*
 * Binds the availability_view layout, a RelativeLayout root holding eleven required children: two
 * LinearLayouts, four Buttons, two TextViews, a ListView, an ImageView and a SwipeRefreshLayout.
 * inflate always delegates to bind, which looks the children up one by one and builds the binding
 * only after all eleven are found. The fields are final and public, so callers set listeners and
 * text on them directly. The binding keeps no other state.
 */
package au.com.rentavex.easyemployer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import au.com.rentavex.easyemployer.R;

public final class AvailabilityViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout actionView;

  @NonNull
  public final Button btnNext;

  @NonNull
  public final Button btnPrev;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final LinearLayout headerRow;

  @NonNull
  public final TextView lblDateRange;

  @NonNull
  public final TextView lblHeader;

  @NonNull
  public final ListView listView;

  @NonNull
  public final ImageView lockView;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final Button submitButton;

  /**
   * Private, so the only way to obtain an instance is through bind, which ensures each argument
   * was found and is non-null.
   */
  private AvailabilityViewBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout actionView, @NonNull Button btnNext, @NonNull Button btnPrev,
      @NonNull Button cancelButton, @NonNull LinearLayout headerRow,
      @NonNull TextView lblDateRange, @NonNull TextView lblHeader, @NonNull ListView listView,
      @NonNull ImageView lockView, @NonNull SwipeRefreshLayout refreshLayout,
      @NonNull Button submitButton) {
    this.rootView = rootView;
    this.actionView = actionView;
    this.btnNext = btnNext;
    this.btnPrev = btnPrev;
    this.cancelButton = cancelButton;
    this.headerRow = headerRow;
    this.lblDateRange = lblDateRange;
    this.lblHeader = lblHeader;
    this.listView = listView;
    this.lockView = lockView;
    this.refreshLayout = refreshLayout;
    this.submitButton = submitButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AvailabilityViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AvailabilityViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // R.layout.availability_view must contain every id looked up in bind; removing or renaming one
    // in the layout makes every inflate call throw.
    View root = inflater.inflate(R.layout.availability_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AvailabilityViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Lookups run in alphabetical order of id. For example, if both btnPrev and submitButton were
    // missing, the error would name btnPrev because its lookup comes first.
    missingId: {
      id = R.id.actionView;
      LinearLayout actionView = ViewBindings.findChildViewById(rootView, id);
      if (actionView == null) {
        break missingId;
      }

      id = R.id.btnNext;
      Button btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btnPrev;
      Button btnPrev = ViewBindings.findChildViewById(rootView, id);
      if (btnPrev == null) {
        break missingId;
      }

      id = R.id.cancelButton;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      // The resource id is header_row while the field is headerRow. The error message uses the
      // resource name, so a missing row is reported as header_row.
      id = R.id.header_row;
      LinearLayout headerRow = ViewBindings.findChildViewById(rootView, id);
      if (headerRow == null) {
        break missingId;
      }

      id = R.id.lblDateRange;
      TextView lblDateRange = ViewBindings.findChildViewById(rootView, id);
      if (lblDateRange == null) {
        break missingId;
      }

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

      id = R.id.lockView;
      ImageView lockView = ViewBindings.findChildViewById(rootView, id);
      if (lockView == null) {
        break missingId;
      }

      id = R.id.refreshLayout;
      // The generic lookup casts to the declared type. A view with this id that is not a
      // SwipeRefreshLayout therefore fails with a ClassCastException rather than the missing-view
      // error.
      SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.submitButton;
      Button submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeeded, so every field of the new binding is
      // non-null. The root cast requires the layout's top view to be a RelativeLayout.
      return new AvailabilityViewBinding((RelativeLayout) rootView, actionView, btnNext, btnPrev,
          cancelButton, headerRow, lblDateRange, lblHeader, listView, lockView, refreshLayout,
          submitButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
