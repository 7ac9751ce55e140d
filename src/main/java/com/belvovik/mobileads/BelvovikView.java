package com.belvovik.mobileads;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

public abstract class BelvovikView extends FrameLayout {

   public interface AdListener {
      /**
       * Called when a response with valid url and html is obtained from the server.
       */
      void onAdLoaded();

      /**
       * Called if the request has failed. The callback has associated an error code which holds
       * additional details about the cause.
       *
       * @param errorCode - code describing the failure
       *
       */
      void onAdFailedToLoad(int errorCode);

      /**
       * Called when a click on an ad makes the user leave the application.
       */
      void onAdLeftApplication();

      /**
       * Called when an ad is being opened.
       */
      void onAdOpened();

      /**
       * Called when the user is about to return to the application or activity after closing an ad.
       */
      void onAdClosed();
   }

   static String BELVOVIK_BASEURL = "https://mob.belvovik.com";

   // While loading, further load requests are ignored
   boolean isLoading = false;

   /**
    * Captured once at construction and used as the per-instance suffix for broadcast actions.
    */
   int mCurrentHashCode = this.hashCode();
   String mHtmlData;
   String mUrlData;
   String mRefreshRateData;

   String mZoneId;
   AdRequest mLastAdRequest;

   /**
    * mLoadHasBeenStarted tells whether a load has been started at least once.
    */
   boolean mLoadHasBeenStarted;

   Context mContext;

   AdListener mAdListener;

   public BelvovikView (Context context)
   {
      super(context);

      mContext = context;

      init();
   }

   public BelvovikView (Context context, AttributeSet attrs)
   {
      super(context, attrs);

      mContext = context;

      init();

   }

   public BelvovikView (String zoneId, Context context)
   {
      super(context);

      mZoneId = zoneId;
      mContext = context;

      init();

   }

   private void init(){
      mLoadHasBeenStarted = false;
      // Enabling WebView debugging is process-wide. It happens only on Lollipop or later and only
      // for debuggable builds.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
              && (mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
         WebView.setWebContentsDebuggingEnabled(true);
      }
   }

   public boolean isReady(){
      // This is also true after a failed load, since a failure clears isLoading as well.
      return mLoadHasBeenStarted && !isLoading;
   }

   public void setZoneId(String zoneId){
      mZoneId = zoneId;
      // Keeps the stored request in step, so a later loadAd() without arguments uses the new zone.
      if (mLastAdRequest != null) {
         mLastAdRequest.setZoneId(zoneId);
      }
   }

   public String getZoneId() {
      return mZoneId;
   }

   public abstract void pause();

   public abstract void resume();

   public abstract void destroy();

   abstract void openAd();

   AdRequest getLastAdRequest(){
      return mLastAdRequest;
   }

   /**
    * Sets the request specified by {@code inAdRequest}. See {@link AdRequest} for more INFO.
    * <p>
    * Please note that when the request has been called the BelvovikRequestStatusListener interface is
    * invoked and the ad response url and ad response html are returned through the listener methods.
    *
    * @param inAdRequest
    */
   public void loadAd(AdRequest inAdRequest) {
      // Set before any early return, so even ignored or rejected calls mark a load as started.
      mLoadHasBeenStarted = true;

      if (isLoading){
         return;
      }

      // An invisible view returns without notifying the listener.
      if (getVisibility() != View.VISIBLE) {
         BelvovikLog.logE(null, "Trying to load an ad on an invisible view.");
         return;
      }

      // Validate AdRequest and Zone ID
      if (inAdRequest == null) {
         BelvovikLog.logE(null, "Trying to load with null AdRequest.");
         return;
      }
      if (inAdRequest.getZoneId() == null) {
         throw new IllegalArgumentException("Invalid Zone ID : null.");
      }
      if (inAdRequest.getZoneId().isEmpty()){
         throw new IllegalArgumentException("Invalid Zone ID : empty.");
      }
      // Check zone id is a number
      try {
         // The zone ID must parse as a long. For example, "123" passes and "12a" throws.
         Long.parseLong(inAdRequest.getZoneId());
      }
      catch(NumberFormatException e) {
         throw new IllegalArgumentException("Invalid Zone ID : not a number.");
      }

      if (inAdRequest.shouldSetListener()) {
         inAdRequest.setUrlListener(mUrlListener);
      }

      BelvovikLog.logD(null, "Start loading ad...");
      // Set before preparing the URL, so overlapping loadAd() calls are dropped until a status
      // callback or pause/resume/destroy clears it.
      isLoading = true;
      mLastAdRequest = inAdRequest;
      mLastAdRequest.prepareImpressionURL();

      onLoadActions();

   }

   /**
    * Sends a request to load an ad from the exchange.
    * <p>
    * Please note that when the request has been called the BelvovikRequestStatusListener interface is
    * invoked and the ad response url and ad response html are returned through the listener methods.
    */
   public void loadAd() {
      mLoadHasBeenStarted = true;

      // Reuses the last request unless there is none or its zone is null. The replacement takes
      // mZoneId, and if that is null loadAd throws.
      if (mLastAdRequest == null || mLastAdRequest.getZoneId() == null) {
         mLastAdRequest = new AdRequest(mContext).setZoneId(mZoneId);

      }

      loadAd(mLastAdRequest);

   }

   public void setAdListener(AdListener adListener){
      mAdListener = adListener;
   }

   void onLoadActions(){
      BelvovikLog.logD(null, "...on load actions");
   };

   /**
    * The default opens the ad as soon as it is ready; subclasses may override this.
    */
   void onRequestReadyActions (){
      openAd();
   }

   void onRequestFailedActions(){
   }


   // * * * * URL LISTENER CALLS * * * * *

   AdRequest.RequestUrlListener mUrlListener = new AdRequest.RequestUrlListener() {

      @Override
      public void onUrlGeneratedListener(String builtRequestUrl) {
         BelvovikLog.logD(null, "URL generated, will make request");
         // The instance is not kept, and results arrive only through mRequestStatusListener.
         new BelvovikAdRequest(mContext, BELVOVIK_BASEURL, builtRequestUrl, mRequestStatusListener);
      }
   };


   private BelvovikRequestStatusListener mRequestStatusListener = new BelvovikRequestStatusListener(){



      @Override
      public void onRequestReadyListener(String returnedUrl, String returnedHtml, String returnedRefreshRate) {

         // Cleared before onRequestReadyActions, because openAd() in subclasses can require
         // isLoading to be false.
         isLoading = false;
         BelvovikLog.logD(null, "The request returned success");
         // Set the global values that will be used in the new interstitial

         mUrlData = returnedUrl;
         mHtmlData = returnedHtml;
         mRefreshRateData = returnedRefreshRate;

         BelvovikLog.logD(null, "Returned url:  "+returnedUrl);
         BelvovikLog.logD(null, "Returned html: "+returnedHtml);
         BelvovikLog.logD(null, "Returned refresh rate: " + returnedRefreshRate);

         onRequestReadyActions();

      }

      @Override
      public void onRequestFailedListener(int errorCode) {
         // Cleared before notifying, so the listener may call loadAd() again from
         // onAdFailedToLoad.
         isLoading = false;
         BelvovikLog.logD(null, "The request failed");

         if (mAdListener != null) {
            mAdListener.onAdFailedToLoad(errorCode);
         }

         onRequestFailedActions();

      }
   };

}
