/*
 * Stand-in for the MRAID ad renderer's MRAIDNativeFeatureProvider, whose library no registry
 * serves. openBrowser hands the url to the system and tells the ad's owner that the user left.
 */
package org.nexage.sourcekit.mraid.nativefeature;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import org.nexage.sourcekit.mraid.internal.MRAIDNativeFeatureManager;

public class MRAIDNativeFeatureProvider {

    private final Context mContext;

    public MRAIDNativeFeatureProvider(Context context, MRAIDNativeFeatureManager manager) {
        mContext = context;
    }

    public void openBrowser(String url, int instanceId) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
        LocalBroadcastManager.getInstance(mContext)
                .sendBroadcast(new Intent("org.nexage.sourcekit.mraid.MRAIDBrowser.leftapp" + instanceId));
    }
}
