/*
 * Binds the outbox_view layout: a RelativeLayout root holding a Button, a RadioGroup, two
 * RadioButtons and a ListView. bind checks btnExport, listOption, listOptionLog, listOptionQueue
 * and tableView in that order and throws, naming the first one missing. The layout field is not
 * looked up but taken from the root itself, so it and getRoot return the same RelativeLayout.
 */
package au.com.rentavex.easyemployer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import au.com.rentavex.easyemployer.R;

public final class OutboxViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnExport;

  /**
   * This is the same object as rootView, giving public access to the root without going through
   * getRoot.
   */
  @NonNull
  public final RelativeLayout layout;

  @NonNull
  public final RadioGroup listOption;

  /**
   * Both radio buttons are looked up under rootView like any other child, not through listOption,
   * so bind does not check that they sit inside that group.
   */
  @NonNull
  public final RadioButton listOptionLog;

  @NonNull
  public final RadioButton listOptionQueue;

  @NonNull
  public final ListView tableView;

  private OutboxViewBinding(@NonNull RelativeLayout rootView, @NonNull Button btnExport,
      @NonNull RelativeLayout layout, @NonNull RadioGroup listOption,
      @NonNull RadioButton listOptionLog, @NonNull RadioButton listOptionQueue,
      @NonNull ListView tableView) {
    this.rootView = rootView;
    this.btnExport = btnExport;
    this.layout = layout;
    this.listOption = listOption;
    this.listOptionLog = listOptionLog;
    this.listOptionQueue = listOptionQueue;
    this.tableView = tableView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OutboxViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OutboxViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters; addView attaches the root afterwards, and it
    // throws if attachToParent is true with a null parent.
    View root = inflater.inflate(R.layout.outbox_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OutboxViewBinding bind(@NonNull View rootView) {
    // Breaks out to the error below at the first missing child view.
    int id;
    missingId: {
      id = R.id.btnExport;
      Button btnExport = ViewBindings.findChildViewById(rootView, id);
      if (btnExport == null) {
        break missingId;
      }

      // The cast sits between lookups. A missing btnExport throws the missing-view error before
      // this line is reached, while a non-RelativeLayout root with btnExport present throws
      // ClassCastException here, before listOption is searched.
      RelativeLayout layout = (RelativeLayout) rootView;

      id = R.id.listOption;
      RadioGroup listOption = ViewBindings.findChildViewById(rootView, id);
      if (listOption == null) {
        break missingId;
      }

      id = R.id.listOptionLog;
      RadioButton listOptionLog = ViewBindings.findChildViewById(rootView, id);
      if (listOptionLog == null) {
        break missingId;
      }

      id = R.id.listOptionQueue;
      RadioButton listOptionQueue = ViewBindings.findChildViewById(rootView, id);
      if (listOptionQueue == null) {
        break missingId;
      }

      id = R.id.tableView;
      ListView tableView = ViewBindings.findChildViewById(rootView, id);
      if (tableView == null) {
        break missingId;
      }

      return new OutboxViewBinding((RelativeLayout) rootView, btnExport, layout, listOption,
          listOptionLog, listOptionQueue, tableView);
    }
    // If btnExport, listOption and listOptionLog are found but listOptionQueue is not, id is
    // R.id.listOptionQueue here and tableView was never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
