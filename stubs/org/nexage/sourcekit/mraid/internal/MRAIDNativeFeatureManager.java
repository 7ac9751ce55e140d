/* Stand-in for the MRAID ad renderer's MRAIDNativeFeatureManager, whose library no registry serves. */
package org.nexage.sourcekit.mraid.internal;

import android.content.Context;

import java.util.ArrayList;

public class MRAIDNativeFeatureManager {

    /**
     * Keeps nothing here; the real manager checks requests against this list.
     */
    public MRAIDNativeFeatureManager(Context context, ArrayList<String> supportedNativeFeatures) {
    }
}
