/*
 * Runs one HTTP request on its own thread and collects the response body as a list of fixed-size
 * byte slices. DownloadManager sets the url, cookie, method, content type and body, assigns the
 * handle, then calls start. start records whether the caller is the manager's main thread and
 * spawns a thread running a DownloadRunnable. When onThreadExit or interrupt runs, a
 * DownloadResult is built and either posted to the activity or queued in the manager's
 * mResultQueue, depending on that flag.
 */
package com.welletec.android.library;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class Download {
    /**
     * Size of every slice buffer; a read may fill fewer bytes, and the real count goes in
     * mSliceSizes.
     */
    static final int sliceLength = 1024;

    //Fields
	int handle;
	URL url;
	final DownloadManager manager;
	Thread thread;
	/**
	 * Parallel to mSlices: entry i is the number of valid bytes in slice i.
	 */
	ArrayList<Integer> mSliceSizes;
	ArrayList<byte[]> mSlices;
	boolean complete;
	boolean fromMainThread;
	String method;
	String cookie;
	String contentType;
	String contentBody;

	public Download(DownloadManager downloadManager) {
        manager = downloadManager;
        thread = null;
        mSliceSizes = new ArrayList<Integer>();
        mSlices = new ArrayList<byte[]>();
        complete = false;
        fromMainThread = false;
        method = null;
        cookie = null;
        contentType = null;
        contentBody = null;
    }

	final synchronized void onThreadExit() {
        // Whichever of this method and interrupt runs first clears thread, so the other posts
        // nothing and each start posts one result.
        if (this.thread != null) {
            this.thread = null;
            this.postResult();
        }
    }
	
    final void performDownload() throws IOException {
        HttpURLConnection connection = null;
        BufferedInputStream input = null;
        String agent = System.getProperty("http.agent");
        connection = (HttpURLConnection) this.url.openConnection();
        connection.setRequestProperty("User-Agent", Gateway.getActivity().appName + "/" + agent);
        if (this.cookie != null) {
            connection.setRequestProperty("Cookie", this.cookie);
        }

        if (this.contentType != null) {
            connection.setRequestProperty("Content-Type", this.contentType);
        }

        byte[] body;
        OutputStream output;
        if (this.contentBody != null) {
            // Output mode and the fixed length must be set before getOutputStream opens the
            // connection. The length is the body's UTF-8 byte count.
            connection.setDoOutput(true);
            body = this.contentBody.getBytes("UTF8");
            connection.setFixedLengthStreamingMode(body.length);
        }

        if (this.method != null) {
            connection.setRequestMethod(this.method);
        }

        if (this.contentBody != null) {
            output = connection.getOutputStream();
            body = this.contentBody.getBytes("UTF8");
            output.write(body);
            output.close();
        }

        // Connection and HTTP failures surface here as an IOException, which performDownload
        // passes to its caller.
        input = new BufferedInputStream(connection.getInputStream(), 8192);

        try {
            while (true) {
                // A fresh buffer is made for each read because every buffer is kept in mSlices. A
                // 2500-byte body read in full chunks gives slices holding 1024, 1024 and 452
                // bytes, but any read can return fewer bytes.
                byte[] slice = new byte[sliceLength];
                int read = input.read(slice);
                if (read < 0) {
                    return;
                }

                this.mSliceSizes.add(read);
                this.mSlices.add(slice);
            }
        } finally {
            // The stream is closed both at the normal end and on an exception.
            input.close();
        }
    }

    private void postResult() {
        DownloadResult result = new DownloadResult(this);
        if (this.fromMainThread) {
            // start sets fromMainThread, so a download started from the manager's main thread
            // posts its result to the activity.
            Gateway.postToActivity(result);
        } else {
            this.manager.mResultQueue.add(result);
        }
    }

    public synchronized boolean inProgress() {
        return this.thread != null;
    }

    public synchronized void interrupt() {
        if (this.thread != null) {
            this.thread.interrupt();
            // thread is cleared before posting, so a later onThreadExit does not post a second
            // result.
            this.thread = null;
            this.postResult();
        }
    }

    public synchronized void start() {
        this.fromMainThread = this.manager.mMainThread == Thread.currentThread();
        this.thread = new Thread(new DownloadRunnable(this));
        this.thread.start();
    }
}
