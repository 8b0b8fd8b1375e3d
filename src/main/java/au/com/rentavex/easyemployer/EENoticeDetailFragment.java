/*
 * Shows one notice in full and lets the user close it or reply to it. The caller must set the
 * notice and the notice manager before the fragment is shown. onCreateView binds the views and the
 * button handlers, and onResume fills the labels and loads the body into a WebView, turning plain
 * text into HTML first. Reply pops this fragment and pushes a composer that holds a prefilled
 * notice addressed back to the sender. Links inside the body are never followed.
 */
package au.com.rentavex.easyemployer;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.rentavex.easyemployer.api.EENotice;
import au.com.rentavex.easyemployer.api.EENoticeManager;
import au.com.rentavex.easyemployer.api.EEUser;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EENoticeDetailFragment extends Fragment {
	/**
	 * Set through setNotice before the fragment resumes; onResume and the reply handler read it
	 * without a null check.
	 */
	private EENotice notice = null;
	/**
	 * Supplies the current user as the reply's sender and is handed on to the composer.
	 */
	private EENoticeManager noticeManager = null;
	
	private TextView lblFrom = null;
	private TextView lblSubject = null;
	private TextView lblDate = null;
	private WebView webView = null;
	private ImageButton closeButton = null;
	private Button replyButton = null;

	/**
	 * Uses the default pattern and locale, so the date text follows the device settings.
	 */
	private DateFormat dateFormatter = new SimpleDateFormat();
	
	/**
	 * @return the notice
	 */
	public EENotice getNotice() {
		return notice;
	}

	/**
	 * @param notice the notice to set
	 */
	public void setNotice(EENotice notice) {
		this.notice = notice;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		// Inflated with no parent, so the layout params are set by hand below.
		View rootView = inflater.inflate(R.layout.notice_details, null);
		
		lblFrom = (TextView) rootView.findViewById(R.id.lblFrom);
		lblSubject = (TextView) rootView.findViewById(R.id.lblSubject);
		lblDate = (TextView) rootView.findViewById(R.id.lblDate);
		webView = (WebView) rootView.findViewById(R.id.messageContent);
		closeButton = (ImageButton) rootView.findViewById(R.id.closeButton);
		replyButton = (Button) rootView.findViewById(R.id.replyButton);
		
		// Makes the view fill both dimensions of the container it is added to.
		rootView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));		
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EENoticeDetailFragment.this.getFragmentManager().popBackStack();
			}
		});
		
		replyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager fragMan = EENoticeDetailFragment.this.getFragmentManager();
				
				// The logged-in user becomes the sender of the reply.
				EEUser currentUser = EENoticeDetailFragment.this.noticeManager.getUser();
								
				//Construct a new empty notice and set the properties
				EENotice notice = new EENotice();
				
				// Sender and recipient swap, so the reply goes back to whoever sent this notice.
				notice.setToName(EENoticeDetailFragment.this.notice.getFromName());
				notice.setToUserId(EENoticeDetailFragment.this.notice.getFromUserId());	
				notice.setFromUserId(currentUser.getUserId());
				notice.setFromName(currentUser.getUsername());
				// A subject of "Hours" becomes "Re: Hours", and replying to that reply gives "Re:
				// Re: Hours".
				notice.setSubject(String.format("Re: %s", EENoticeDetailFragment.this.notice.getSubject()));
				notice.setDateSent(new Date());
				notice.setMessage("");
				notice.setIsHTML(false);
				notice.setIsRead(false);
				notice.setNoticeId(-1);
				
				EENoticeComposerFragment composerFragment = new EENoticeComposerFragment();
				composerFragment.setNoticeManager(EENoticeDetailFragment.this.noticeManager);
				composerFragment.setCurrentNotice(notice);

				FragmentTransaction transaction;
				
				// Removes this detail view at once, before the composer is added, so Back from the
				// composer skips it and returns to whatever was under it.
				fragMan.popBackStackImmediate();
				
				transaction = fragMan.beginTransaction();
				transaction.add(R.id.contentView, composerFragment, null);
				transaction.addToBackStack(null);
				transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				transaction.commit();				
			}						
		});
		
		return rootView;
	}
	
	@Override
	public void onResume() {		
		// The labels are filled on every resume, not once in onCreateView, so the view shows the
		// notice's current values when it returns from the back stack.
		lblFrom.setText(this.notice.getFromName());		
		lblSubject.setText(notice.getSubject());
		lblDate.setText(dateFormatter.format(notice.getDateSent()));
					
		String content = notice.getMessage();
		
		// With a null body the WebView is left empty and no link handler is installed.
		if (content != null) {
			// Plain text is escaped with & first, so the entities added for < and > are not
			// escaped a second time. Newlines become <br /> because HTML collapses them: "a<b\nc"
			// becomes "a&lt;b<br />c".
			if (notice.isHTML() == false) {
				content = content.replace("&", "&amp;");
				content = content.replace("<", "&lt;");
				content = content.replace(">", "&gt;");	
				content = content.replace("\n", "<br />");
			} else {
				content = content.replace("<a href=\"", "<a href=\"https:///");
			}
			
			// The HTML is loaded as UTF-8 with no base URL.
			webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
			webView.setWebViewClient(new WebViewClient() {				
				@Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// data: URLs are dropped without a message, and every other URL shows the
					// "links unavailable" dialog.
					if (url.startsWith("data:") == false) {
						Log.d("NoticeDetailFragment", "Override URL Loading: " + url);
						
						new AlertDialog.Builder(EENoticeDetailFragment.this.getActivity())
							.setTitle(R.string.lbl_linksunavailable)
							.setMessage(R.string.message_linksunavailable)
							.setPositiveButton(android.R.string.ok, null)
							.create()
							.show();
					}
					
					// Returning true for every URL keeps the WebView on the notice instead of
					// loading the link.
					return true;
                }
			});
		}
		super.onResume();
	}

	public void setNoticeManager(EENoticeManager noticeManager) {
		this.noticeManager = noticeManager;
	}
}
