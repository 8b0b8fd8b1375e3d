/*
 * Inflates the leave_list_view layout, or wraps one already inflated, and exposes its
 * CoordinatorLayout root as final fields together with a floating action button, a RelativeLayout
 * container, a SwipeRefreshLayout and a ListView. bind finds each child by id in order and throws
 * a NullPointerException naming the first id absent, so a returned binding never holds a null
 * field. The coordinatorLayout field is the root itself rather than a separate child.
 */
package au.com.rentavex.easyemployer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import au.com.rentavex.easyemployer.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class LeaveListViewBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FloatingActionButton actionButton;

  /**
   * Same object as rootView and the value of getRoot(); bind sets it by a cast rather than by a
   * lookup.
   */
  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final RelativeLayout listContainer;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final ListView tableView;

  private LeaveListViewBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FloatingActionButton actionButton, @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull RelativeLayout listContainer, @NonNull SwipeRefreshLayout refreshLayout,
      @NonNull ListView tableView) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.coordinatorLayout = coordinatorLayout;
    this.listContainer = listContainer;
    this.refreshLayout = refreshLayout;
    this.tableView = tableView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LeaveListViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LeaveListViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the layout's own root comes back, then attaches it to parent
    // only when asked; parent must be non-null in that case.
    View root = inflater.inflate(R.layout.leave_list_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LeaveListViewBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.actionButton;
      FloatingActionButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      // Cast rather than looked up, between the lookups of actionButton and listContainer. It
      // cannot trigger the missing-id path, but a root that is not a CoordinatorLayout fails here
      // with a ClassCastException.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.listContainer;
      RelativeLayout listContainer = ViewBindings.findChildViewById(rootView, id);
      if (listContainer == null) {
        break missingId;
      }

      id = R.id.refreshLayout;
      // refreshLayout and tableView are both looked up from the root, so each only has to sit
      // somewhere below it, however they nest within each other.
      SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.tableView;
      ListView tableView = ViewBindings.findChildViewById(rootView, id);
      if (tableView == null) {
        break missingId;
      }

      return new LeaveListViewBinding((CoordinatorLayout) rootView, actionButton, coordinatorLayout,
          listContainer, refreshLayout, tableView);
    }
    // id still holds the last id tried, which is the missing one, because every lookup sets it
    // before searching.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
