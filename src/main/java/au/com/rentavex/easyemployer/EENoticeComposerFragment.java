/*
 * Edits a notice and sends it: the view is filled from currentNotice, Send copies the edited
 * subject and message back into it and passes it to noticeManager.sendNotice, and Close leaves
 * without copying. Either button hides the soft keyboard and pops this fragment off the back
 * stack. setCurrentNotice, and setNoticeManager for sending, must be called before the view is
 * created.
 */
package au.com.rentavex.easyemployer;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.rentavex.easyemployer.api.EENotice;
import au.com.rentavex.easyemployer.api.EENoticeManager;

public class EENoticeComposerFragment extends android.app.Fragment {

	private EENotice currentNotice = null;
	private EditText subjectField;
	private EditText messageField;
	private EENoticeManager noticeManager;
	private Button btnSend;
	private Button btnClose;
	private TextView lblTo;

	/**
	 * Edits are discarded, because the fields are never copied into the notice on this path. The
	 * keyboard is hidden using the close button's window token before popping.
	 */
	private void composeCancelled()
	{
		InputMethodManager inputMethodManager =
				(InputMethodManager)
				getActivity().getSystemService(
						Activity.INPUT_METHOD_SERVICE);
		
		inputMethodManager.hideSoftInputFromWindow(
				btnClose.getWindowToken(), 0);
		
		getFragmentManager().popBackStack();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View result = inflater.inflate(
				R.layout.notice_composer, null);
		
    	// Makes the composer fill its RelativeLayout parent.
    	result.setLayoutParams(
    			new RelativeLayout.LayoutParams(
    					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		
		btnSend = (Button) result.findViewById(R.id.sendButton);
		
		btnSend.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				
				// The field text is copied into the notice just before sending, so the notice
				// holds the edits only if Send is pressed.
				currentNotice.setSubject(subjectField.getText().toString());
				currentNotice.setMessage(messageField.getText().toString());
				
				noticeManager.sendNotice(currentNotice);
				
				InputMethodManager inputMethodManager =
						(InputMethodManager)
						getActivity().getSystemService(
								Activity.INPUT_METHOD_SERVICE);
				
				inputMethodManager.hideSoftInputFromWindow(
						btnSend.getWindowToken(), 0);
				getFragmentManager().popBackStack();
			}
			
		});
		
		btnClose = (Button) result.findViewById(R.id.closeButton);
		
		btnClose.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				composeCancelled();
				
			}
			
		});

		// currentNotice is read here, so it must be set before the view is created.
		lblTo = (TextView) result.findViewById(R.id.lblTo);
		lblTo.setText(currentNotice.getToName());
		subjectField = (EditText) result.findViewById(R.id.subjectField);
		subjectField.setText(currentNotice.getSubject());
		messageField = (EditText) result.findViewById(R.id.messageContent);
		messageField.setText(currentNotice.getMessage());
		messageField.setHint("Enter message here");
		
		return result;
	}

	public EENotice getCurrentNotice() {
		return currentNotice;
	}

	public void setCurrentNotice(EENotice currentNotice) {
		this.currentNotice = currentNotice;
	}

	public EENoticeManager getNoticeManager() {
		return noticeManager;
	}

	public void setNoticeManager(EENoticeManager noticeManager) {
		this.noticeManager = noticeManager;
	}

}
