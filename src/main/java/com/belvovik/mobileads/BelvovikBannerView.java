/*
 * Shows banner ads in an MRAIDView and reloads them on an AutoRefreshTimer. When a request is
 * ready, onRequestReadyActions opens the ad and starts the timer with the server's rate or a
 * default. A failed request forces the timer to run for the default rate, and when the timer
 * finishes it calls loadAd again. setVisibility and setAutoRefreshEnabled pause, resume or start a
 * new load, but only after the app has asked to load. Browser close and leave-app events arrive as
 * local broadcasts whose action names end with mCurrentHashCode; resume registers for them, and
 * destroy or any received event unregisters.
 */
package com.belvovik.mobileads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;

import org.nexage.sourcekit.mraid.MRAIDNativeFeatureListener;
import org.nexage.sourcekit.mraid.MRAIDView;
import org.nexage.sourcekit.mraid.MRAIDViewListener;
import org.nexage.sourcekit.mraid.internal.MRAIDNativeFeatureManager;
import org.nexage.sourcekit.mraid.nativefeature.MRAIDNativeFeatureProvider;

/**
 * A class responsible for loading and presenting banner ads.
 */
public class BelvovikBannerView extends BelvovikView {

    /**
     * Passing this to setAutoRefreshRate defers to the server rate, which onRequestReadyActions
     * checks through getAutoRefreshRateSetFromPub.
     */
    public static final int AUTO_REFRESH_RATE_FROM_SERVER = -1;
    public static final int DEFAULT_REFRESH_RATE = 60; // seconds
    public static final int MINIMUM_REFRESH_RATE = 30; // seconds

    /**
     * These are static and shared by all banners, and every init resets them to the constants.
     */
    static int MINIMUM_REFRESH_RATE_TO_USE = MINIMUM_REFRESH_RATE;
    static int DEFAULT_REFRESH_RATE_TO_USE = DEFAULT_REFRESH_RATE;
    AutoRefreshTimer mAutoRefreshTimer;
    AutoRefreshTimer.TimerListener mTimeOutListener;
    /**
     * Replaced by a new MRAIDView on every openAd that is not skipped.
     */
    MRAIDView mraidView;
    BelvovikBannerViewSizeProvider mBelvovikBannerViewSizeProvider = new BelvovikBannerViewSizeProvider();
    /**
     * Only the load event is forwarded to the ad listener. Expand and close do nothing, and every
     * resize request gets false.
     */
    private MRAIDViewListener mraidViewListener = new MRAIDViewListener() {

        @Override
        public void mraidViewLoaded(MRAIDView mraidView) {
            if (mAdListener != null) {
                mAdListener.onAdLoaded();
            }
        }

        @Override
        public void mraidViewExpand(MRAIDView mraidView) {
        }

        @Override
        public boolean mraidViewResize(MRAIDView mraidView, int width, int height, int offsetX, int offsetY) {
            return false;
        }

        @Override
        public void mraidViewClose(MRAIDView mraidView) {
        }

    };
    /**
     * Only the open-browser feature does any work here; every other callback is empty.
     */
    MRAIDNativeFeatureListener mraidNativeFeatureListener = new MRAIDNativeFeatureListener() {

        @Override
        public void mraidNativeFeatureCallTel(String url) {

        }

        @Override
        public void mraidNativeFeatureCreateCalendarEvent(String eventJSON) {

        }

        @Override
        public void mraidNativeFeaturePlayVideo(String url) {

        }

        @Override
        public void mraidNativeFeatureOpenBrowser(String url) {

            if (mAdListener != null) {
                mAdListener.onAdOpened();
            }

            // The browser gets mCurrentHashCode so that its close and leave-app broadcasts carry
            // it, which lets mMessageReceiver match them.
            MRAIDNativeFeatureManager manager = new MRAIDNativeFeatureManager(mContext, mSupportedNativeFeaturesList);
            MRAIDNativeFeatureProvider provider = new MRAIDNativeFeatureProvider(mContext, manager);
            provider.openBrowser(url, mCurrentHashCode);

        }

        @Override
        public void mraidNativeFeatureStorePicture(String url) {

        }

        @Override
        public void mraidNativeFeatureSendSms(String url) {

        }

    };
    /**
     * Matches only the two browser actions built with the current hash code, and forwards close or
     * leave-app to the ad listener when one is set.
     */
    BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            BelvovikLog.logD(null, "--- ON RECEIVE ---");
            String action = intent.getAction();
            BelvovikLog.logD(null, "The received intent has hashcode: " + action);
            if (action.equals("org.nexage.sourcekit.mraid.MRAIDBrowser.closed" + mCurrentHashCode)) {
                if (mAdListener != null) {
                    BelvovikLog.logD(null, "The received intent called for CLOSE");
                    mAdListener.onAdClosed();
                }
            } else if (action.equals("org.nexage.sourcekit.mraid.MRAIDBrowser.leftapp" + mCurrentHashCode)) {
                if (mAdListener != null) {
                    BelvovikLog.logD(null, "The received intent called for LEFT APP");
                    mAdListener.onAdLeftApplication();
                }
            }

