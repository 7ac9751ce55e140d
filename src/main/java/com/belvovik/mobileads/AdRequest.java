/*
 * Collects query parameters for an ad request and turns them into a query string. Publisher-set
 * values sit in one map, and device and network values are computed on demand in getURLParameter.
 * prepareImpressionURL and prepareConversionURL each run an AsyncTask that merges the publisher
 * values with a fixed set of computed keys off the main thread. The task then formats the result
 * in onPostExecute and passes it to the RequestUrlListener. The listener must be set before a
 * prepare call, or the finished URL is only logged as an error. Impression URLs add time zone,
 * carrier and network codes only when the do-not-track value is 0.
 */
package com.belvovik.mobileads;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Instances are configured by chaining the setters, each of which returns this.
 */
public class AdRequest {

    /**
     * Each key constant names a query parameter, and any value stored in mURLParams under a key
     * takes precedence over the value getURLParameter would compute for it.
     */
    public static final String CONVERSION_ID = "id";
    public static final String ZONE_ID = "r";
    public static final String DEVICE_NAME = "dn";
    public static final String UD_ID = "udid";
    public static final String CARRIER_NAME = "cn";
    public static final String MOBILE_COUNTRY_CODE = "mcc";
    public static final String MOBILE_NETWORK_CODE = "mnc";
    public static final String ISO = "iso";
    public static final String TIME_ZONE = "tz";
    public static final String DEVICE_ORIENTATION = "o";
    public static final String SCALE_FACTOR = "sc";
    public static final String SDK = "sdk";
    public static final String PLATFORM = "mpl";
    public static final String PLATFORM_VERSION = "mplv";
    public static final String BN = "bn";
    public static final String CONNECTIVITY = "ct";
    /**
     * Keys computed for a conversion URL: just the hashed device id and the SDK version.
     */
    final String[] mConversionTrackingParams = {UD_ID, SDK};
    public static final String DEVICE_IDENTIFIER = "did";
    public static final String DO_NOT_TRACK = "dnt";
    public static final String PLATFORM_NATIVE = "native";
    public static final String PLATFORM_CORDOVA = "cordova";
    public static final String PLATFORM_UNITY = "unity";
    public static final String PLATFORM_XAMARIN = "xamarin";
    public static final String PLATFORM_ADOBE_AIR = "air";
    public static final String PLATFORM_COCOS2DX = "cocos2dx";
    private static final String ADV_PREFIX = "ifa:";
    private static final String SHA_PREFIX = "sha:";
    /**
     * Keys computed for every impression URL, whatever the do-not-track value is.
     */
    final String[] mGeneralPackOfParams = {UD_ID, SDK, DEVICE_IDENTIFIER, DEVICE_NAME, DEVICE_ORIENTATION, SCALE_FACTOR, BN, CONNECTIVITY};
    /**
     * Keys added to an impression URL only when GpsHelper.getDnt returns exactly 0.
     */
    final String[] mSensitivePackOfParams = {TIME_ZONE, MOBILE_NETWORK_CODE, MOBILE_COUNTRY_CODE, CARRIER_NAME, ISO};
    /**
     * Publisher-supplied values, read by the getters and by getURLParameter, and copied with
     * putAll into each task's own map before computed keys are added.
     */
    final Map<String, String> mURLParams = new HashMap<String, String>();
    private final Context mContext;
    private final TelephonyManager mTelephony;
    private final BelvovikBannerViewSizeProvider mBelvovikBannerViewSizeProvider;
    /**
     * Stays null until setUrlListener is called, and generateURLAndNotifyListener checks it before
     * every delivery.
     */
    private RequestUrlListener mUrlReadyListener;


    public AdRequest(Context context) {
        super();
        mContext = context;
        mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        mBelvovikBannerViewSizeProvider = new BelvovikBannerViewSizeProvider();
    }


    AdRequest setUrlListener(RequestUrlListener listener) {
        mUrlReadyListener = listener;
        return this;
    }

    /**
     * Returns true while no listener is set, so a caller can install one only once.
     */
    boolean shouldSetListener() {
        return mUrlReadyListener == null;
    }

    /**
     * Parameters are gathered in doInBackground, and the URL is delivered later from
     * onPostExecute, so this returns before the listener fires.
     */
    void prepareImpressionURL() {
        new GenerateImpressionUrl().execute();
    }

    void prepareConversionURL() {
        new GenerateConversionUrl().execute();
    }

    public AdRequest setZoneId(String value) {
        mURLParams.put(ZONE_ID, value);
        return this;
    }

    public String getZoneId() {
        return mURLParams.get(ZONE_ID);
    }

    /**
     * The platform key will specify the platform that this SDK will play nice
     * with.
     *
     * @param value platform name
     * @return AdRequest
     */
    public AdRequest setPlatform(String value) {
        mURLParams.put(PLATFORM, value);
        return this;
    }

    /**
     * @return name of the platform
     */
    public String getPlatform() {
        return mURLParams.get(PLATFORM);
    }

    /**
     * @param value platform version
     * @return AdRequest
     */
    public AdRequest setPlatformVersion(String value) {

        mURLParams.put(PLATFORM_VERSION, value);
        return this;
    }

