package com.renveto.libnetwork;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * This class is designed to be used in conjunction with the LRNetworkRequest
 * model object and LRNetworkRequestQueue class to queue network
 * communications and automatically perform requests as they become available.
 * While this class can be used as a stand-alone object, its API is intended 
 * more for processing requests on a dedicated queue and so it is more suitable
 * to be used in conjunction with an LRNetworkRequestQueue.
 */
public class LRNetworkRequestController {

	private static final boolean DEBUG_VERSION = false;

	/**
	 * When set, every connection is cast to HttpsURLConnection, so requests sent through a
	 * controller holding a factory must use https URLs.
	 */
	private SSLSocketFactory socketFactory  = null;

	public SSLSocketFactory getSocketFactory() {
		return socketFactory;
	}

	public void setSocketFactory(SSLSocketFactory socketFactory) {
		this.socketFactory = socketFactory;
	}

	/**
	 * Executes a network request on the calling thread and then posts the
	 * results to the main thread, where the request object is updated and its
	 * listener is notified.
	 * 
	 * @param request
	 */
	public void sendRequest(final LRNetworkRequest request) {

		// mark the request as running
		request.setStatus(6);

		// to ensure we update the request object on the main thread instead of
		// the current thread
		final Handler handler = new Handler(Looper.getMainLooper());

		// collects the errors raised while performing the request
		final ArrayList<Error> errors = new ArrayList<Error>();

		// perform the request
		final byte[] result = performRequest(request, errors);

		// hand the results over to the main thread
		handler.post(new Runnable() {

			// processResults runs on the main thread some time after sendRequest returns, so until
			// then the request keeps status 6, which the queue neither sends nor removes.
			@Override
			public void run() {

				// we can now, on the main thread, update our request object and
				// notify its listener
				processResults(request, result, errors);
			}
		});
	}

	/**
	 * This method can be overridden for any special cases that might occur
	 * when performing this request.
	 * 
	 * @param request
	 * @param errors
	 * @return the response body, or the error body if the request failed
	 */
	protected byte[] performRequest(LRNetworkRequest request, ArrayList<Error> errors) {

		// configure the connection
		HttpURLConnection connection = null;

		// All request fields are read once here, so later changes to the request do not affect
		// this call.
		String method = request.getMethod();
		URL url = request.getUrl();
		byte[] postData = request.getPostData();
		String contentType = request.getContentType();
		String acceptType = request.getAcceptType();
		String authString = request.getAuthorization();

		// the response body, or the error body when the request failed
		InputStream inputStream = null;

		try {
			connection = (HttpURLConnection) url.openConnection();
			// Both timeouts are 10 * 60 * 1000 = 600000 ms, ten minutes each.
			connection.setConnectTimeout(10 * 60 * 1000);
			connection.setReadTimeout(10 * 60 * 1000);
		}
		catch (IOException e) {
			e.printStackTrace();
			errors.add(new Error(e));
		}

		try {

			connection.setRequestMethod(method);

			if (contentType != null) {
				connection.setRequestProperty("Content-Type", contentType);
			}

			connection.setRequestProperty("Accept", acceptType);

			// only set the Authorization header if we have a token
			if (authString != null) {
				connection.setRequestProperty("Authorization", authString);
			}

			// Send the post data if it exists
			if (postData != null) {
				// Output must be enabled before connect() and before getOutputStream() is called
				// below.
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Length", postData != null ? Long
						.toString(postData.length) : "0");
			}

			// ask the server to close the connection after the response
			connection.setRequestProperty("Connection", "close");

			// The factory has to be set before connect(), because the socket is created while
			// connecting.
			if (socketFactory != null) {
				HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
				httpsConnection.setSSLSocketFactory(socketFactory);
			}

			connection.connect();

			// The body is written after connect() and before any response code is read, since the
			// output stream cannot be opened once the response has been read.
			if (postData != null) {
				OutputStream out = new BufferedOutputStream(connection
						.getOutputStream());
				out.write(postData);
				out.close();
			}

			// If this first call fails, the exception is dropped; if the second call fails too,
			// its IOException reaches the catch blocks below and the error stream is read instead.
			try {
				connection.getResponseCode();
			}
			catch (IOException e) {
				// ignored, the response code is read again below
			}

			int responseCode = connection.getResponseCode();
			String responseMessage = connection.getResponseMessage();

			// save the response code for the listeners
			request.setHttpResponseStatus(responseCode);

			// Only exactly 200 counts as success, so other 2xx codes such as 201 or 204 are
			// recorded as errors and their body comes from getErrorStream().
			if (responseCode != HttpURLConnection.HTTP_OK) {
				
				// force the "errorStream" to catch the following response from
				// the HTTP response body
				throw new Exception("Server Response: " + responseCode + "  " + responseMessage);
			}

			String responseType = connection.getHeaderField("Content-Type");
			request.setResponseType(responseType);

			inputStream = connection.getInputStream();
		}
		catch (ProtocolException e) {
			errors.add(new Error(e));
			// getErrorStream() returns null when the server sent no error body, and result then
			// stays null.
			inputStream = connection.getErrorStream();
		}
		catch (IOException e) {
			errors.add(new Error(e));
			inputStream = connection.getErrorStream();
		}
		catch (Exception e) {
			errors.add(new Error(e));
			inputStream = connection.getErrorStream();
		}

		// to keep working as long as necessary
		ByteArrayOutputStream buffer = null;

		// to read the result
		BufferedInputStream bufferedInput = null;
		
		// Stays null when no stream was obtained or reading it failed.
		byte[] result = null;

		// do not try to parse the input stream if we do not have one
		if (inputStream != null) {

			try {
				buffer = new ByteArrayOutputStream();

				// to speed up our downloads
				byte[] downBuffer = new byte[512];
				int byteCount = -1;

				bufferedInput = new BufferedInputStream(inputStream);

				// Use the buffer to read and write
				while ((byteCount = bufferedInput.read(downBuffer)) >= 0) {

					// keep making our buffer bigger
					buffer.write(downBuffer, 0, byteCount);
				}

				result = buffer.toByteArray();

				bufferedInput.close();
				buffer.close();
			}
			catch (IOException e) {

				errors.add(new Error(e));
			}
		}

		// cleans up the socket connections
		connection.disconnect();

		// returns the body that was read
		return result;
	}

	/**
	 * This method can be overridden for special cases when handling the
	 * result of a request
	 * 
	 * @param request
	 * @param result
	 * @param errors
	 */
	protected void processResults(LRNetworkRequest request, byte[] result, ArrayList<Error> errors) {

		// store the raw result
		request.setRequestResult(result);

		// Any recorded error sets status 5, even when a body was read, and that body is still
		// stored as the result.
		if (errors.size() > 0) {
			request.setErrors(errors.toArray(new Error[errors.size()]));
			request.setStatus(5);
		}
		else {
			request.setErrors(null);

			// mark the request as complete
			request.setStatus(3);
		}

		request.setRequestComplete(true);

		if (request.getListener() != null) {

			// inform any listeners of the completed request
			request.getListener().requestComplete(request);
		}

		// in case the listener did not change the status itself, mark the
		// request so that the queue removes it
		if (request.getStatus() == 3) {
			// Status 4 tells the queue to remove the request. A listener that set any other status
			// keeps the request in the queue.
			request.setStatus(4);
		}
	}
}
