/*
 * Runs one ad fetch and turns its outcome into a status code. load() runs off the UI thread and
 * stores the body and the X-Refresh-Rate header in fields that onPostExecute then reads, so the
 * listener sees them only after load() has returned.
 */
package com.belvovik.mobileads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Fetches one ad: the constructor starts a GET of the base url plus the query in the background
 * and the listener gets the answer on the UI thread.
 */
public class BelvovikAdRequest {

    /**
     * Codes that load() returns; the listener's failed method gets any of them except OK.
     */
    static final int OK = 0;
    static final int ERROR_NO_NETWORK = 1;
    static final int ERROR_NO_AD = 2;
    static final int ERROR_REQUEST_FAILED = 3;
    static final int ERROR_NETWORK_FAILURE = 4;

    private final Context mContext;
    private final String mUrl;
    private final BelvovikRequestStatusListener mListener;
    private String mHtml;
    private String mRefreshRate;

    public BelvovikAdRequest(Context context, String baseUrl, String query, BelvovikRequestStatusListener listener) {
        mContext = context;
        mUrl = baseUrl + query;
        mListener = listener;
        // The fetch starts only after every field is set, since the background task reads them.
        new Request().execute();
    }

    private int load() {
        NetworkInfo network = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            return ERROR_NO_NETWORK;
        }
        HttpURLConnection connection = null;
        try {
            BelvovikLog.logD(null, "Requesting: " + mUrl);
            connection = (HttpURLConnection) new URL(mUrl).openConnection();
            int status = connection.getResponseCode();
            // 204 means no ad, and any other status except 200 is a failed request; headers and
            // body are read only for 200.
            if (status == HttpURLConnection.HTTP_NO_CONTENT) {
                return ERROR_NO_AD;
            }
            if (status != HttpURLConnection.HTTP_OK) {
                return ERROR_REQUEST_FAILED;
            }
            mRefreshRate = connection.getHeaderField("X-Refresh-Rate");
            // The \\A delimiter makes the scanner return the whole stream as one token; an empty
            // body yields no token, so mHtml becomes "" and the result is ERROR_NO_AD.
            Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
            mHtml = scanner.hasNext() ? scanner.next() : "";
            return mHtml.isEmpty() ? ERROR_NO_AD : OK;
        } catch (IOException e) {
            BelvovikLog.logE(null, "Ad request failed: " + e);
            return ERROR_NETWORK_FAILURE;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private class Request extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            return load();
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Only OK reaches the ready method, with the fields that load() filled.
            if (result == OK) {
                mListener.onRequestReadyListener(mUrl, mHtml, mRefreshRate);
            } else {
                mListener.onRequestFailedListener(result);
            }
        }
    }
}
