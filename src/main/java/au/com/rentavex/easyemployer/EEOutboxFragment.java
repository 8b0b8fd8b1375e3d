/*
 * Shows a list of network requests, taken either from the request queue or from the user's request
 * log depending on a radio group. Tapping a row can open a dialog to retry or delete that request,
 * and a button exports the whole queue as JSON and shares it. The adapter builds its rows from an
 * array snapshot that is reloaded whenever its notifyDataSetChanged runs, which the radio group
 * and a one-second polling loop both trigger. The request queue must be set through its setter
 * before the view is created, because the list reads the queue as soon as it asks for its count;
 * the user is needed once the log option is chosen.
 */
package au.com.rentavex.easyemployer;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import au.com.rentavex.easyemployer.api.EEUser;
import au.com.rentavex.easyemployer.networking.EENetworkRequest;

import com.renveto.libnetwork.LRNetworkRequest;
import com.renveto.libnetwork.LRNetworkRequestQueue;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EEOutboxFragment extends Fragment {

    ListView tableView = null;
    /**
     * Request from the last tap on the list; the retry and delete dialog listeners act on whatever
     * it holds when their button is pressed.
     */
    LRNetworkRequest selectedRequest = null;
    /**
     * Source of the queue list, the export and deletions; only the polling loop checks it for
     * null, and the other users dereference it directly.
     */
    private LRNetworkRequestQueue requestQueue = null;
    private EEUser user;
    private RadioGroup listOption = null;

    public EEOutboxFragment() {
    }

    public LRNetworkRequestQueue getRequestQueue() {
        return requestQueue;
    }

    public void setRequestQueue(LRNetworkRequestQueue requestQueue) {
        this.requestQueue = requestQueue;
    }

    public EEUser getUser() {
        return user;
    }

    public void setUser(EEUser user) {
        this.user = user;
    }



    /**
     * Builds one JSON object per queued request, writes the array to logData.json, then offers the
     * file through a share chooser. Each queued request must be an EENetworkRequest or the cast
     * throws. A JSONException on a field is swallowed, so that field is missing from its object
     * while the export goes on.
     */
    void tappedExport()
    {
        JSONArray requestArray = new JSONArray();

        // Copying the queue into an array gives the loop a fixed snapshot to walk.
        LRNetworkRequest[] itemArray = requestQueue.getQueuedRequests().toArray(new LRNetworkRequest[0]);
        int requestCount = itemArray.length;

        for (int i=0; i < requestCount; i++) {
            EENetworkRequest request = (EENetworkRequest) (itemArray[i]);
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("title", request.getTitle());
                jsonObject.put("title", request.getTitle());
                jsonObject.put("description", request.getDescription());
                jsonObject.put("method", request.getMethod());
                jsonObject.put("url", request.getUrl().toString());
                jsonObject.put("content-type", request.getContentType());
                jsonObject.put("accept-type", request.getAcceptType());

                jsonObject.put("response-type", request.getResponseType());
                jsonObject.put("priority", request.getPriority());
                jsonObject.put("status", request.getStatus());
                jsonObject.put("failures", request.getFailures());
                jsonObject.put("complete", request.isRequestComplete());
                jsonObject.put("Archived", request.isArchived());
                jsonObject.put("UserInitiated", request.isUserInitiated());
                jsonObject.put("Type", request.getRequestType());
                jsonObject.put("RefRecordId", request.getRefRecordId());

            } catch (JSONException ignored) {
            }

            // Add request parameters
            JSONObject jsonReqParams = new JSONObject();
            // Every parameter except app_key is copied into requestParams; the match ignores case,
            // so APP_KEY is skipped too.
            for (String paramKey : request.getRequestParams().keySet()) {
                Object value = request.getRequestParams().get(paramKey);

                if (paramKey.equalsIgnoreCase("app_key"))
                    continue;

                try {
                    jsonReqParams.put(paramKey, value);
                } catch (JSONException ignored) {
                }

            }
            try {
                jsonObject.put("requestParams", jsonReqParams);
            } catch (JSONException ignored) {
            }

            // Add error messages
            JSONArray jsonErrMsgArray = new JSONArray();
            // Only each error's message is kept, and a null error array still yields an empty
            // errorResults array.
            if (request.getErrors() != null) {
                Error[] errors = request.getErrors();
                for (Error error: errors) {
                    jsonErrMsgArray.put(error.getMessage());
                }
            }
            try {
                jsonObject.put("errorResults", jsonErrMsgArray);
            } catch (JSONException ignored) {}

            // Add request and result data
            try {
                // Binary bodies are stored as single-line Base64 text, or as the literal "(none)"
                // when absent; e.g. the two bytes of "hi" become "aGk=". A failure here skips
                // whichever of postData and resultData has not been put yet.
                byte[] data = request.getPostData();
                String strData = "(none)";
                if (data != null) {
                    strData = new String(Base64.encode(data, Base64.NO_WRAP), "utf-8");
                }
                jsonObject.put("postData", strData);
                data = request.getRequestResult();
                strData = "(none)";
                if (data != null) {
                    strData = new String(Base64.encode(data, Base64.NO_WRAP), "utf-8");
                }
                jsonObject.put("resultData", strData);
            } catch (UnsupportedEncodingException | JSONException ignored) {
            }

            requestArray.put(jsonObject);
        }

        // Write out JSON file
        String logData = requestArray.toString();
        // The file goes in the app's external cache directory under a fixed name, so each export
        // overwrites the last.
        File exportDir = getActivity().getExternalCacheDir();
        File exportData = new File(exportDir, "logData.json");
        try (Writer fileWriter = new BufferedWriter(new FileWriter(exportData))) {
            fileWriter.write(logData);
        } catch (IOException e) {
            // A write failure is shown and nothing is shared.
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.title_error)
                    .setMessage(e.getLocalizedMessage())
                    .setPositiveButton(android.R.string.ok, null)
                    .create().show();
            return;
        }


        // Share logs out to third party application
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // The authority string must match a FileProvider whose paths cover the external cache
        // directory, or getUriForFile throws; the content URI lets the receiving app read the
        // file.
        Uri contentUri = FileProvider.getUriForFile(getActivity(),
                "au.com.rentavex.easyemployer.provider",
                exportData);
        shareIntent.setType("application/json");
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);

        // The chooser lets the user pick which app receives the JSON file.
        startActivity(Intent.createChooser(shareIntent,"Send Logs..."), null);
    }


    /**
     * Each new view gets its own list wiring, radio listener, export button and polling loop, all
     * bound to this freshly inflated layout.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.outbox_view, null, false);

        tableView = fragmentView.findViewById(R.id.tableView);
        // Setting the adapter makes the list ask for a count, which loads the snapshot the first
        // time.
        tableView.setAdapter(tableAdapter);
        tableView.setOnItemClickListener(onItemClick);

        listOption = fragmentView.findViewById(R.id.listOption);

        listOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Switching between queue and log reloads the snapshot from the newly checked
                // source.
                tableAdapter.notifyDataSetChanged();
            }
        });

        Button exportButton = fragmentView.findViewById(R.id.btnExport);
        exportButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                tappedExport();
            }

        });

        // To support notification of new items appearing in the queue, set up a timed
        // notification.
        final Handler h = new Handler();
        // Polls once a second and refreshes only when the queue size changes. queueSize starts at
        // -1, so the first run that finds a queue always refreshes; e.g. sizes 3, 3, 4 over three
        // ticks refresh on the first and third only. isAdded keeps it from refreshing after the
        // fragment is detached. A change that keeps the size the same, such as a status change, is
        // not picked up by this loop.
        h.postDelayed(new Runnable() {

            int queueSize = -1;
            @Override
            public void run() {
                if (requestQueue != null)
                    if (requestQueue.size() != queueSize && isAdded()) {
                        queueSize = requestQueue.size();
                        tableAdapter.notifyDataSetChanged();
                    }

                // Stops once this view is destroyed; a new view starts its own.
                if (getView() == fragmentView)
                    h.postDelayed(this, 1000);
            }
        }, 1000);


        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(getString(R.string.lbl_outbox));
    }

    /**
     * Adapter over a cached array of requests: getCount loads the array on first use, and
     * notifyDataSetChanged reloads it before telling the list.
     */
    BaseAdapter tableAdapter = new BaseAdapter() {

        private LRNetworkRequest[] itemArray = null;

        // Placeholder row for an empty snapshot; its text names the queue when the queue option is
        // checked and the log for any other choice.
        public View tableEmptyRow() {

            LayoutInflater layoutInflater = getActivity().getLayoutInflater();
            View view = layoutInflater.inflate(R.layout.ee_detail_row_note, null);
            TextView tv_lh = (TextView) view.findViewById(R.id.textView1);
            TextView tv_rh = (TextView) view.findViewById(R.id.textView2);

            String emptyMsg = EEOutboxFragment.this.getString((R.string.message_sync_queueempty));
            if (EEOutboxFragment.this.listOption.getCheckedRadioButtonId() != R.id.listOptionQueue)
                emptyMsg = EEOutboxFragment.this.getString((R.string.message_sync_log_empty));

            tv_lh.setText(null);
            tv_rh.setText(emptyMsg);

            return view;

        }

        @Override
        public int getCount() {
            // Loads the snapshot lazily the first time the list asks for a count.
            if (itemArray == null)
                reloadDataSet();

            // Avoid returning a count of zero items if the data set is empty.
            int count = itemArray.length;
            // e.g. an empty queue gives a count of 1, and getView(0) then returns the placeholder
            // row.
            if (count == 0)
                return 1;
            return count;
        }

        @Override
        public Object getItem(int position) {
            // Any position outside the snapshot, including position 0 of an empty one, gives null,
            // which onItemClick treats as the placeholder.
            LRNetworkRequest item = null;
            if (itemArray != null && position >= 0 && position < itemArray.length)
                item = itemArray[position];
            return item;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public void notifyDataSetChanged()
        {
            // The snapshot is replaced before the list is notified, so the list reads the new
            // count.
            reloadDataSet();
            super.notifyDataSetChanged();
        }

        // Picks the source from the checked radio button, or the queue while listOption does not
        // exist yet. The log option needs user set and the queue option needs requestQueue set. An
        // id that matches neither leaves the previous snapshot in place, which can still be null.
        public void reloadDataSet() {
            int displayItemId = R.id.listOptionQueue;
            if (EEOutboxFragment.this.listOption != null)
                displayItemId = listOption.getCheckedRadioButtonId();
            switch (displayItemId) {
                case R.id.listOptionLog:
                    itemArray = EEOutboxFragment.this.user.getRequestLog().toArray(new LRNetworkRequest[0]);
                    break;
                case R.id.listOptionQueue:
                    itemArray = EEOutboxFragment.this.requestQueue.getQueuedRequests().toArray(new LRNetworkRequest[0]);
                    break;
                default:
                    break;
            }

        }

        // Inflates a new row on every call and does not reuse convertView. Status 5 replaces the
        // description with the first error's localized message, or a generic error label when
        // there are no errors, and uses the error colour. Status 2 uses the default colour, and
        // every other status keeps the description with the ok colour.
        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {

            if (itemArray == null || itemArray.length == 0) {
                return tableEmptyRow();
            }

            LRNetworkRequest request = (LRNetworkRequest) getItem(i);
            String message = request.getDescription();
            int colorId = R.color.status_ok;

            switch (request.getStatus()) {
                case 2:
                    colorId = R.color.status_default;
                    break;

                case 5:
                    if (request.getErrors() != null && request.getErrors().length > 0)
                        message = request.getErrors()[0].getLocalizedMessage();
                    else
                        message = getActivity().getString(R.string.lbl_error);
                    colorId = R.color.status_error;
                    break;
            }

            LayoutInflater layoutInflater = getActivity().getLayoutInflater();
            View view = layoutInflater.inflate(R.layout.outbox_row, null);

            TextView tv_title = (TextView) view.findViewById(R.id.lblTitle);
            TextView tv_message = (TextView) view.findViewById(R.id.lblMessage);
            View swatchView = view.findViewById(R.id.colorSwatch);

            tv_title.setText(request.getTitle());
            tv_message.setText(message);
            swatchView.setBackgroundColor(getActivity().getResources().getColor(colorId));
            return view;
        }
    };

    /**
     * Sets the selected request's status to 1 and leaves its place in the queue unchanged.
     */
    private DialogInterface.OnClickListener tappedRetry = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            if (selectedRequest != null) {
                selectedRequest.setStatus(1);
            }
        }
    };

    /**
     * Removes the selected request from the queue, which the next poll or reload then reflects in
     * the list.
     */
    private DialogInterface.OnClickListener tappedDelete = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            if (selectedRequest != null) {
                requestQueue.removeRequest(selectedRequest);
            }
        }
    };

    /**
     * Shows the retry/delete dialog only for a real request whose status is 2 or 5 and which is
     * not archived. For the placeholder row selectedRequest is null, so canRetry is false and
     * neither dialog is shown. e.g. an unarchived request with status 5 opens the dialog, while
     * one with status 3 opens nothing.
     */
    AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            AlertDialog confirmRetry = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.lbl_retry)
                    .setMessage(R.string.message_retry)
                    .setPositiveButton(R.string.lbl_retry1, tappedRetry)
                    .setNegativeButton(R.string.lbl_delete, tappedDelete)
                    .create();

            selectedRequest = (LRNetworkRequest) adapterView.getItemAtPosition(i);
            // Check if this is a placeholder for "empty". If so, don't show dialog
            if (selectedRequest == null) {
                confirmRetry = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.title_error)
                        .setMessage(R.string.msg_err_message_sent)
                        .setPositiveButton(android.R.string.ok, null)
                        .create();
            }

            boolean canRetry = selectedRequest != null;

            if (canRetry) {
                switch (selectedRequest.getStatus()) {
                    case 2:
                    case 5:
                        break;

                    default:
                        canRetry = false;
                        break;
                }
            }

            if (canRetry) {
                // Archived state is read through EENetworkRequest, so in log mode a tapped entry
                // with status 2 or 5 must also be of that type.
                canRetry = !((EENetworkRequest) selectedRequest).isArchived();
            }

            if (canRetry)
                confirmRetry.show();
        }
    };
}
