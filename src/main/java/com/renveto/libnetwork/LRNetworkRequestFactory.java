/*
 * Builds LRNetworkRequest objects in three ways: from raw body bytes, from a parameter map, or
 * from parameters plus files as multipart form data. The map form URL-encodes each key and value
 * as UTF-8. For GET it appends them to the URL query, and for other verbs it sends them as a
 * form-urlencoded body. The multipart form writes each parameter and file as a part between
 * boundaries built from a random string. The other two forms end by calling the byte-array form,
 * which sets the fixed title, description and JSON accept type.
 */
package com.renveto.libnetwork;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;

public class LRNetworkRequestFactory implements LRNetworkRequest.LRRequestFactory {

	@Override
	public LRNetworkRequest createRequest(String verb, URL url, byte[] postData, String contentType) {

		LRNetworkRequest request = new LRNetworkRequest();

		request.setTitle("Request");
		request.setDescription("Some data that the servers need to process");
		request.setRequestComplete(false);

		request.setMethod(verb);

		request.setUrl(url);

		request.setPostData(postData);
		request.setContentType(contentType);
		// Every request built here asks for JSON, whatever type its body has.
		request.setAcceptType("application/json");

		return request;
	}

	@Override
	public LRNetworkRequest createRequest(String verb, URL url, HashMap<String, Object> params) {

		Iterator<String> it;
		String key;
		Object value;
		byte[] postData = null;
		String contentType = null;

		// first suppresses the ampersand before the first pair, so {a=1, b=null} encodes as a=1&b,
		// in whatever order the HashMap iterates its keys.
		boolean first = true;

		// encode the parameters; they go into the URL for GET and into the body otherwise
		StringBuilder getParams = new StringBuilder();

		try {
			it = params.keySet().iterator();

			while (it.hasNext()) {

				key = it.next();
				if (!first) {
					getParams.append("&");
				}
				first = false;

				// send it to get params
				getParams.append(URLEncoder.encode(key, "UTF-8"));

				// keys without a value are sent on their own
				value = params.get(key);

				if (value != null) {
					getParams.append("=" + URLEncoder.encode(value.toString(), "UTF-8"));
				}
			}
		}
		catch (UnsupportedEncodingException e1) {

			// UTF-8 is always supported
		}

		if (verb.equals("GET")) {

			// An existing query is kept and the new pairs are appended to it: a URL ending in ?x=1
			// with pairs a=1 gets the query x=1&a=1.
			String query = url.getQuery();
			if ((query != null) && (query.length() > 0)) {
				query = query + "&" + getParams.toString();
			}
			else {
				query = getParams.toString();
			}

			// Everything from the first question mark onward is cut, so the merged query replaces
			// the old one instead of repeating it.
			String path = url.toExternalForm();
			if (path.indexOf("?") >= 0) {
				path = path.substring(0, path.indexOf("?"));
			}

			String urlStr = path + "?" + query;

			try {
				url = new URL(urlStr);
			}
			catch (MalformedURLException ex) {
				// The checked exception is rewrapped so callers need not declare it; only its
				// message is carried over.
				throw new RuntimeException(ex.getMessage());
			}
		}
		else {

			// Non-GET verbs carry the encoded pairs as the request body.
			contentType = "application/x-www-form-urlencoded";

			try {
				postData = getParams.toString().getBytes("UTF-8");
			}
			catch (UnsupportedEncodingException e) {
				// UTF-8 is always supported
			}
		}

		return createRequest(verb, url, postData, contentType);
	}

	String randomStringWithLength(int length) {
		char[] allowedCharacters = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
		int numberOfCharacters = allowedCharacters.length;

		StringBuilder sb = new StringBuilder();

		SecureRandom randomGenerator = new SecureRandom();
		byte[] randomBytes = new byte[length];

		randomGenerator.nextBytes(randomBytes);

		for (int i = 0; i < length; i++) {

			// Masking with 0xFF turns the signed byte into 0 to 255, so the index is never
			// negative: byte -56 becomes 200, and 200 % 62 = 14 selects 'e'.
			char randomChar = allowedCharacters[(randomBytes[i] & 0xFF) % numberOfCharacters];
			sb.append(randomChar);
		}

		return sb.toString();
	}

	public LRNetworkRequest createRequest(String verb, URL url, HashMap<String, Object> params,
			HashMap<String, URI> files) {

		// Each part starts with CRLF, two dashes and this boundary, and the trailer closes the
		// body with two dashes after the boundary.
		String boundaryId = randomStringWithLength(16);
		String contentType = String.format("multipart/form-data; boundary=%s", boundaryId);
		String crlf = "\r\n";

		String separator = String.format("\r\n--%s\r\n", boundaryId);

		// For GET the files map is not read; only params go into the query.
		if (verb.equals("GET")) {
			return createRequest(verb, url, params);
		}
		else {

			ByteArrayOutputStream postStream = new ByteArrayOutputStream();

			try {

				Iterator<String> it;

				it = params.keySet().iterator();
				while (it.hasNext()) {
					String key = it.next();
					Object value = params.get(key);

					// The value is inserted through %s, so its toString text is sent, and a null
					// value is written as the text null.
					String line = String.format("Content-Disposition: form-data; name=\"%s\"\r\n\r\n%s", key, value);

					postStream.write(separator.getBytes("UTF-8"));
					postStream.write(line.getBytes("UTF-8"));
				}

				it = files.keySet().iterator();
				while (it.hasNext()) {

					String key = it.next();
					URI uri = files.get(key);

					String uriPath = uri.getPath();
					String[] pathComponents = uriPath.split("/");
					// The filename sent is the last path segment, so /data/photo.jpg is sent as
					// photo.jpg.
					String fileName = pathComponents[pathComponents.length - 1];

					String line = String
							.format("Content-Disposition: form-data; name=\"%s\"; filename=\"%s\"\r\nContent-Type: application/octet-stream\r\nContent-Transfer-Encoding: binary\r\n\r\n",
									key, fileName);

					postStream.write(separator.getBytes("UTF-8"));
					postStream.write(line.getBytes("UTF-8"));

					// Extract file content
					File file = new File(uri);
					FileInputStream fileInputStream = new FileInputStream(file);
					int bytesAvailable = fileInputStream.available();
					byte[] buffer = new byte[bytesAvailable];
					fileInputStream.read(buffer);
					fileInputStream.close();

					postStream.write(buffer);
				}

				// Trailer
				String line = String.format("%s--%s--%s", crlf, boundaryId, crlf);
				postStream.write(line.getBytes("UTF-8"));

				byte[] postData = postStream.toByteArray();

				return createRequest(verb, url, postData, contentType);
			}
			catch (UnsupportedEncodingException e) {

				// Both failures become unchecked exceptions, so a file that cannot be read reaches
				// the caller and no request is returned.
				throw new RuntimeException(e);
			}
			catch (IOException e) {

				throw new RuntimeException(e);
			}
		}
	}
}
