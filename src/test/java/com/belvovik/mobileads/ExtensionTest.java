/*
 * Each test drives the extension through AirRuntime calls by name and checks the status events,
 * views and server requests that follow. setUp builds an AdServer answering with refresh rate 45
 * and with zones 1234 and 5678, the ones that get ads here, then calls init. Tests that need other
 * server behaviour replace it through serve(), which repoints both static SDK URLs; tearDown stops
 * the server and writes the saved URLs back.
 */
package com.belvovik.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import adserver.AdServer;

import com.belvovik.air.AirRuntime;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The extension's jobs as the AIR runtime calls them, against the ad server stand-in that the
 * SDK's two URLs are pointed at, then the rules those jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ExtensionTest {

    /**
     * The URLs as they were before any test ran; tearDown restores them, because serve() and
     * failedRequestsTellWhy change these static fields.
     */
    private final String baseUrl = BelvovikView.BELVOVIK_BASEURL;
    private final String conversionUrl = BelvovikConversionTracker.CONVERSION_TRACK_URL;
    private AdServer server;
    private AirRuntime air;

    @Before
    public void setUp() throws Exception {
        server = serve("45");
        air = new AirRuntime();
        air.call("init");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        BelvovikView.BELVOVIK_BASEURL = baseUrl;
        BelvovikConversionTracker.CONVERSION_TRACK_URL = conversionUrl;
    }

    private AdServer serve(String refreshRate) throws Exception {
        AdServer adServer = new AdServer(0, refreshRate, "1234", "5678");
        // The base URL is built from the new server's port and the conversion URL from that base,
        // so every later request goes to this server.
        BelvovikView.BELVOVIK_BASEURL = "http://127.0.0.1:" + adServer.getPort();
        BelvovikConversionTracker.CONVERSION_TRACK_URL = BelvovikView.BELVOVIK_BASEURL + "/ad/register.php";
        return adServer;
    }

    private BelvovikBannerView loadBanner(String zoneId, String expectedEvent) throws Exception {
        // Clearing first keeps the wait from matching an event left over from an earlier load.
        air.events.clear();
        // Position 5 places the banner at the bottom right, as
        // loadBannerPlacesTheAdOrReportsThatThereIsNone checks.
        air.call("loadBanner", zoneId, 5);
        assertTrue(air.events.toString(), air.waitForEvent(expectedEvent));
        ViewGroup content = air.activity.findViewById(android.R.id.content);
        return (BelvovikBannerView) content.getChildAt(content.getChildCount() - 1);
    }

    /**
     * Moves Robolectric's clock on. A reload that this starts leaves its banner loading, or has
     * already reached the server, since the request runs in the background meanwhile.
     */
    private static void later(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void initReportsOk() throws Exception {
        // init runs in setUp; INIT_OK comes with an empty level, hence the trailing space.
        assertTrue(air.waitForEvent("INIT_OK "));
    }

    @Test
    public void loadBannerPlacesTheAdOrReportsThatThereIsNone() throws Exception {
        BelvovikBannerView banner = loadBanner("1234", "BANNER_LOAD_OK ");
        assertEquals(Gravity.BOTTOM | Gravity.RIGHT, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertTrue(server.received.get(0).contains("r=1234"));

        // A zone the server has no ad for fails the load and takes the earlier banner out of the
        // view tree.
        loadBanner("99", "BANNER_LOAD_FAIL There is no ad");
        assertNull(banner.getParent());
    }

    @Test
    public void hideAndShowBanner() throws Exception {
        BelvovikBannerView banner = loadBanner("1234", "BANNER_LOAD_OK ");
        air.call("hideBanner");
        assertEquals(View.GONE, banner.getVisibility());
        air.call("showBanner");
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void interstitialLoadsShowsAndCloses() throws Exception {
        air.call("loadInterstitial", "5678");
        assertTrue(air.waitForEvent("INTERSTITIAL_LOAD_OK "));
        assertEquals(true, air.call("isInterstitialReady").getAsBool());

        air.call("resume");
        air.call("showInterstitial");
        assertTrue(air.waitForEvent("INTERSTITIAL_OPEN "));
        // Robolectric only records the started intent, so the activity is built from it by hand
        // below.
        Intent intent = shadowOf(air.activity).getNextStartedActivity();
        assertEquals(BelvovikInterstitialActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra(BelvovikInterstitial.INTERSTTITIAL_HTML).contains("Ad for zone 5678"));

        BelvovikInterstitialActivity activity = Robolectric.buildActivity(BelvovikInterstitialActivity.class, intent).setup().get();
        ViewGroup mraidView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Clicking the MRAID view's second child must close the ad, which broadcasts
        // INTERSTITIAL_CLOSED and finishes the activity.
        mraidView.getChildAt(1).performClick();
        assertTrue(air.waitForEvent("INTERSTITIAL_CLOSED "));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void conversionSendsItsParamsUntilPrepared() throws Exception {
        air.call("addConversionParam", "price", "9.99");
        air.call("reportConversion", "42");
        // The conversion request runs in the background, so the test waits until the server has
        // recorded it.
        assertTrue(air.waitFor(() -> server.received.size() == 1));
        String query = server.received.get(0);
        // Only udid's percent-encoded sha: prefix is checked.
        for (String param : new String[] {"id=42", "udid=sha%3A", "sdk=2.0.0", "mpl=adobe_air", "mplv=2.0.0", "price=9.99"}) {
            assertTrue(query, query.contains(param));
        }

        // After prepareForConversion the earlier price param is gone, and an int given for coupon
        // still yields a coupon= entry.
        air.call("prepareForConversion");
        air.call("addConversionParam", "coupon", 5);
        air.call("reportConversion", "43");
        assertTrue(air.waitFor(() -> server.received.size() == 2));
        assertFalse(server.received.get(1).contains("price"));
        assertTrue(server.received.get(1).contains("coupon="));

        // A tracker built directly on the activity reports with no extra params; each report is
        // awaited so the fourth request can be matched to id 45.
        BelvovikConversionTracker tracker = new BelvovikConversionTracker(air.activity);
        tracker.reportConversion("44", null);
        assertTrue(air.waitFor(() -> server.received.size() == 3));
        tracker.reportConversion("45", null);
        assertTrue(air.waitFor(() -> server.received.size() == 4));
        assertTrue(server.received.get(3).contains("id=45"));
    }

    @Test
    public void autoRefreshSettingsAndReload() throws Exception {
        BelvovikBannerView banner = loadBanner("1234", "BANNER_LOAD_OK ");
        assertEquals(45, air.call("getAutoRefreshRate").getAsInt());

        air.call("setAutoRefreshEnabled", false);
        assertEquals(false, air.call("isAutoRefreshEnabled").getAsBool());
        // With refresh off, 50 seconds, which is past the 45-second rate, bring no reload and no
        // second request.
        later(50);
        assertFalse(banner.isLoading);
        assertEquals(1, server.received.size());

        // Turning refresh back on starts no load at once; 45 seconds later a second request
        // reaches the server.
        air.call("setAutoRefreshEnabled", true);
        assertFalse(banner.isLoading);
        later(45);
        assertTrue(air.waitFor(() -> server.received.size() == 2));

        // 40 is read back unchanged, so it is not raised to a minimum.
        air.call("setAutoRefreshRate", 40);
        assertEquals(40, air.call("getAutoRefreshRate").getAsInt());
    }

    @Test
    public void followedLinkOpensTheBrowserAndLeavesTheApp() throws Exception {
        BelvovikBannerView banner = loadBanner("1234", "BANNER_LOAD_OK ");
        air.call("resume");
        WebView webView = (WebView) ((ViewGroup) banner.getChildAt(0)).getChildAt(0);
        // Calling the client's shouldOverrideUrlLoading plays a link the user follows in the ad;
        // it should open a browser with an ACTION_VIEW intent.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://127.0.0.1/landing");
        assertTrue(air.waitForEvent("BANNER_OPEN "));
        assertTrue(air.waitForEvent("BANNER_LEFT_APP "));
        assertEquals(Intent.ACTION_VIEW, shadowOf(air.activity).getNextStartedActivity().getAction());
    }

    @Test
    public void bannerTakesItsZoneFromTheLayout() {
        BelvovikBannerView banner = new BelvovikBannerView(air.activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.zone_id, "5678").build());
        assertEquals("5678", banner.getZoneId());
    }

    @Test
    public void failedRequestsTellWhy() throws Exception {
        ConnectivityManager connectivity = air.activity.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        loadBanner("1234", "BANNER_LOAD_FAIL No internet connection");
        assertEquals(0, server.received.size());
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // Pointing the base URL at the conversion path gets a status that is neither 200 nor 204,
        // which is reported as a failed request.
        BelvovikView.BELVOVIK_BASEURL = BelvovikConversionTracker.CONVERSION_TRACK_URL;
        loadBanner("1234", "BANNER_LOAD_FAIL Request failed");

        // With the server stopped, the connection fails with an I/O error, reported as a network
        // failure.
        server.stop();
        loadBanner("1234", "BANNER_LOAD_FAIL Network failure");
    }

    @Test
    public void nonNumericZoneIsRefused() throws Exception {
        try {
            air.call("loadBanner", "abc", 0);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Invalid Zone ID : not a number.", e.getMessage());
        }
    }

    @Test
    public void argumentOfTheWrongTypeIsReadAsNull() throws Exception {
        try {
            // An int zone id fails getAsString, so the function goes on with null and the zone
            // check throws.
            air.call("loadInterstitial", 5678);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Invalid Zone ID : null.", e.getMessage());
        }
    }

    @Test
    public void refreshRateFromTheServer() throws Exception {
        // A rate below the minimum, or one that can't be read, gives the default of 60 seconds.
        for (String rate : new String[] {"15", "abc"}) {
            server.stop();
            server = serve(rate);
            BelvovikBannerView banner = loadBanner("1234", "BANNER_LOAD_OK ");
            // At 59 seconds no reload has started and the 60th second starts one, whether the
            // server sent 15 or a rate that can't be read.
            later(59);
            assertFalse(banner.isLoading);
            assertEquals(1, server.received.size());
            later(1);
            // Both conditions are needed: the second request reached the server and its answer was
            // handled.
            assertTrue(rate, air.waitFor(() -> server.received.size() == 2 && !banner.isLoading));
        }

        // Left to a server that sends no rate, the banner does not refresh.
        server.stop();
        server = serve("");
        BelvovikBannerView banner = loadBanner("1234", "BANNER_LOAD_OK ");
        // With the rate left to a server that sends none, the reload's answer schedules nothing,
        // so 120 seconds later there are still only two requests.
        banner.setAutoRefreshRate(BelvovikBannerView.AUTO_REFRESH_RATE_FROM_SERVER);
        banner.loadAd();
        assertTrue(banner.isLoading);
        assertTrue(air.waitFor(() -> !banner.isLoading));
        later(120);
        assertFalse(banner.isLoading);
        assertEquals(2, server.received.size());
    }

    @Test
    public void sensitiveParamsOnlyWithoutDoNotTrack() throws Exception {
        loadBanner("1234", "BANNER_LOAD_OK ");
        // dnt=0 comes with a tz param; with ad tracking limited, dnt=1 comes without one.
        assertTrue(server.received.get(0).contains("dnt=0"));
        assertTrue(server.received.get(0).contains("tz="));

        AdvertisingIdClient.setLimitAdTrackingEnabled(true);
        try {
            air.events.clear();
            loadBanner("1234", "BANNER_LOAD_OK ");
            assertTrue(server.received.get(1).contains("dnt=1"));
            assertFalse(server.received.get(1).contains("tz="));
        } finally {
            // Switched back in finally so later tests read dnt=0 again.
            AdvertisingIdClient.setLimitAdTrackingEnabled(false);
        }
    }
}
