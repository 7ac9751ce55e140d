package com.belvovik.mobileads;

/**
 * Answer of a {@link BelvovikAdRequest}, on the UI thread.
 */
public interface BelvovikRequestStatusListener {

    /**
     * @param url         the requested url
     * @param html        the ad's html
     * @param refreshRate the X-Refresh-Rate header the server sent, or null
     */
    void onRequestReadyListener(String url, String html, String refreshRate);

    /**
     * @param errorCode 1 no connected network, 2 no ad, 3 request failed, 4 network failure
     */
    void onRequestFailedListener(int errorCode);
}
