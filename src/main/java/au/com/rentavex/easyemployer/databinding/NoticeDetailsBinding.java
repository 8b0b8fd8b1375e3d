/*
 * Gives typed access to the notice_details layout: a RelativeLayout root with an ImageButton, four
 * TextViews, a WebView and a Button beneath it. Both inflate methods build the view tree and then
 * call bind, and callers with an existing tree can call bind directly. bind looks up each child by
 * ID and constructs a binding only when all seven are found, so no field of a returned binding is
 * null. Otherwise it throws, naming the first missing ID.
 */
package au.com.rentavex.easyemployer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import au.com.rentavex.easyemployer.R;

public final class NoticeDetailsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final TextView lblDate;

  @NonNull
  public final TextView lblFrom;

  @NonNull
  public final TextView lblFromTitle;

  @NonNull
  public final TextView lblSubject;

  @NonNull
  public final WebView messageContent;

  @NonNull
  public final Button replyButton;

  /**
   * Private, so only bind creates instances, and it does so only after every reference has been
   * found.
   */
  private NoticeDetailsBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton closeButton, @NonNull TextView lblDate, @NonNull TextView lblFrom,
      @NonNull TextView lblFromTitle, @NonNull TextView lblSubject,
      @NonNull WebView messageContent, @NonNull Button replyButton) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.lblDate = lblDate;
    this.lblFrom = lblFrom;
    this.lblFromTitle = lblFromTitle;
    this.lblSubject = lblSubject;
    this.messageContent = messageContent;
    this.replyButton = replyButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoticeDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout parameters from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NoticeDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, and the parent only supplies layout parameters.
    // Attaching is done by hand below, so passing attachToParent as true with a null parent fails
    // at addView.
    View root = inflater.inflate(R.layout.notice_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NoticeDetailsBinding bind(@NonNull View rootView) {
    // Breaks out to the error below at the first missing child view.
    int id;
    missingId: {
      id = R.id.closeButton;
      // If a view under this ID has a different class, the assignment throws ClassCastException
      // instead of reaching the missing-view error.
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.lblDate;
      TextView lblDate = ViewBindings.findChildViewById(rootView, id);
      if (lblDate == null) {
        break missingId;
      }

      id = R.id.lblFrom;
      TextView lblFrom = ViewBindings.findChildViewById(rootView, id);
      if (lblFrom == null) {
        break missingId;
      }

      id = R.id.lblFromTitle;
      TextView lblFromTitle = ViewBindings.findChildViewById(rootView, id);
      if (lblFromTitle == null) {
        break missingId;
      }

      id = R.id.lblSubject;
      TextView lblSubject = ViewBindings.findChildViewById(rootView, id);
      if (lblSubject == null) {
        break missingId;
      }

      id = R.id.messageContent;
      WebView messageContent = ViewBindings.findChildViewById(rootView, id);
      if (messageContent == null) {
        break missingId;
      }

      id = R.id.replyButton;
      Button replyButton = ViewBindings.findChildViewById(rootView, id);
      if (replyButton == null) {
        break missingId;
      }

      // The root is cast only here, so a tree whose top view is not a RelativeLayout throws
      // ClassCastException even when all seven children exist.
      return new NoticeDetailsBinding((RelativeLayout) rootView, closeButton, lblDate, lblFrom,
          lblFromTitle, lblSubject, messageContent, replyButton);
    }
    // id still holds the ID of the failed lookup. For example, if lblFrom is absent, the block
    // stopped right after id was set to R.id.lblFrom, so the message ends with that view's full
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
