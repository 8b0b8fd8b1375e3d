package com.renveto.libnetwork;

import java.net.URL;
import java.util.HashMap;

/**
 * The model object of one network request: what to send, and after the LRNetworkRequestController
 * has performed it, the response and any errors. The LRNetworkRequestQueue reads its priority
 * (lower numbers go first) and status:
 * 1 ready to send, 2 held, 3 completed (while listeners run), 4 finished (the queue drops it),
 * 5 failed, 6 in flight.
 */
public class LRNetworkRequest {

	/**
	 * Notified on the main thread once the request has been performed.
	 */
	public interface LRNetworkRequestListener {
		void requestComplete(LRNetworkRequest request);
	}

	/**
	 * Builds requests for a verb and URL, from a ready body or from parameters.
	 */
	public interface LRRequestFactory {
		LRNetworkRequest createRequest(String verb, URL url, byte[] postData, String contentType);

		LRNetworkRequest createRequest(String verb, URL url, HashMap<String, Object> params);
	}

	private String title;
	private String description;
	private String method;
	private URL url;
	private byte[] postData;
	private String contentType;
	private String acceptType;
	private String authorization;
	private int priority;
	// volatile: the queue's thread reads it while the main thread updates it
	private volatile int status = 1;
	private int failures;
	private boolean requestComplete;
	private int httpResponseStatus;
	private String responseType;
	private byte[] requestResult;
	private Error[] errors;
	private LRNetworkRequestListener listener;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public URL getUrl() {
		return url;
	}

	public void setUrl(URL url) {
		this.url = url;
	}

	public byte[] getPostData() {
		return postData;
	}

	public void setPostData(byte[] postData) {
		this.postData = postData;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getAcceptType() {
		return acceptType;
	}

	public void setAcceptType(String acceptType) {
		this.acceptType = acceptType;
	}

	public String getAuthorization() {
		return authorization;
	}

	public void setAuthorization(String authorization) {
		this.authorization = authorization;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getFailures() {
		return failures;
	}

	public void setFailures(int failures) {
		this.failures = failures;
	}

	public void incrementFailures() {
		failures++;
	}

	public boolean isRequestComplete() {
		return requestComplete;
	}

	public void setRequestComplete(boolean requestComplete) {
		this.requestComplete = requestComplete;
	}

	public void setHttpResponseStatus(int httpResponseStatus) {
		this.httpResponseStatus = httpResponseStatus;
	}

	public String getResponseType() {
		return responseType;
	}

	public void setResponseType(String responseType) {
		this.responseType = responseType;
	}

	public byte[] getRequestResult() {
		return requestResult;
	}

	public void setRequestResult(byte[] requestResult) {
		this.requestResult = requestResult;
	}

	public Error[] getErrors() {
		return errors;
	}

	public void setErrors(Error[] errors) {
		this.errors = errors;
	}

	public LRNetworkRequestListener getListener() {
		return listener;
	}

	public void setListener(LRNetworkRequestListener listener) {
		this.listener = listener;
	}
}
