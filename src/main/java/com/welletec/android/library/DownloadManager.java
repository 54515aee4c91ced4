/*
 * Starts and tracks Download objects by integer handles from an IdRangePool, and takes a lock on
 * the pool around allocate and get. The thread that constructs the manager counts as the main
 * thread. Downloads started from it post their results to the activity, and all others add them to
 * mResultQueue. The constructor also registers a DownloadListener on the activity, and the two
 * native methods take a handle with parallel length and data arrays.
 */
package com.welletec.android.library;

import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DownloadManager {
    //Fields
    protected IdRangePool mDownloads;
    /**
     * Download.postResult fills this queue for downloads started off the main thread; a concurrent
     * queue accepts adds from the download threads.
     */
    protected ConcurrentLinkedQueue mResultQueue;
    /**
     * Download.start compares this with the current thread.
     */
    protected final Thread mMainThread;

    public DownloadManager() {
        mDownloads = new IdRangePool();
        mResultQueue = new ConcurrentLinkedQueue();
        Gateway.getActivity().listeners.add(new DownloadListener(this));
        mMainThread = Thread.currentThread();
    }

    //Native calls
    native static void downloadCompleted(int handle, int[] length, byte[][] data);
    native static void downloadFailed(int handle);

    public void cancelDownload(int handle) {
        Download download;

        // The lookup holds the pool lock, but interrupt runs after the lock is released.
        synchronized (mDownloads) {
            download = (Download) this.mDownloads.get(handle);
        }

        // Nothing happens when the handle maps to no download.
        if (download != null) {
            download.interrupt();
        }
    }

    public void release() {
        // Interrupts every tracked download, and each one still running posts its result through
        // interrupt.
        Iterator iterator = this.mDownloads.getObjects().iterator();

        while (iterator.hasNext()) {
            Download download = (Download) iterator.next();
            download.interrupt();
        }
    }

    public int startDownload(String urlString, String cookie, String httpMethod, String contentType, String contentBody) {
        // Logs the URL, method and content type but not the cookie or body.
        Log.i("WELLETEC", "startDownload: " + urlString + " " + httpMethod + " " + contentType);
        Download download = new Download(this);
        boolean valid = false;

        try {
            download.url = new URL(urlString);
            valid = true;
        } catch (MalformedURLException e) {
            valid = false;
            e.printStackTrace();
            // A malformed URL returns handle 0 and starts nothing.
            return 0;
        }

        if (valid) {
            download.cookie = cookie;
            download.method = httpMethod;
            download.contentType = contentType;
            download.contentBody = contentBody;

            synchronized (this.mDownloads) {
                // The handle is set before start, since the download thread may finish and post at
                // any point after start.
                download.handle = this.mDownloads.allocate(download);
            }

            download.start();
            return download.handle;
        } else {
            return 0;
        }
    }
}
