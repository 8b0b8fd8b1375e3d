/*
 * Shows a small dialog that listens for one NFC tag and passes the text read from it to a
 * listener. Reader mode is switched on while the dialog is built, so it is active from
 * construction rather than from show. The reader callback gathers text from each technology the
 * tag reports and, if any was found, posts it to the main thread. There the listener is called,
 * reader mode is switched off and the dialog closes. Closing the dialog any other way also
 * switches reader mode off through onStop, and the context must be an Activity.
 */
package com.renveto.droplet.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcBarcode;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.Handler;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renveto.droplet.R;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class NfcInputDialog extends Dialog {

    Context context = null;
    NfcAdapter adapter = null;
    NfcInputListener listener;

    public interface NfcInputListener {
        void nfcDataDetected(String data);
    }

    private NfcAdapter.ReaderCallback callback = new NfcAdapter.ReaderCallback() {

        // Concatenates every record's payload with no separator, dropping the first byte of each,
        // and of a text record also its language code. A URI record gives its whole URI instead,
        // with the prefix (such as "https://") that its first byte stands for. With no cached
        // message the result is "".
        public String readNFCNdefTag(Tag tag) {

            Ndef ndef = Ndef.get(tag);
            NdefMessage ndefMessage = ndef.getCachedNdefMessage();

            StringBuffer dataBuffer = new StringBuffer();

            NdefRecord[] records = ndefMessage != null ? ndefMessage.getRecords() : null;
            if (records != null) {
                for (NdefRecord ndefRecord : records) {
                    byte[] data = ndefRecord.getPayload();
                    if (ndefRecord.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(ndefRecord.getType(), NdefRecord.RTD_URI) && ndefRecord.toUri() != null) {
                        dataBuffer.append(ndefRecord.toUri().toString());
                        continue;
                    }
                    // An empty record, as on a blank tag, adds nothing.
                    if (data.length == 0) continue;
                    // A text record's status byte gives the length of the language code in its low
                    // six bits.
                    int skip = ndefRecord.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(ndefRecord.getType(), NdefRecord.RTD_TEXT) ? 1 + (data[0] & 0x3f) : 1;
                    // For a text record whose payload is 0x02 'e' 'n' 'H' 'i', skip is 1 + 2 = 3
                    // and "Hi" is decoded.
                    ByteBuffer payload = ByteBuffer.wrap(data, skip, data.length - skip);
                    dataBuffer.append(StandardCharsets.UTF_8.decode(payload));
                }
            }
            return dataBuffer.toString();
        }

        public String readNFCBarcodeTag(Tag tag) {

            NfcBarcode nfcBarcode = NfcBarcode.get(tag);
            // The raw barcode bytes are read as UTF-8 text.
            byte[] rawBarcode = nfcBarcode.getBarcode();
            ByteBuffer barcode = ByteBuffer.wrap(rawBarcode);
            return StandardCharsets.UTF_8.decode(barcode).toString();
        }

        public String readNFCATag(Tag tag) {
            NfcA a = NfcA.get(tag);
            return null;
        }

        // NfcB, NfcF and NfcV tags contribute the toString text of their technology object.
        public String readNFCBTag(Tag tag) {

            NfcB b = NfcB.get(tag);
            return b.toString();
        }

        public String readNFCFTag(Tag tag) {

            NfcF f = NfcF.get(tag);
            return f.toString();
        }

        public String readNFCVTag(Tag tag) {

            NfcV v = NfcV.get(tag);
            return v.toString();
        }

        @Override
        public void onTagDiscovered(Tag tag) {

            // Walks the tech list in order and appends each recognised technology's text with no
            // separator; a null result adds nothing. A tag listing NfcA then Ndef with a text
            // record "Hi" yields "Hi", since the NfcA reader returns null.
            StringBuffer tagData = new StringBuffer();

            for(String tech : tag.getTechList()){

                String result = "";

                if(tech.equals(NfcA.class.getName())){
                    result = readNFCATag(tag);
                }
                if(tech.equals(NfcB.class.getName())){
                    result = readNFCBTag(tag);
                }
                if(tech.equals(NfcF.class.getName())){
                    result = readNFCFTag(tag);
                }
                if(tech.equals(NfcV.class.getName())){
                    result = readNFCVTag(tag);
                }
                if(tech.equals(Ndef.class.getName())){
                    result = readNFCNdefTag(tag);
                }
                if(tech.equals(NfcBarcode.class.getName())){
                    result = readNFCBarcodeTag(tag);
                }

                if (result != null) {
                    tagData.append(result);
                }
            }

            final String tagValue = tagData.toString();
            // When nothing is read, nothing is posted: the dialog stays open and reader mode keeps
            // listening.
            if (tagValue.length() > 0){
                // onTagDiscovered is not called on the main thread, so the result is handed to the
                // main looper before the listener and the dialog are touched.
                Handler mainHandler = new Handler(context.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        (NfcInputDialog.this).nfcDataDetected(tagValue);
                    }
                });
            }
        }
    };

    /**
     * Each of the three constructors builds the view, which also starts reader mode.
     */
    public NfcInputDialog(Context context) {
        super(context);
        this.context  = context;
        configureView();
    }

    public NfcInputDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context  = context;
        configureView();
    }

    protected NfcInputDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context  = context;
        configureView();
    }

    public NfcInputListener getListener() {
        return this.listener;
    }

    public void setListener(NfcInputListener listener) { this.listener = listener; }

    private void configureView() {

        TextView title = new TextView(context);

        // The title feature has to be removed before the setContentView call below.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setBackgroundColor(Color.DKGRAY);
        layout.setPadding(30, 250, 30, 250);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);

        title.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        title.setText(R.string.lbl_nfc_scanning);
        title.setTextColor(Color.LTGRAY);

        layout.addView(title);

        setContentView(layout);

        startNFCSession();
    }

    /**
     * Runs on the main thread. The listener sees the data before reader mode ends and the dialog
     * is dismissed.
     */
    private void nfcDataDetected(String data) {
        if (listener != null) {
            listener.nfcDataDetected(data);
        }
        this.endNFCSession();
        this.dismiss();
    }

    private void startNFCSession() {
        adapter = NfcAdapter.getDefaultAdapter(context);
        // Devices without NFC have no default adapter
        if (adapter != null) {
            // Reader mode is tied to an Activity, so the context is cast here and a context that
            // is not an Activity fails at this point.
            adapter.enableReaderMode((Activity)context, callback, 17, null);
        }
    }

    private void endNFCSession() {
        if (adapter != null) {
            adapter.disableReaderMode((Activity)context);
            // Clearing the adapter makes a second call do nothing, as when onStop follows the
            // dismiss in nfcDataDetected.
            adapter = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.endNFCSession();
    }
}
