/*
 * Stand-in for the Adobe AIR runtime's FREContext, which only the AIR runtime provides. It holds
 * the members that the extension calls, plus what lets a test or the example play the runtime:
 * handing the context its activity and receiving its status events.
 */
package com.adobe.fre;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public abstract class FREContext {

    /** Receives the status events that the extension dispatches. */
    public interface StatusEventListener {
        void onStatusEvent(String code, String level);
    }

    private Activity mActivity;
    private StatusEventListener mStatusEventListener;

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    /**
     * Null until setActivity runs; in AIR the runtime supplies the application's activity.
     */
    public Activity getActivity() {
        return mActivity;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void setStatusEventListener(StatusEventListener listener) {
        mStatusEventListener = listener;
    }

    /** Delivered later on the main looper, as AIR delivers status events asynchronously. */
    public void dispatchStatusEventAsync(final String code, final String level) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mStatusEventListener != null) {
                    mStatusEventListener.onStatusEvent(code, level);
                }
            }
        });
    }
}
