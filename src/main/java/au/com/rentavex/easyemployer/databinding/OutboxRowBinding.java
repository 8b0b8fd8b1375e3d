/*
 * Wraps the outbox_row layout: a LinearLayout root with a plain View, a nested LinearLayout and
 * two TextViews. inflate creates the tree and bind looks up colorSwatch, detailItems, lblMessage
 * and lblTitle in that order. The binding is constructed only when all four are found; otherwise
 * bind throws, naming the first missing ID.
 */
package au.com.rentavex.easyemployer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import au.com.rentavex.easyemployer.R;

public final class OutboxRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This field is typed only as View, so a view of any class under R.id.colorSwatch is accepted
   * without a cast failure.
   */
  @NonNull
  public final View colorSwatch;

  /**
   * This nested LinearLayout is found by its own ID and is a separate object from rootView, even
   * though both share a type.
   */
  @NonNull
  public final LinearLayout detailItems;

  @NonNull
  public final TextView lblMessage;

  @NonNull
  public final TextView lblTitle;

  private OutboxRowBinding(@NonNull LinearLayout rootView, @NonNull View colorSwatch,
      @NonNull LinearLayout detailItems, @NonNull TextView lblMessage, @NonNull TextView lblTitle) {
    this.rootView = rootView;
    this.colorSwatch = colorSwatch;
    this.detailItems = detailItems;
    this.lblMessage = lblMessage;
    this.lblTitle = lblTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OutboxRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OutboxRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters; addView below attaches the root, and it throws
    // when attachToParent is true but parent is null.
    View root = inflater.inflate(R.layout.outbox_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OutboxRowBinding bind(@NonNull View rootView) {
    // Breaks out to the error below at the first missing child view.
    int id;
    missingId: {
      id = R.id.colorSwatch;
      View colorSwatch = ViewBindings.findChildViewById(rootView, id);
      if (colorSwatch == null) {
        break missingId;
      }

      id = R.id.detailItems;
      LinearLayout detailItems = ViewBindings.findChildViewById(rootView, id);
      if (detailItems == null) {
        break missingId;
      }

      id = R.id.lblMessage;
      TextView lblMessage = ViewBindings.findChildViewById(rootView, id);
      if (lblMessage == null) {
        break missingId;
      }

      id = R.id.lblTitle;
      TextView lblTitle = ViewBindings.findChildViewById(rootView, id);
      if (lblTitle == null) {
        break missingId;
      }

      // The root cast happens only after all four lookups, so a top view that is not a
      // LinearLayout throws ClassCastException here.
      return new OutboxRowBinding((LinearLayout) rootView, colorSwatch, detailItems, lblMessage,
          lblTitle);
    }
    // For example, if colorSwatch and detailItems are present but lblMessage is missing, id equals
    // R.id.lblMessage here and lblTitle was never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
