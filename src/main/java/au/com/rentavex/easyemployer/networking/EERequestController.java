/*
 * Post-processes each request handed to processResults before the base controller sees it. A
 * missing error list is replaced, the body is decoded as UTF-8 JSON onto the request, and a server
 * error flag becomes an EERequestError with status 5. After the base controller runs, a request
 * marked user-initiated is copied as an archived entry, stamped with the send time and any error
 * messages, and inserted at the front of the user's request log; the original request's status is
 * then set to 4. The user field is read on every call, and when it is null no log entry is
 * written.
 */
package au.com.rentavex.easyemployer.networking;

import au.com.rentavex.easyemployer.api.EEUser;

import com.renveto.libnetwork.LRNetworkRequest;
import com.renveto.libnetwork.LRNetworkRequestController;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses each response other than an image as a JSON object, turns server error payloads into
 * EERequestError, and logs user-initiated requests into the user's request log.
 */
public class EERequestController extends LRNetworkRequestController
    {

    EEUser user;

    public EEUser getUser()
        {
        return user;
        }

    public void setUser(EEUser user)
        {
        this.user = user;
        }

    private EERequestController()
        {
        user = null;
        }

    public EERequestController(EEUser user)
        {
        this.user = user;
        }

    @Override
    protected void processResults(LRNetworkRequest networkRequest, byte[] responseData, ArrayList<Error> errors)
        {
        // Every request given to this controller must be an EENetworkRequest, or this cast throws.
        EENetworkRequest request = (EENetworkRequest)networkRequest;
        // A null list is replaced, so the errors below are recorded and reach super.processResults
        // and the log copy.
        if (errors == null)
            {
            errors = new ArrayList<Error>();
            }
        // An image (the org thumbnail) is left as raw bytes for its listener.
        if (responseData != null && !String.valueOf(request.getResponseType()).startsWith("image/"))
            {
            String responseStr = null;
            try
                {
                responseStr = new String(responseData, "utf-8");
                if (responseStr.equals("[]"))
                    {
                    // An empty array is rewritten as an error object, so it flows into the server
                    // error branch below with errorReference 0, since that key is absent.
                    responseStr = "{ 'error' : true, 'errorMessage' : 'Empty array \"[]\" returned' }";
                    }

                // Any body that is not a JSON object, such as a non-empty array, throws
                // JSONException here and is recorded as an error with reference -1.
                request.setJsonData(new JSONObject(responseStr));
                }
            catch (UnsupportedEncodingException e)
                {
                request.setStatus(5);
                errors.add(new EERequestError(e.getMessage(), -1));

                e.printStackTrace();
                }
            catch (JSONException e)
                {
                request.setStatus(5);
                errors.add(new EERequestError(e.getMessage(), -1));

                e.printStackTrace();
                }
            }

        // A missing or non-boolean error key counts as success. Only a true flag adds an error,
        // whether it came from the server or from the rewritten empty array.
        if (request.getJsonData() != null && request.getJsonData().optBoolean("error", false) == true)
            {
            String errorMessage = request.getJsonData().optString("errorMessage");
            int errorReference = request.getJsonData().optInt("errorReference");
            EERequestError error = new EERequestError(errorMessage, errorReference);

            errors.add(error);

            request.setStatus(5);
            }

        // Runs after the checks above so the base controller receives the added errors and status
        // 5.
        super.processResults(networkRequest, responseData, errors);

        // KEEP LOG COPY OF REQUEST
        if (request.isUserInitiated() && user != null)
            {
            EENetworkRequest copyRequest = new EENetworkRequest(request);
            String requestSent = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date());

            copyRequest.setUserInitiated(true);
            copyRequest.setArchived(true);
            copyRequest.setDescription(String.format(Locale.getDefault(), "%s\nSent: %s", copyRequest.getDescription(), requestSent));

            StringBuilder errorMessage = new StringBuilder();
            if (errors != null && errors.size() > 0)
                {
                for (Error error : errors)
                    {
                    // Each error adds its own line, so two errors produce two Error lines appended
                    // after the Sent stamp.
                    errorMessage.append(String.format("Error: %s\n", error.getMessage()));
                    }
                }

            String errorMessageStr = errorMessage.toString();
            if (errorMessageStr.length() > 0)
                {
                copyRequest.setDescription(String.format("%s\n%s", copyRequest.getDescription(), errorMessageStr));
                }

            // Index 0 keeps the newest entry first.
            user.getRequestLog().add(0, copyRequest);

            // Overrides any status 5 set above once the request is logged.
            request.setStatus(4);
            }
        }

    public class EERequestError extends Error
        {
        /**
         * -1 for local decoding failures; otherwise the server's errorReference, or 0 when the
         * server sends none.
         */
        public int errorReference;

        public EERequestError(String message, int errorReference)
            {
            super(message);

            this.errorReference = errorReference;
            }
        }
    }
