/*
 * Adds app fields to the library's network request: the parsed JSON body, request parameters, an
 * integer request type, a referenced record id, and flags marking whether the user started the
 * request and whether it is an archived copy. The request controller fills jsonData after parsing
 * the response. It uses the two flags when it records user-started requests in the user's request
 * log.
 */
package au.com.rentavex.easyemployer.networking;

import com.renveto.libnetwork.LRNetworkRequest;

import java.util.Map;

import org.json.JSONObject;

public class EENetworkRequest extends LRNetworkRequest {
    private JSONObject jsonData;
    private Map<String, Object> requestParams;
    /**
     * Defaults to 0 and is not carried over by either copying constructor.
     */
    private int requestType = 0;
    private int refRecordId;

    public Map<String, Object> getRequestParams() {
        return requestParams;
    }

    public void setRequestParams(Map<String, Object> requestParams) {
        this.requestParams = requestParams;
    }

    public boolean isUserInitiated() {
        return userInitiated;
    }

    public void setUserInitiated(boolean userInitiated) {
        this.userInitiated = userInitiated;
    }

    private boolean userInitiated;

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    private boolean archived;

    public int getRequestType() {
        return requestType;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public int getRefRecordId() {
        return refRecordId;
    }

    public void setRefRecordId(int refRecordId) {
        this.refRecordId = refRecordId;
    }

    public EENetworkRequest() {

        super();

        // Explicit defaults: no referenced record, not user-initiated, not archived.
        refRecordId = 0;
        userInitiated = false;
        archived = false;
    }

    /**
     * Copies only the values read through LRNetworkRequest getters, including its listener. The
     * app fields start at their defaults even when the source is an EENetworkRequest, so a caller
     * that needs its flags, parameters or JSON must set them again, as the controller does for the
     * log copy.
     */
    public EENetworkRequest(LRNetworkRequest networkRequest) {

        super();

        this.setTitle(networkRequest.getTitle());
        this.setDescription(networkRequest.getDescription());
        this.setMethod(networkRequest.getMethod());
        this.setUrl(networkRequest.getUrl());
        this.setPostData(networkRequest.getPostData());
        this.setContentType(networkRequest.getContentType());
        this.setAcceptType(networkRequest.getAcceptType());
        this.setAuthorization(networkRequest.getAuthorization());
        this.setPriority(networkRequest.getPriority());
        this.setStatus(networkRequest.getStatus());
        this.setFailures(networkRequest.getFailures());
        this.setRequestComplete(networkRequest.isRequestComplete());
        this.setResponseType(networkRequest.getResponseType());
        this.setRequestResult(networkRequest.getRequestResult());
        this.setErrors(networkRequest.getErrors());
        this.setListener(networkRequest.getListener());

        userInitiated = false;
        archived = false;
        refRecordId = 0;
    }

    public JSONObject getJsonData() {
        return jsonData;
    }

    /**
     * Set by the controller when a non-image response body parses as a JSON object.
     */
    public void setJsonData(JSONObject jsonData) {
        this.jsonData = jsonData;
    }

}
