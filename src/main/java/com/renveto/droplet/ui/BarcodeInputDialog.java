package com.renveto.droplet.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Dialog that reads one barcode and passes it to the listener, then closes.
 * A camera scanner is a device that can't be driven here: this dialog takes the code as typed,
 * or as a keyboard-wedge scanner sends it (the code's characters followed by Enter).
 */
public class BarcodeInputDialog extends Dialog {

    public interface BarcodeInputListener {
        void barcodeDetected(String barcode);
    }

    private BarcodeInputListener listener;
    private final EditText barcodeField;

    public BarcodeInputDialog(Context context) {
        super(context);

        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setBackgroundColor(Color.DKGRAY);
        layout.setPadding(30, 30, 30, 30);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView title = new TextView(context);
        title.setText("Scan or type a barcode");
        title.setTextColor(Color.LTGRAY);
        layout.addView(title);

        barcodeField = new EditText(context);
        barcodeField.setSingleLine(true);
        barcodeField.setInputType(InputType.TYPE_CLASS_TEXT);
        barcodeField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        barcodeField.setTextColor(Color.WHITE);
        barcodeField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A wedge scanner's Enter arrives as a key event; the keyboard's Done as an action.
                if (actionId == EditorInfo.IME_ACTION_DONE || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    barcodeEntered(v.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        layout.addView(barcodeField, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(layout);
    }

    public void setBarcodeListener(BarcodeInputListener listener) {
        this.listener = listener;
    }

    /**
     * An empty entry keeps the dialog open.
     */
    private void barcodeEntered(String barcode) {
        if (barcode.length() == 0)
            return;
        if (listener != null)
            listener.barcodeDetected(barcode);
        dismiss();
    }
}
