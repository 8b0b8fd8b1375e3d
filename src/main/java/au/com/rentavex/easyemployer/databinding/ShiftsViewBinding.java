/*
 * Binds the shifts_view layout, whose RelativeLayout root contains a SwipeRefreshLayout and a
 * ListView. bind checks the two children in order, swipeRefresh then tableView, and throws naming
 * the first one that is absent. On success every field holds a view from the same tree. The root
 * is exposed twice, through getRoot and through relativeLayout1.
 */
package au.com.rentavex.easyemployer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import au.com.rentavex.easyemployer.R;

public final class ShiftsViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same object as the root view: bind casts rootView itself rather than looking this up by id.
   */
  @NonNull
  public final RelativeLayout relativeLayout1;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final ListView tableView;

  private ShiftsViewBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout relativeLayout1, @NonNull SwipeRefreshLayout swipeRefresh,
      @NonNull ListView tableView) {
    this.rootView = rootView;
    this.relativeLayout1 = relativeLayout1;
    this.swipeRefresh = swipeRefresh;
    this.tableView = tableView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShiftsViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShiftsViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attaching later with addView lets the inflater size the root from the
    // parent's layout params without adding it twice.
    View root = inflater.inflate(R.layout.shifts_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShiftsViewBinding bind(@NonNull View rootView) {
    // Any missing child breaks out with its id kept for the error below.
    int id;
    missingId: {
      // No lookup is done for this field, so it can never be the reported missing view. A
      // non-RelativeLayout root throws ClassCastException here, before any id check runs.
      RelativeLayout relativeLayout1 = (RelativeLayout) rootView;

      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.tableView;
      ListView tableView = ViewBindings.findChildViewById(rootView, id);
      if (tableView == null) {
        break missingId;
      }

      return new ShiftsViewBinding((RelativeLayout) rootView, relativeLayout1, swipeRefresh,
          tableView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
