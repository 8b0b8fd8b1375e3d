package com.renveto.libnetwork;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;

/**
 * This class is designed to be used in conjunction with the LRNetworkRequest
 * model object and the LRNetworkRequestQueue class to queue network
 * communications and automatically perform requests as they become available.
 * While the LRNetworkRequestController can be used as a stand-alone object, its
 * API is intended more for processing requests on a dedicated queue and so it is
 * more suitable to be used in conjunction with the LRNetworkRequestQueue.
 */
public class LRNetworkRequestQueue implements Runnable {

	/**
	 * Shared between the run loop thread and callers. add, remove, nextRequest, size and
	 * countRequests all synchronize on this queue.
	 */
	private ArrayList<LRNetworkRequest> queuedRequests = new ArrayList<LRNetworkRequest>();
	private LRNetworkRequestController requestController;
	private volatile boolean stopSignalled = false;
	/**
	 * Starts false, so the run loop sleeps and checks connectivity once before sending anything.
	 */
	private boolean isOnline = false;
	/**
	 * Must be set before run() starts, because updateConnectivity uses it to get the
	 * ConnectivityManager.
	 */
	private Context context;
	private boolean testServerConnectivity = false;
	/**
	 * Probed only when testServerConnectivity is true, by default on port 80.
	 */
	private String connectivityTarget = "google.com";
	private int connectionPort = 80;

	public LRNetworkRequestQueue(LRNetworkRequestController controller) {

		if (controller != null) {

			// any special controllers would be set here
			requestController = controller;
		}
		else {

			// basic controller objects can be used with a queue as well
			requestController = new LRNetworkRequestController();
		}
	}

