/*
 * Gives typed access to the shift_row_alt layout, a RelativeLayout root with twenty required
 * descendants: four layout containers, three buttons, three plain views and ten text views.
 * inflate creates the tree and hands it to bind. bind looks up each ID in the order the fields are
 * declared, from actionView to viewCalHeader, and constructs the binding only when all twenty are
 * found. The first absent ID stops the lookups and is named in the thrown error, so the views
 * after it are never checked.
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

public final class ShiftRowAltBinding implements ViewBinding {
  /**
   * This is the view handed to bind, returned by getRoot; it is never looked up by ID.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout actionView;

  @NonNull
  public final Button btnAddMessage;

  @NonNull
  public final Button btnConfirm;

  @NonNull
  public final Button btnEdit;

  @NonNull
  public final LinearLayout bubbleView;

  /**
   * This RelativeLayout sits below the root, is found by its own ID and is a different object from
   * rootView.
   */
  @NonNull
  public final RelativeLayout calendarBackground;

  /**
   * colorSwatch, colorSwatch2 and viewCalHeader are typed as plain View, so any view class under
   * their IDs passes. The other seventeen must match their declared class, or their assignment in
   * bind throws ClassCastException.
   */
  @NonNull
  public final View colorSwatch;

  @NonNull
  public final View colorSwatch2;

  /**
   * This field is looked up independently of colorSwatch and colorSwatch2, so bind does not check
   * that those two views are inside it.
   */
  @NonNull
  public final LinearLayout colorSwatches;

  @NonNull
  public final TextView lblDate;

  @NonNull
  public final TextView lblDay;

  @NonNull
  public final TextView lblGroup;

  @NonNull
  public final TextView lblMessage;

  @NonNull
  public final TextView lblRoles;

  @NonNull
  public final TextView lblStats;

  @NonNull
  public final TextView lblTime;

  /**
   * textView5, textView6 and textView7 are required like every other field. An ID dropped from the
   * layout makes each bind of this layout throw.
   */
  @NonNull
  public final TextView textView5;

  @NonNull
  public final TextView textView6;

  @NonNull
  public final TextView textView7;

  @NonNull
  public final View viewCalHeader;

  /**
   * Private, so instances come only from bind. The parameter order matches both the field
   * declarations and the lookup order, so adding a view means adding a field, a parameter and a
   * lookup.
   */
  private ShiftRowAltBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout actionView,
      @NonNull Button btnAddMessage, @NonNull Button btnConfirm, @NonNull Button btnEdit,
      @NonNull LinearLayout bubbleView, @NonNull RelativeLayout calendarBackground,
      @NonNull View colorSwatch, @NonNull View colorSwatch2, @NonNull LinearLayout colorSwatches,
      @NonNull TextView lblDate, @NonNull TextView lblDay, @NonNull TextView lblGroup,
      @NonNull TextView lblMessage, @NonNull TextView lblRoles, @NonNull TextView lblStats,
      @NonNull TextView lblTime, @NonNull TextView textView5, @NonNull TextView textView6,
      @NonNull TextView textView7, @NonNull View viewCalHeader) {
    this.rootView = rootView;
    this.actionView = actionView;
    this.btnAddMessage = btnAddMessage;
    this.btnConfirm = btnConfirm;
    this.btnEdit = btnEdit;
    this.bubbleView = bubbleView;
    this.calendarBackground = calendarBackground;
    this.colorSwatch = colorSwatch;
    this.colorSwatch2 = colorSwatch2;
    this.colorSwatches = colorSwatches;
    this.lblDate = lblDate;
    this.lblDay = lblDay;
    this.lblGroup = lblGroup;
    this.lblMessage = lblMessage;
    this.lblRoles = lblRoles;
    this.lblStats = lblStats;
    this.lblTime = lblTime;
    this.textView5 = textView5;
    this.textView6 = textView6;
    this.textView7 = textView7;
    this.viewCalHeader = viewCalHeader;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShiftRowAltBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is left detached and gets no layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShiftRowAltBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters; attaching happens through addView below, which
    // throws when attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.shift_row_alt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShiftRowAltBinding bind(@NonNull View rootView) {
    // Breaks out to the error below at the first missing child view.
    int id;
    missingId: {
      id = R.id.actionView;
      // This is the first lookup. If actionView is missing, none of the other nineteen IDs is
      // searched and the message names actionView.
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

      id = R.id.bubbleView;
      LinearLayout bubbleView = ViewBindings.findChildViewById(rootView, id);
      if (bubbleView == null) {
        break missingId;
      }

      id = R.id.calendarBackground;
      RelativeLayout calendarBackground = ViewBindings.findChildViewById(rootView, id);
      if (calendarBackground == null) {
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

      id = R.id.colorSwatches;
      LinearLayout colorSwatches = ViewBindings.findChildViewById(rootView, id);
      if (colorSwatches == null) {
        break missingId;
      }

      id = R.id.lblDate;
      TextView lblDate = ViewBindings.findChildViewById(rootView, id);
      if (lblDate == null) {
        break missingId;
      }

      id = R.id.lblDay;
      TextView lblDay = ViewBindings.findChildViewById(rootView, id);
      if (lblDay == null) {
        break missingId;
      }

      id = R.id.lblGroup;
      TextView lblGroup = ViewBindings.findChildViewById(rootView, id);
      if (lblGroup == null) {
        break missingId;
      }

      id = R.id.lblMessage;
      TextView lblMessage = ViewBindings.findChildViewById(rootView, id);
      if (lblMessage == null) {
        break missingId;
      }

      id = R.id.lblRoles;
      TextView lblRoles = ViewBindings.findChildViewById(rootView, id);
      if (lblRoles == null) {
        break missingId;
      }

      id = R.id.lblStats;
      TextView lblStats = ViewBindings.findChildViewById(rootView, id);
      if (lblStats == null) {
        break missingId;
      }

      id = R.id.lblTime;
      TextView lblTime = ViewBindings.findChildViewById(rootView, id);
      if (lblTime == null) {
        break missingId;
      }

      id = R.id.textView5;
      TextView textView5 = ViewBindings.findChildViewById(rootView, id);
      if (textView5 == null) {
        break missingId;
      }

      id = R.id.textView6;
      TextView textView6 = ViewBindings.findChildViewById(rootView, id);
      if (textView6 == null) {
        break missingId;
      }

      id = R.id.textView7;
      TextView textView7 = ViewBindings.findChildViewById(rootView, id);
      if (textView7 == null) {
        break missingId;
      }

      id = R.id.viewCalHeader;
      View viewCalHeader = ViewBindings.findChildViewById(rootView, id);
      if (viewCalHeader == null) {
        break missingId;
      }

      // The root is cast only after all twenty lookups, so a top view of another class throws
      // ClassCastException rather than the missing-view error.
      return new ShiftRowAltBinding((RelativeLayout) rootView, actionView, btnAddMessage,
          btnConfirm, btnEdit, bubbleView, calendarBackground, colorSwatch, colorSwatch2,
          colorSwatches, lblDate, lblDay, lblGroup, lblMessage, lblRoles, lblStats, lblTime,
          textView5, textView6, textView7, viewCalHeader);
    }
    // For example, if every view through lblStats is found but lblTime is missing, id was last set
    // to R.id.lblTime. The message therefore names lblTime, and textView5 onward are never
    // searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
