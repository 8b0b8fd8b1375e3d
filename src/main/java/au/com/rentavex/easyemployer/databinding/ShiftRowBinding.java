/*
 * Gives typed access to the shift_row layout: a LinearLayout root with eleven required
 * descendants, namely two LinearLayouts, three buttons, two plain views, an ImageView and three
 * text views. inflate builds the tree and calls bind, which resolves the IDs in field declaration
 * order and returns a binding only when all eleven exist. The first missing ID ends the lookups
 * and is reported in the thrown error.
 */
package au.com.rentavex.easyemployer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import au.com.rentavex.easyemployer.R;

public final class ShiftRowBinding implements ViewBinding {
  /**
   * This is the view passed to bind and returned by getRoot; it is never looked up by ID.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout actionView;

  @NonNull
  public final Button btnAddMessage;

  @NonNull
  public final Button btnConfirm;

  @NonNull
  public final Button btnEdit;

  /**
   * colorSwatch and colorSwatch2 are typed as plain View and accept any class. The other nine must
   * match their declared types, or their assignment in bind throws ClassCastException.
   */
  @NonNull
  public final View colorSwatch;

  @NonNull
  public final View colorSwatch2;

  /**
   * This nested LinearLayout is found by its own ID and is a separate object from rootView.
   */
  @NonNull
  public final LinearLayout contentView;

  @NonNull
  public final ImageView imageView1;

  @NonNull
  public final TextView textView1;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView textView3;

  /**
   * Private, so it is reached only from bind, with all eleven references already found non-null.
   */
  private ShiftRowBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout actionView,
      @NonNull Button btnAddMessage, @NonNull Button btnConfirm, @NonNull Button btnEdit,
      @NonNull View colorSwatch, @NonNull View colorSwatch2, @NonNull LinearLayout contentView,
      @NonNull ImageView imageView1, @NonNull TextView textView1, @NonNull TextView textView2,
      @NonNull TextView textView3) {
    this.rootView = rootView;
    this.actionView = actionView;
    this.btnAddMessage = btnAddMessage;
    this.btnConfirm = btnConfirm;
    this.btnEdit = btnEdit;
    this.colorSwatch = colorSwatch;
    this.colorSwatch2 = colorSwatch2;
    this.contentView = contentView;
    this.imageView1 = imageView1;
    this.textView1 = textView1;
    this.textView2 = textView2;
    this.textView3 = textView3;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShiftRowBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is left detached and without layout parameters from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShiftRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters; addView below does the attaching and fails if
    // attachToParent is true with a null parent.
    View root = inflater.inflate(R.layout.shift_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShiftRowBinding bind(@NonNull View rootView) {
    // Breaks out to the error below at the first missing child view.
    int id;
    missingId: {
      id = R.id.actionView;
      LinearLayout actionView = ViewBindings.findChildViewById(rootView, id);
      if (actionView == null) {
        break missingId;
      }

      id = R.id.btnAddMessage;
      Button btnAddMessage = ViewBindings.findChildViewById(rootView, id);
      if (btnAddMessage == null) {
        break missingId;
      }

      id = R.id.btnConfirm;
      Button btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.btnEdit;
      Button btnEdit = ViewBindings.findChildViewById(rootView, id);
      if (btnEdit == null) {
        break missingId;
      }

      id = R.id.colorSwatch;
      View colorSwatch = ViewBindings.findChildViewById(rootView, id);
      if (colorSwatch == null) {
        break missingId;
      }

      id = R.id.colorSwatch2;
      View colorSwatch2 = ViewBindings.findChildViewById(rootView, id);
      if (colorSwatch2 == null) {
        break missingId;
      }

      id = R.id.contentView;
      LinearLayout contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView == null) {
        break missingId;
      }

      id = R.id.imageView1;
      // This must be an ImageView or a subclass; a view of another class under this ID throws
      // ClassCastException here instead of the missing-view error.
      ImageView imageView1 = ViewBindings.findChildViewById(rootView, id);
      if (imageView1 == null) {
        break missingId;
      }

      id = R.id.textView1;
      TextView textView1 = ViewBindings.findChildViewById(rootView, id);
      if (textView1 == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      id = R.id.textView3;
      TextView textView3 = ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      // The root cast happens only after all eleven lookups, so a top view that is not a
      // LinearLayout throws ClassCastException here.
      return new ShiftRowBinding((LinearLayout) rootView, actionView, btnAddMessage, btnConfirm,
          btnEdit, colorSwatch, colorSwatch2, contentView, imageView1, textView1, textView2,
          textView3);
    }
    // If everything through textView1 is found but textView2 is missing, id holds R.id.textView2,
    // so the message names it and textView3 is never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
