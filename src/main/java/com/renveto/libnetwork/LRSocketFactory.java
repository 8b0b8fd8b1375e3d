package com.renveto.libnetwork;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * This is a helper class to get one of these sockets.
 */
public class LRSocketFactory {

	/**
	 * Certificates should be stored as .bks files in the Android project's raw resource directory
	 * and you simply need to pass the <i>R</i> reference of the file.
	 * 
	 * @param context
	 * @param resourceId
	 * @param password
	 * @return
	 * @throws NoSuchAlgorithmException
	 * @throws KeyStoreException
	 * @throws KeyManagementException
	 * @throws UnrecoverableKeyException
	 * @throws CertificateException
	 * @throws IOException
	 */
	public static SSLSocketFactory getSocketFactory(Context context, int resourceId, String password)
			throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException,
			UnrecoverableKeyException, CertificateException, IOException {

		// BKS is the keystore format Android supports natively.
		KeyStore ks = KeyStore.getInstance("BKS");
		InputStream inputStream = context.getResources().openRawResource(resourceId);

		// The password must not be null, because it is converted with toCharArray().
		ks.load(inputStream, password.toCharArray());
		inputStream.close();

		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory
				.getDefaultAlgorithm());

		// Only certificates in this keystore are trusted. The platform's default authorities are
		// not added.
		tmf.init(ks);

		SSLContext sslContext = SSLContext.getInstance("TLS");

		// Note: create and setup keyManager if you use a client certificate;
		sslContext.init(null, tmf.getTrustManagers(), null);

		return sslContext.getSocketFactory();
	}
}
