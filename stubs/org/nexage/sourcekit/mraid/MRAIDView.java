/*
 * Plain stand-in for the MRAID ad renderer's MRAIDView, whose library no registry serves. It is
 * not a renderer: a WebView loads the ad's html with its base url and the listener is told the
 * view has loaded; a link followed in the ad goes to mraidNativeFeatureOpenBrowser. As an
 * interstitial it shows a "Close" button that calls mraidViewClose.
 */
package org.nexage.sourcekit.mraid;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

public class MRAIDView extends FrameLayout {

    /**
     * supportedNativeFeatures is ignored here, unlike the real view, which reports only these
     * features to the ad as supported.
     */
    public MRAIDView(Context context, String baseUrl, String data, String[] supportedNativeFeatures,
            final MRAIDViewListener listener, final MRAIDNativeFeatureListener nativeFeatureListener,
            boolean isInterstitial) {
        super(context);

        WebView webView = new WebView(context);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                nativeFeatureListener.mraidNativeFeatureOpenBrowser(url);
                return true;
            }
        });
        webView.loadDataWithBaseURL(baseUrl, data, "text/html", "UTF-8", null);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        if (isInterstitial) {
            Button close = new Button(context);
            close.setText("Close");
            close.setTextColor(Color.WHITE);
            close.setBackgroundColor(Color.DKGRAY);
            close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.mraidViewClose(MRAIDView.this);
                }
            });
            addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        }

        post(new Runnable() {
            @Override
            public void run() {
                listener.mraidViewLoaded(MRAIDView.this);
            }
        });
    }
}
