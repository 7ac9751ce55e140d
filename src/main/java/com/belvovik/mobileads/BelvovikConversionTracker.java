/*
 * Reports a conversion: reportConversion builds or takes an AdRequest, checks its conversion ID
 * and asks it to prepare the conversion URL. The request answers through mUrlListener, which
 * appends the built string to CONVERSION_TRACK_URL and runs a ReportConversion task that makes the
 * HTTP call off the main thread. The outcome is only logged and never returned to the caller.
 */
package com.belvovik.mobileads;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class BelvovikConversionTracker {

    static String CONVERSION_TRACK_URL = "https://belvovik.com/ad/register.php";
    Context mContext;
    AdRequest mLastRequest;

    public BelvovikConversionTracker(Context context) {
        mContext = context;
    }

    public void reportConversion(String conversionId, HashMap<String, String> conversionParams) {
        // The newest request replaces any earlier one in mLastRequest.
        mLastRequest = new AdRequest(mContext).setConversionId(conversionId)
                .setConversionParameters(conversionParams);

        reportConversion(mLastRequest);
    }

    public void reportConversion(AdRequest inAdRequest) {

        // Validate AdRequest and Conversion ID
        if (inAdRequest == null) {
            BelvovikLog.logE(null, "Trying to make a conversion with null AdRequest.");
            return;
        }
        // Null and empty IDs throw, while a null request is only logged and dropped.
        if (inAdRequest.getConversionId() == null) {
            throw new IllegalArgumentException("Invalid Conversion ID : null.");
        }
        if (inAdRequest.getConversionId().isEmpty()){
            throw new IllegalArgumentException("Invalid Conversion ID : empty.");
        }

        // Without mUrlListener the generated URL never reaches ReportConversion, so this tracker
        // makes no network call.
        if (inAdRequest.shouldSetListener()) {
            inAdRequest.setUrlListener(mUrlListener);
        }

        inAdRequest.prepareConversionURL();

    }

    AdRequest.RequestUrlListener mUrlListener = new AdRequest.RequestUrlListener() {

        @Override
        public void onUrlGeneratedListener(String builtRequestUrl) {
            BelvovikLog.logD(null, "URL generated, will make request");
            // A new task is created for each URL because an AsyncTask instance can execute only
            // once.
            new ReportConversion().execute(CONVERSION_TRACK_URL + builtRequestUrl);
        }
    };

    private static void disableConnectionReuseIfNecessary() {
        // Disable HTTP keep-alive before Froyo
        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
            // The system property is process-wide, so it affects every HttpURLConnection in the
            // app.
            System.setProperty("http.keepAlive", "false");
        }
    }

    class ReportConversion extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... urls) {
            HttpURLConnection urlConnection = null;
            try {
                disableConnectionReuseIfNecessary();
                BelvovikLog.logD(null, "Result: " + urls[0]);

                URL url = new URL(urls[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                // getResponseMessage opens the connection and sends the request, and the status
                // check below reads that same response.
                BelvovikLog.logD(null, "Install tracker: "+urlConnection.getResponseMessage());

                // Any status other than 200, other 2xx codes included, is logged as a failure.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BelvovikLog.logD(null, "Conversion tracked");
                } else {
                    BelvovikLog.logE(null, "Conversion tracking failed: bad response");
                }

            } catch (IOException e) {
                BelvovikLog.logE(null, "Install tracker: Conversion tracking failed, error: " + e.toString());
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            return null;
        }

    }
}