    /**
     * @return platform version
     */
    public String getPlatformVersion() {
        return mURLParams.get(PLATFORM_VERSION);
    }

    /**
     * @param value conversion id
     * @return AdRequest
     */
    public AdRequest setConversionId(String value) {
        mURLParams.put(CONVERSION_ID, value);
        return this;
    }

    /**
     * @return conversion id
     */
    public String getConversionId() {
        return mURLParams.get(CONVERSION_ID);
    }

    /**
     * @return parameter for option do not track
     */
    public String getDoNotTrack() {
        // Returns only a value put into mURLParams under "dnt", for example through
        // setConversionParameters. The do-not-track value computed for an impression goes into the
        // task's copy, not into this map.
        return mURLParams.get(DO_NOT_TRACK);
    }

    /**
     * Check if platform param exists
     */
    private HashMap<String, String> checkPlatform(HashMap<String, String> params) {
        // With no platform key, the platform becomes "native" and the version "2.0.0". If the
        // publisher set a platform, its version is left as it is in the map, possibly absent.
        if (!params.containsKey(PLATFORM)) {
            params.put(PLATFORM, PLATFORM_NATIVE);
            params.put(PLATFORM_VERSION, "2.0.0");
        }

        return params;
    }

    /**
     * @param value conversion parameters
     * @return AdRequest
     */
    public AdRequest setConversionParameters(HashMap<String, String> value) {
        // A null or empty map changes nothing. Otherwise every entry is merged and overwrites an
        // existing key of the same name, including keys such as "r" or "udid".
        if (value == null || value.isEmpty()) {
            BelvovikLog.logD(null, "No additional parameters to add from : " + value);
        } else {
            BelvovikLog.logD(null, "Adding parameters : " + value);
            mURLParams.putAll(value);
        }
        return this;
    }

    /**
     * Builds the query string from the given parameters and hands it to the listener.
     */
    private void generateURLAndNotifyListener(Map<String, String> params) {
        // A null or empty map produces no URL and no listener call.
        if (null != params && params.size() > 0) {

            final StringBuilder toReturn = new StringBuilder();
            int count = 0;

            // HashMap order is not defined, so the parameter order in the query can differ between
            // calls. Only values are URL-encoded; keys are appended as given. A null value is sent
            // empty.
            for (String key : params.keySet()) {
                // The first pair gets "?" and the rest get "&". For example {r=5, sdk=2.0.0}
                // yields "?r=5&sdk=2.0.0" or "?sdk=2.0.0&r=5".
                if (0 == count) {
                    toReturn.append("?");
                } else {
                    toReturn.append("&");
                }
                toReturn.append(key);
                toReturn.append("=");
                String value = params.get(key);
                // The one-argument URLEncoder.encode uses the platform default encoding, so "a b"
                // becomes "a+b" and "+0100" becomes "%2B0100".
                toReturn.append(value == null ? "" : URLEncoder.encode(value));

                ++count;
            }

            // When called from a task this runs in onPostExecute, so the listener is invoked on
            // the main thread.
            if (mUrlReadyListener != null) {
                mUrlReadyListener.onUrlGeneratedListener(toReturn.toString());
            } else {
                BelvovikLog.logE(null, "No listener to notify that the URL is ready.");
            }

        }

    }

    /**
     * A publisher value for the key is returned as is. Otherwise the value is computed fresh on
     * every call, and a key with no case below yields null.
     */
    String getURLParameter(String key) {
        if (mURLParams.containsKey(key)) {
            return mURLParams.get(key);
        }
        String result = null;

        switch (key) {

            case ISO:
                result = mTelephony.getNetworkCountryIso();

                break;
            case CARRIER_NAME:
                result = mTelephony.getNetworkOperatorName();
                break;
            case MOBILE_COUNTRY_CODE:
                String operator = getNetworkOperator();
                // The operator string is the 3-digit country code followed by the network code, so
                // "310260" gives mcc "310" and mnc "260". An empty operator gives "na" for both.
                result = operator.equals("") ? "na" : operator.substring(0, 3);
                break;
            case MOBILE_NETWORK_CODE:
                operator = getNetworkOperator();
                result = operator.equals("") ? "na" : operator.substring(3);
                break;
            case DEVICE_IDENTIFIER:
                result = mBelvovikBannerViewSizeProvider.getDeviceIdentifier(mContext);
                break;
            case DEVICE_NAME:
                // Sends manufacturer, model and OS release joined by commas, in that order.
                result = Build.MANUFACTURER + "," + Build.MODEL + "," + Build.VERSION.RELEASE;
                break;
            case PLATFORM_VERSION:
                result = Build.VERSION.RELEASE;

                break;
            case DEVICE_ORIENTATION:
                result = mBelvovikBannerViewSizeProvider.getDeviceOrientation(mContext);
                break;
            case TIME_ZONE:
                // Pattern "Z" formats the current offset from UTC, for example "+0100" for one
                // hour ahead or "-0500" for five hours behind.
                final SimpleDateFormat sdf = new SimpleDateFormat("Z", Locale.US);
                sdf.setTimeZone(TimeZone.getDefault());
                result = sdf.format(new Date());
                break;
            case SCALE_FACTOR:
                result = String.valueOf(mBelvovikBannerViewSizeProvider.getDensity(mContext));
                break;
            case SDK:
                result = "2.0.0";
                break;
            case BN:
                result = mContext.getPackageName();
                break;
            case CONNECTIVITY:
                int type;
                try {
                    // Yields 3 without the network-state permission. With the permission, Wi-Fi
                    // yields 2 and any other network type yields 3. With no active network,
                    // getActiveNetworkInfo returns null, and the resulting NullPointerException is
                    // caught and also yields 3.
                    if (PackageManager.PERMISSION_GRANTED != mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE)) {
                        type = 3;
                    } else {
                        ConnectivityManager connectivityManager = (ConnectivityManager)
                                mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                        if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                            type = 2;
                        } else {
                            //unknown connection type
                            type = 3;
                        }
                    }
                } catch (NullPointerException ne) {
                    type = 3;
                }
                result = String.valueOf(type);
                break;
            case UD_ID:

                String advertisingId = GpsHelper.getAdvertisingId(mContext);
                advertisingId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                // The value sent is "sha:" plus the lowercase hex SHA-1 of ANDROID_ID, or just
                // "sha:" when ANDROID_ID is null.
                if (advertisingId == null) {
                    advertisingId = "";
                } else {
                    advertisingId = sha1(advertisingId);
                }

                result = SHA_PREFIX + advertisingId;
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Text is turned into bytes with the platform default charset, and each digest byte becomes
     * two lowercase hex digits, giving 40 characters in all. A null text or an unavailable
     * algorithm returns an empty string.
     */
    public static String sha1(String text) {
        String toReturnHash = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update(text.getBytes());
            byte[] sha1hash = digest.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte aSha1hash : sha1hash) {
                // OR-ing with 0x100 forces three hex digits, and substring(1) drops the leading
                // "1", so byte 0x0a becomes "10a" and then "0a", keeping the leading zero.
                String hex = Integer.toHexString(0xff & aSha1hash | 0x100).substring(1);
                hexString.append(hex);
            }
            toReturnHash = hexString.toString();
        } catch (NoSuchAlgorithmException nae) {
        } catch (NullPointerException npe) {
        }

        return toReturnHash;
    }

    /**
     * @return the network operator code, or an empty string if it cannot be read
     */
    private String getNetworkOperator() {
        String operator = "";
        try {
            operator = mTelephony.getNetworkOperator();

            // On a CDMA phone with a ready SIM the SIM operator replaces the network operator. A
            // NullPointerException during the lookup yields "", which callers turn into "na".
            if (mTelephony.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA
                    && mTelephony.getSimState() == TelephonyManager.SIM_STATE_READY) {
                operator = mTelephony.getSimOperator();
            }
        } catch (NullPointerException e) {
            operator = "";
        }
        return operator;
    }

    /**
     * Generates the tracking conversion url.
     */
    private class GenerateConversionUrl extends AsyncTask<Object, Void, Map<String, String>> {

        @Override
        protected Map<String, String> doInBackground(Object... arg0) {
            final HashMap<String, String> paramsToRet = new HashMap<String, String>();

            //Always include the params that the publisher has added
            paramsToRet.putAll(mURLParams);

            // getURLParameter returns the publisher's value when one exists, so this put never
            // replaces a publisher value with a computed one.
            for (String param : mConversionTrackingParams) {
                paramsToRet.put(param, getURLParameter(param));

            }

            //Check the platform parameter
            checkPlatform(paramsToRet);

            return paramsToRet;
        }

        @Override
        protected void onPostExecute(Map<String, String> result) {
            // Runs on the main thread after doInBackground returns, with the map built there.
            generateURLAndNotifyListener(result);
        }
    }

    /**
     * Generates the impression url.
     */
    private class GenerateImpressionUrl extends AsyncTask<Object, Void, Map<String, String>> {

        @Override
        protected Map<String, String> doInBackground(Object... arg0) {
            final HashMap<String, String> paramsToRet = new HashMap<String, String>();

            //Always include the params that the publisher has added
            paramsToRet.putAll(mURLParams);

            for (String param : mGeneralPackOfParams) {
                paramsToRet.put(param, getURLParameter(param));
            }
            // The do-not-track value is always sent, and any value other than 0 leaves out the
            // sensitive keys.
            int doNotTrack = GpsHelper.getDnt(mContext);
            paramsToRet.put(DO_NOT_TRACK, Integer.toString(doNotTrack));
            if (doNotTrack == 0) { //do not track option was set to off
                for (String param : mSensitivePackOfParams) {
                    paramsToRet.put(param, getURLParameter(param));
                }
            }

            //Check the platform parameter
            checkPlatform(paramsToRet);

            return paramsToRet;
        }

        @Override
        protected void onPostExecute(Map<String, String> result) {
            generateURLAndNotifyListener(result);
        }
    }

    /**
     * Callback that receives the finished query string, which starts with "?".
     */
    interface RequestUrlListener {
        void onUrlGeneratedListener(String url);
    }

}
