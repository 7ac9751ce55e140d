package com.belvovik.mobileads;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Counts down to a banner's next load. It counts only while auto refreshing is enabled, the view
 * is visible and the application has asked for a load; at zero it tells its listener once.
 */
public class AutoRefreshTimer {

    public interface TimerListener {
        void onTimerFinished();
    }

    /**
     * Bound to the main looper, so mFinish and the listener always run on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mFinish = new Runnable() {
        @Override
        public void run() {
            // Cleared before the listener runs, because a listener that calls start() again would
            // otherwise have its new count wiped.
            mRunning = false;
            mTimeLeft = 0;
            if (mListener != null) {
                mListener.onTimerFinished();
            }
        }
    };

    private TimerListener mListener;
    /**
     * Enabled at first, but visibility and the intention to load stay false until set, so nothing
     * counts before both are recorded.
     */
    private boolean mEnabled = true;
    private boolean mVisible;
    private boolean mIntentionToLoad;
    private boolean mStopped;
    private boolean mRunning;
    /** The publisher's rate in seconds as given, 0 until it sets one. */
    private int mRateFromPub;
    private int mRate = BelvovikBannerView.DEFAULT_REFRESH_RATE * 1000;
    private long mTimeLeft;
    private long mStartedAt;

    public void setListener(TimerListener listener) {
        mListener = listener;
    }

    public void setViewVisibilityState(boolean visible) {
        mVisible = visible;
    }

    public void recordIntentionToLoad(boolean intention) {
        mIntentionToLoad = intention;
    }

    public boolean getAutoRefreshEnabled() {
        return mEnabled;
    }

    public void setAutoRefreshEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    /**
     * @param secs the rate in seconds, or BelvovikBannerView.AUTO_REFRESH_RATE_FROM_SERVER; a
     *             positive rate below the minimum is raised to it
     */
    public void setAutoRefreshRate(int secs) {
        mRateFromPub = secs;
        // Zero or less is still stored in mRateFromPub, which hands the choice to the server in
        // start(), while mRate keeps its old value.
        if (secs > 0) {
            mRate = Math.max(secs, BelvovikBannerView.MINIMUM_REFRESH_RATE_TO_USE) * 1000;
        }
    }

    /**
     * @return the rate in milliseconds
     */
    public int getAutoRefreshRate() {
        return mRate;
    }

    public int getAutoRefreshRateSetFromPub() {
        return mRateFromPub;
    }

    /**
     * Starts counting down the server's rate, or the publisher's if it set a positive one.
     */
    public void start(int secs) {
        if (mRateFromPub <= 0) {
            // Publisher 0 and server 45 give 45000 ms. A server rate of 0 gives mTimeLeft 0, which
            // resume() refuses, so the timer stays idle.
            mRate = secs * 1000;
        }
        countDown(mRate);
    }

    public void forceStartFor(int secs) {
        // Ignores both rates; the long multiply keeps large values from overflowing int.
        countDown(secs * 1000L);
    }

    /**
     * Stops counting and keeps the time left for resume().
     */
    public void pause() {
        if (mRunning) {
            mHandler.removeCallbacks(mFinish);
            mRunning = false;
            // Keeps what is left: 45000 ms paused 10000 ms after starting leaves 35000 ms for
            // resume().
            mTimeLeft -= SystemClock.uptimeMillis() - mStartedAt;
        }
    }

    public void resume() {
        if (!mRunning && !mStopped && mEnabled && mVisible && mIntentionToLoad && mTimeLeft > 0) {
            mRunning = true;
            mStartedAt = SystemClock.uptimeMillis();
            mHandler.postDelayed(mFinish, mTimeLeft);
        }
    }

    public boolean hasTimeLeftToResume() {
        return mTimeLeft > 0;
    }

    public void reset() {
        mHandler.removeCallbacks(mFinish);
        mRunning = false;
        mTimeLeft = 0;
    }

    /**
     * Stops the timer for good.
     */
    public void stop() {
        reset();
        // Nothing here clears mStopped, so resume() never posts again after this.
        mStopped = true;
    }

    private void countDown(long millis) {
        // Drops a pending finish first so two never stay queued.
        reset();
        mTimeLeft = millis;
        resume();
    }
}
