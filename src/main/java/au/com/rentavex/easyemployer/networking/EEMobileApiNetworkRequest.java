/*
 * Extends the app's network request with a set of integer mobile API call codes and a list of
 * completion listeners. The default constructor installs one listener that, when the request
 * completes, calls each listener in the list in order, so several parties can observe one request.
 * The copying constructor instead takes the base fields, the user-initiated, archived, record id
 * and parameter values, and the single listener of an existing request. jsonData and requestType
 * keep their defaults.
 */
package au.com.rentavex.easyemployer.networking;

import com.renveto.libnetwork.LRNetworkRequest;

import java.util.ArrayList;

public class EEMobileApiNetworkRequest extends EENetworkRequest {
    /**
     * Null until set; hasMobileApiCall treats null as holding no codes.
     */
    int[] mobileApiCalls = null;

    public EEMobileApiNetworkRequest() {

        super();

        listeners = new ArrayList<>();
        setListener(new LRNetworkRequestListener() {
            @Override
            public void requestComplete(final LRNetworkRequest networkRequest) {
                // Reads the listeners field at completion time, so whatever list setListeners last
                // stored, with any items added to it, is what gets notified.
                for (LRNetworkRequestListener listener : listeners) {
                    listener.requestComplete(networkRequest);
                }
            }});
    }

    public EEMobileApiNetworkRequest(EENetworkRequest eeNetworkRequest) {

        super();

        this.setTitle(eeNetworkRequest.getTitle());
        this.setDescription(eeNetworkRequest.getDescription());
        this.setMethod(eeNetworkRequest.getMethod());
        this.setUrl(eeNetworkRequest.getUrl());
        this.setPostData(eeNetworkRequest.getPostData());
        this.setContentType(eeNetworkRequest.getContentType());
        this.setAcceptType(eeNetworkRequest.getAcceptType());
        this.setAuthorization(eeNetworkRequest.getAuthorization());
        this.setPriority(eeNetworkRequest.getPriority());
        this.setStatus(eeNetworkRequest.getStatus());
        this.setFailures(eeNetworkRequest.getFailures());
        this.setRequestComplete(eeNetworkRequest.isRequestComplete());
        this.setResponseType(eeNetworkRequest.getResponseType());
        this.setRequestResult(eeNetworkRequest.getRequestResult());
        this.setErrors(eeNetworkRequest.getErrors());
        // The source's single listener object is shared between the source and this request.
        this.setListener(eeNetworkRequest.getListener());
        this.setUserInitiated(eeNetworkRequest.isUserInitiated());
        this.setArchived(eeNetworkRequest.isArchived());
        this.setRefRecordId(eeNetworkRequest.getRefRecordId());
        this.setRequestParams(eeNetworkRequest.getRequestParams());
    }

    public int[] getMobileApiCalls() {
        return mobileApiCalls;
    }

    public void setMobileApiCalls(int[] mobileApiCalls) {
        this.mobileApiCalls = mobileApiCalls;
    }

    /**
     * Linear scan with no early exit. For codes {3, 7}, hasMobileApiCall(7) returns true and
     * hasMobileApiCall(5) returns false; any code gives false while the array is null.
     */
    public boolean hasMobileApiCall(int mobileApiCall) {
        boolean result = false;

        if (mobileApiCalls != null) {
            for(int element: mobileApiCalls) {
                if (element == mobileApiCall) {
                    result = true;
                }
            }
        }

        return result;
    }

    private ArrayList<LRNetworkRequestListener> listeners;

    public ArrayList<LRNetworkRequestListener> getListeners() {
        return listeners;
    }

    public void setListeners(ArrayList<LRNetworkRequestListener> listeners) {
        this.listeners = listeners;
    }

    private void addListener(LRNetworkRequestListener listener) {
        this.listeners.add(listener);
    }

}