	public boolean isOnline() {
		return isOnline;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getConnectivityTarget() {
		return connectivityTarget;
	}

	public void setConnectivityTarget(String connectivityTarget, int connectionPort) {
		this.connectivityTarget = connectivityTarget;
		this.connectionPort = connectionPort;
	}

	public boolean getTestServerConnectivity() {
		return testServerConnectivity;
	}

	public void setTestServerConnectivity(boolean testServerConnectivity) {
		this.testServerConnectivity = testServerConnectivity;
	}

	public ArrayList<LRNetworkRequest> getQueuedRequests() {
		return queuedRequests;
	}

	/**
	 * The given list itself becomes the queue, not a copy.
	 */
	public synchronized void setRequestQueue(ArrayList<LRNetworkRequest> requests) {
		queuedRequests = requests;
	}

	public LRNetworkRequestController getRequestController() {
		return requestController;
	}

	public synchronized void addRequest(LRNetworkRequest request) {
		getQueuedRequests().add(request);
	}

	public synchronized void removeRequest(LRNetworkRequest request) {
		getQueuedRequests().remove(request);
	}

	/**
	 * @return the request with the lowest priority value whose status is not 2,
	 *         or null if there is none
	 */
	protected synchronized LRNetworkRequest nextRequest() {
		LRNetworkRequest curRequest = null;
		// A lower number means a higher priority. The first eligible request always replaces the
		// starting value, and ties keep the earliest one in list order.
		int highestPriority = 4;

		// easy case
		if (queuedRequests.size() > 0) {

			// iterate over a copy of the queue to avoid exceptions because of users of this class
			ArrayList<LRNetworkRequest> copyQueue = new ArrayList<LRNetworkRequest>(queuedRequests);
	
			// try to find a request that has the highest priority
			for (LRNetworkRequest req : copyQueue) {
	
				// exclude all that are priorities lower already inspected
				// and those with status 2
				if (((curRequest == null) || (req.getPriority() < highestPriority))
						&& (req.getStatus() != 2)) {
	
					highestPriority = req.getPriority();
					curRequest = req;
				}
			}
		}

		return curRequest;
	}

	/**
	 * Sends the next queued request to the requestController, removing finished
	 * requests on the way. This is a blocking call since the controller performs
	 * the request on the calling thread.
	 */
	public void iterate() {

		LRNetworkRequest nextRequest = nextRequest();

		// keep finding the next request
		while (nextRequest != null) {

			LRNetworkRequest request = nextRequest;

			// to keep from iterating forever
			nextRequest = null;

			switch (request.getStatus()) {

			// we never got around to sending the request
			case 1:
				// sendRequest blocks for the whole network call, then returns so the run loop can
				// choose again.
				requestController.sendRequest(request);
				return;

			// the request is finished, nothing to do
			case 4:
				removeRequest(request);

				// and find the next
				nextRequest = nextRequest();
				// A finished request is removed and the search goes on within the same call.
				break;

			// any other status is left alone
			default:
				break;
			}
		}
	}

	/**
	 * Performs a run loop on our current thread to send queued requests at our leisure. The
	 * stopRunning() method is provided to allow this loop to end.
	 */
	@Override
	public void run() {

		// our main work happens here
		while (!stopSignalled) {

			// to find the next request
			LRNetworkRequest req = nextRequest();
			// Only the single best request is looked at. If its status is anything other than 1 or
			// 4, requests of lower priority wait too.
			int status = 0;

			// to avoid trying to get reference to a null object
			if (req != null) {
				status = req.getStatus();
			}

			// to check if we are networking
			if (isOnline &&
			// a request waiting to be sent
					((status == 1)
					// or a finished request waiting to be removed
					|| status == 4)) {

				iterate();
			}
			else {

				// sleep is nice for the battery
				try {
					final int TIME_TO_WAIT_BEFORE_RETRY = 500; // milliseconds
					// 500 ms between idle checks.
					Thread.sleep(TIME_TO_WAIT_BEFORE_RETRY);
				}
				catch (InterruptedException e) {
					e.printStackTrace();
				}

				// Connectivity is refreshed only after an idle sleep, not between sends that
				// follow one another.
				updateConnectivity();
			}
		}
	}

	private void updateConnectivity() {

		boolean connectivity = false;
		boolean connectedToURL = false;
		boolean result = false;

		ConnectivityManager conMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conMgr.getActiveNetworkInfo();

		if (netInfo != null) {

			connectivity = netInfo.isConnected();
		}

		// to help reduce the battery, only do this if we have a connection to test
		if (testServerConnectivity && connectivity) {

			Socket socket;
			SocketAddress socketAddress;

			try {
				// The host name is resolved here, outside the 2000 ms connect timeout.
				socketAddress = new InetSocketAddress(connectivityTarget, connectionPort);

				socket = new Socket();

				// Timeout required - it's in milliseconds
				int timeout = 2000;

				// this will block no more than timeout ms.
				socket.connect(socketAddress, timeout);
				socket.close();

				// no exception, looks good
				connectedToURL = true;
			}
			catch (IOException e) {

				connectedToURL = false;
			}
		}
		else {

			// nothing to test for
			connectedToURL = true;
		}

		// finally...
		result = connectivity && connectedToURL;

		// to update the status for those listening so that appropriate action can be taken
		isOnline = result;
	}

	public void stopRunning() {
		// The loop ends only after its current pass, which can mean a 500 ms sleep or a request in
		// progress.
		stopSignalled = true;
	}

	/*
	 * Starts the run loop of this Runnable on its own thread.
	 */
	public void beginThread() {

		// get ourselves running on a different thread!
		new Thread(this).start();
	}

	public synchronized int size() {
		return queuedRequests.size();
	}

	public synchronized int countRequests(int priority) {

		int count = 0;

		for (LRNetworkRequest req : queuedRequests) {

			// Counts requests at or above the given priority, skipping status 2. For example,
			// priority 1 counts requests of priority 0 and 1.
			if (req.getPriority() <= priority
					&& req.getStatus() != 2) {
				count++;
			}
		}

		return count;
	}
}