            // Unregisters after any intent, matched or not, so no further events arrive until
            // resume registers the receiver again.
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);

        }

    };

    public BelvovikBannerView(Context context) {
        super(context);
        init();
    }

    public BelvovikBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads the zone id from the XML attribute. The TypedArray must be recycled, hence the
        // finally block.
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BelvovikView, 0, 0);
        try {
            mZoneId = a.getString(R.styleable.BelvovikView_zone_id);
        } finally {
            a.recycle();
        }
        init();
    }

    public BelvovikBannerView(String zoneId, Context context) {
        super(zoneId, context);

        mZoneId = zoneId;

        init();
    }

    /**
     * Each constructor calls this after setting the zone id. The timer starts out knowing whether
     * the view is currently visible.
     */
    private void init() {

        MINIMUM_REFRESH_RATE_TO_USE = MINIMUM_REFRESH_RATE;
        DEFAULT_REFRESH_RATE_TO_USE = DEFAULT_REFRESH_RATE;
        mAutoRefreshTimer = new AutoRefreshTimer();
        mTimeOutListener = new AutoRefreshTimer.TimerListener() {

            @Override
            public void onTimerFinished() {

                BelvovikLog.logD(null, "Timer finished. " + "Will reload...");
                // A timer expiry starts a full new load, which resets the timer in onLoadActions
                // and restarts it in onRequestReadyActions.
                loadAd();

            }

        };
        mAutoRefreshTimer.setListener(mTimeOutListener);
        mAutoRefreshTimer.setViewVisibilityState(this.getVisibility() == VISIBLE);
    }

    /**
     * Pauses the banner auto refreshing until the {@link BelvovikBannerView#resume()} method is
     * called.
     **/
    @Override
    public void pause() {
        BelvovikLog.logD(null, "The banner is pausing...");
        mAutoRefreshTimer.pause();
        // Clearing isLoading here, in resume and in destroy means the next openAd builds a new
        // view instead of being skipped.
        isLoading = false;
    }

    /**
     * Resumes the banner auto refreshing after {@link BelvovikBannerView#pause()} method is
     * called, if auto refreshing was enabled.
     **/
    @Override
    public void resume() {
        BelvovikLog.logD(null, "The banner is resuming...");
        mAutoRefreshTimer.resume();
        isLoading = false;
        IntentFilter filter = new IntentFilter();
        filter.addAction("org.nexage.sourcekit.mraid.MRAIDBrowser.closed" + mCurrentHashCode);
        filter.addAction("org.nexage.sourcekit.mraid.MRAIDBrowser.leftapp" + mCurrentHashCode);
        // Unregistering first avoids a second registration when resume is called again, and
        // rebuilds the filter with the current mCurrentHashCode.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mMessageReceiver, filter);
    }

    /**
     * Permanently shuts down the banner auto refreshing's timer.
     */
    @Override
    public void destroy() {

        BelvovikLog.logD(null, "The banner is being destroyed...");
        mAutoRefreshTimer.stop();
        isLoading = false;
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Changes the auto refresh policy.
     *
     * @param enabled true if auto refreshing shall be activated, false for the opposite.
     */
    public void setAutoRefreshEnabled(boolean enabled) {

        // Compared before the setter changes the timer, so a call that repeats the current value
        // counts as no change.
        boolean isStateReallyChanged = mAutoRefreshTimer.getAutoRefreshEnabled() != enabled;

        mAutoRefreshTimer.setAutoRefreshEnabled(enabled);

        BelvovikLog.logD(null, "Set auto refresh enabled: " + enabled);

        if (!mLoadHasBeenStarted) {

            BelvovikLog.logD(null, "Will not go to pause/resume or start actions because " + "there is no intention to load the " + "banner from the application "
                    + "yet.");

        } else if (this.getVisibility() != VISIBLE) {

            BelvovikLog.logD(null, "Will not go to pause/resume actions because the banner " + "is not visible.");

        } else {

            boolean hasTimeLeft = mAutoRefreshTimer.hasTimeLeftToResume();

            BelvovikLog.logD(null, "Will take 'on enable/disable' actions...");
            BelvovikLog.logD(null, "- for PAUSE: " + (!enabled && hasTimeLeft && isStateReallyChanged) + " : (disabled) " + !enabled + " - (has time left) " + hasTimeLeft + " - (changed state) "
                    + isStateReallyChanged);
            BelvovikLog.logD(null, "- for RESUME: " + (enabled && isStateReallyChanged) + " : (enabled) " + enabled + " - (changed state) " + isStateReallyChanged);

            // Enabling with time left resumes the countdown. Enabling with none left loads a new
            // ad. Disabling pauses, and an unchanged state does nothing.
            if (enabled && isStateReallyChanged && hasTimeLeft) {

                BelvovikLog.logD(null, "...will resume.");
                mAutoRefreshTimer.resume();

            } else if (enabled && isStateReallyChanged) {

                BelvovikLog.logD(null, "...will start.");
                loadAd();

            } else if (isStateReallyChanged) {

                BelvovikLog.logD(null, "...will pause.");
                mAutoRefreshTimer.pause();

            } else {
                BelvovikLog.logD(null, "...no actions.");
            }
        }
    }

    /**
     * Helper method to determine if auto refresh is currently enabled.
     *
     * @return true if auto refreshing is enabled, false otherwise.
     */
    public boolean isAutoRefreshEnabled() {
        return mAutoRefreshTimer.getAutoRefreshEnabled();
    }

    /**
     * Changes the auto refresh rate.
     *
     * @param secs auto refresh rate in seconds.
     */
    public void setAutoRefreshRate(int secs) {

        mAutoRefreshTimer.setAutoRefreshRate(secs);
    }

    /**
     * Returns the auto refresh rate in seconds.
     *
     * @return the timer's auto refresh rate divided by 1000.
     */
    public int getAutoRefreshRate() {
        // Integer division truncates, so a stored 45500 is reported as 45.
        return mAutoRefreshTimer.getAutoRefreshRate() / 1000;
    }

    @Override
    void onLoadActions() {
        super.onLoadActions();
        // Clears the running countdown before each new request.
        mAutoRefreshTimer.reset();
    }

    /**
     * Start the autorefresh timer with the refresh rate sent from the server
     * or with default value if the received one is not suitable.
     */
    @Override
    void onRequestReadyActions() {
        // "45" starts the timer at 45 seconds. "10" is enabled but below 30, so 60 is used. "0" or
        // unparseable text gives 60 with auto refresh treated as disabled by the server.
        boolean autoEnabled = false;
        int autorefreshRate = 0;
        try {
            autorefreshRate = Integer.parseInt(mRefreshRateData);
            autoEnabled = (autorefreshRate > 0);
        } catch (NumberFormatException ne) {
            BelvovikLog.logE(null, "Cannot parse refresh rate from server : " + mRefreshRateData + ". Reason : " + ne.getLocalizedMessage());
        }
        if (autorefreshRate < MINIMUM_REFRESH_RATE) {
            autorefreshRate = DEFAULT_REFRESH_RATE_TO_USE;
        }

        // The ad is shown before deciding on the timer, so it appears even when auto refresh will
        // not start.
        openAd();

        // The timer is skipped only when the publisher chose the server rate and the server value
        // was not positive. In every other case it starts, even if the server reported a disabled
        // refresh.
        if (mAutoRefreshTimer.getAutoRefreshRateSetFromPub() == AUTO_REFRESH_RATE_FROM_SERVER && !autoEnabled) {
            BelvovikLog.logE(null, "Auto refreshing will not start. AUTO REFRESH RATE FROM SERVER has been " + "selected and the server has returned that the " + "auto refreshing is disabled.");
        } else {
            mAutoRefreshTimer.start(autorefreshRate);
        }
    }

    @Override
    void onRequestFailedActions() {
        // A failed request still schedules a retry after DEFAULT_REFRESH_RATE_TO_USE seconds, 60
        // unless the static was changed.
        mAutoRefreshTimer.forceStartFor(DEFAULT_REFRESH_RATE_TO_USE);
    }

    /**
     * Changes the visibility flag in the parent class. Also starts or
     * resumes the auto refresh timer.
     *
     * @param visibility this parameter can be set to:
     *                   {@link #VISIBLE}, {@link #INVISIBLE}, {@link #GONE}
     */
    @Override
    public void setVisibility(int visibility) {
        // Captured before super.setVisibility, which would make the comparison always equal.
        boolean isVisibilityReallyChanged = getVisibility() != visibility;
        super.setVisibility(visibility);

        String visibilityStr = "UNKNOWN";
        switch (visibility) {
            case VISIBLE:
                visibilityStr = "VISIBLE";
                break;

            case INVISIBLE:
                visibilityStr = "INVISIBLE";
                break;

            case GONE:
                visibilityStr = "GONE";
                break;
            default:
                break;
        }
        BelvovikLog.logD(null, "Setting visibility to: " + visibilityStr);
        // The timer learns the new visibility even before any load has been requested.
        mAutoRefreshTimer.setViewVisibilityState(visibility == VISIBLE);

        if (!mLoadHasBeenStarted) {

            BelvovikLog.logD(null, "Will not go to pause/resume or start actions because " + "there is no intention to load the " + "banner from the application "
                    + "yet.");

        } else if (!mAutoRefreshTimer.getAutoRefreshEnabled()) {

            BelvovikLog.logD(null, "Will not go to pause/resume actions because the auto " + "refresh option is disabled.");

        } else {

            boolean hasTimeLeft = mAutoRefreshTimer.hasTimeLeftToResume();
            BelvovikLog.logD(null, "Will take 'on visibility changed' actions...");
            BelvovikLog.logD(null, "- for PAUSE: " + (visibility != VISIBLE && hasTimeLeft && isVisibilityReallyChanged) + " : (not visible) " + (visibility != VISIBLE) + " - (has time left) "
                    + hasTimeLeft + " - (changed visibility) " + isVisibilityReallyChanged);
            BelvovikLog.logD(null, "- for RESUME: " + (visibility == VISIBLE && isVisibilityReallyChanged) + " : (visible) " + (visibility == VISIBLE) + " - (changed visibility) "
                    + isVisibilityReallyChanged);

            // Becoming visible with time left resumes the countdown. Becoming visible with none
            // left loads a new ad. Becoming invisible or gone pauses, and an unchanged visibility
            // does nothing.
            if (visibility == VISIBLE && isVisibilityReallyChanged && hasTimeLeft) {

                BelvovikLog.logD(null, "...will resume.");
                mAutoRefreshTimer.resume();

            } else if (visibility == VISIBLE && isVisibilityReallyChanged) {

                BelvovikLog.logD(null, "...will start.");
                loadAd();

            } else if (isVisibilityReallyChanged) {

                BelvovikLog.logD(null, "...will pause.");
                mAutoRefreshTimer.pause();

            } else {
                BelvovikLog.logD(null, "...no actions.");
            }
        }
    }

    /**
     * Call this method to load the banner using some special parameters with the specified {@code AdRequest}
     *
     * @param request the request holding the parameters to load the ad with
     */
    @Override
    public void loadAd(AdRequest request) {
        super.loadAd(request);
        // Passes the flag after super.loadAd has run, so the timer sees the state that load left
        // behind.
        mAutoRefreshTimer.recordIntentionToLoad(mLoadHasBeenStarted);
    }

    @Override
    void openAd() {
        // Does nothing while isLoading is set. Otherwise removeAllViews drops the previous ad
        // before the new MRAIDView is added at the size the provider returns.
        if (!isLoading) {
            this.removeAllViews();

            final String[] supportedNativeFeatures = {
                    "inlineVideo"
            };

            mraidView = new MRAIDView(mContext, mUrlData, mHtmlData, supportedNativeFeatures, mraidViewListener, mraidNativeFeatureListener, false);

            FrameLayout.LayoutParams lp = mBelvovikBannerViewSizeProvider.getBannerSize(mContext);

            this.addView(mraidView, lp);
        }
    }

    /**
     * Static list filled once by the initializer below, and handed to the native feature manager
     * when a browser is opened.
     */
    private static final ArrayList<String> mSupportedNativeFeaturesList = new ArrayList<String>();

    static {
        mSupportedNativeFeaturesList.add("inlineVideo");
    }
}
