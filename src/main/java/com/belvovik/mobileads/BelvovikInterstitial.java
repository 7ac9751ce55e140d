/*
 * Shows a full-screen ad by launching BelvovikInterstitialActivity with the HTML and URL that the
 * base view's load flow stores. After a successful load only onAdLoaded fires, and the ad opens
 * when the caller invokes showAd. Close and leave-app events return as local broadcasts whose
 * actions end in this instance's hash code, so interstitials don't hear each other's events.
 * resume registers the receiver, and destroy unregisters it.
 */
package com.belvovik.mobileads;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;

/**
 * This is an implementation of the BelvovikView corresponding to the interstitial ads
 */
public class BelvovikInterstitial extends BelvovikView {

   /**
    * Intent extra keys and a broadcast action prefix used with BelvovikInterstitialActivity; the
    * closed action gets mCurrentHashCode appended.
    */
   static final String INTERSTTITIAL_HTML = "com.belvovik.mobileads.InterstitialActivity.html";
   static final String INTERSTTITIAL_URL = "com.belvovik.mobileads.InterstitialActivity.url";
   static final String INTERSTTITIAL_INSTANCE_ID = "com.belvovik.mobileads.InterstitialActivity.instanceid";
   static final String INTERSTTITIAL_CLOSED = "com.belvovik.mobileads.InterstitialActivity.closed";

   public BelvovikInterstitial(Context context) {
      super(context);
   }

   public BelvovikInterstitial(Context context, AttributeSet attrs) {
      super(context, attrs);

      // Only zone_id is read from the XML attributes, and the finally block recycles the array
      // even if reading fails.
      TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BelvovikView, 0, 0);
      try {
         mZoneId = a.getString(R.styleable.BelvovikView_zone_id);
      } finally {
         a.recycle();
      }
   }

   public BelvovikInterstitial(String zoneId, Context context) {
      super(zoneId, context);
      mZoneId = zoneId;
   }


   @Override
   public void pause() {
      BelvovikLog.logD(null, "The interstitial is pausing...");
      // Clearing isLoading lets the next loadAd proceed and makes isReady true if a load was ever
      // started, even when no response has arrived.
      isLoading = false;
   }

   @Override
   public void resume() {
      BelvovikLog.logD(null, "The interstitial is resuming...");
      isLoading = false;

      IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction(INTERSTTITIAL_CLOSED+mCurrentHashCode);
      intentFilter.addAction("org.nexage.sourcekit.mraid.MRAIDBrowser.leftapp"+mCurrentHashCode);

      // Unregistering first keeps repeated resume calls from stacking duplicate registrations.
      LocalBroadcastManager.getInstance(mContext).unregisterReceiver(messageReceiver);
      LocalBroadcastManager.getInstance(mContext).registerReceiver(messageReceiver, intentFilter);

   }

   @Override
   public void destroy() {
      BelvovikLog.logD(null, "The interstitial is being destroyed...");
      isLoading = false;

      LocalBroadcastManager.getInstance(mContext).unregisterReceiver(messageReceiver);
   }

   @Override
   protected void onRequestReadyActions() {
      // Overrides the base behaviour, which would open the ad as soon as the request is ready.
      if (mAdListener != null) {
         mAdListener.onAdLoaded();
      }

   }

   @Override
   protected void openAd() {

      // While a load is pending, showAd does nothing and no callback fires.
      if (!isLoading) {

         Intent interstitialIntent = new Intent(mContext, BelvovikInterstitialActivity.class);
         interstitialIntent.putExtra(INTERSTTITIAL_HTML, mHtmlData);
         interstitialIntent.putExtra(INTERSTTITIAL_INSTANCE_ID, mCurrentHashCode);
         interstitialIntent.putExtra(INTERSTTITIAL_URL, mUrlData);
         // NEW_TASK allows starting from a non-Activity context, and SINGLE_TOP reuses the
         // activity if it is already on top.
         interstitialIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

         // onAdOpened fires before startActivity, so it is reported even when the activity is
         // missing from the manifest.
         if (mAdListener != null) {
            mAdListener.onAdOpened();
         }

         try {
            mContext.startActivity(interstitialIntent);
         } catch (ActivityNotFoundException e) {
            BelvovikLog.logE("BelvovikInterstitial",
                    "BelvovikInterstitialActivity.class not found. Did you declare BelvovikInterstitialActivity in your manifest?");
         }


      }

   }

   public void showAd(){
      openAd();
   }


   private BroadcastReceiver messageReceiver = new BroadcastReceiver() {

      @Override
      public void onReceive(Context context, Intent intent) {

         String receivedAction = intent.getAction();
         BelvovikLog.logD(null, "The received intent has hashcode: " + receivedAction);

         // Matches only this instance's own suffixed actions.
         if (receivedAction.equals(INTERSTTITIAL_CLOSED + mCurrentHashCode)) {
            if (mAdListener != null) {
               BelvovikLog.logD(null, "The received intent called for CLOSE");
               mAdListener.onAdClosed();
            }
         } else if (receivedAction.equals("org.nexage.sourcekit.mraid.MRAIDBrowser.leftapp" + mCurrentHashCode)) {
            if (mAdListener != null) {
               BelvovikLog.logD(null, "The received intent called for LEFT APP");
               mAdListener.onAdLeftApplication();
            }
         }

         // Unregister the receiver
         LocalBroadcastManager.getInstance(mContext).unregisterReceiver(messageReceiver);
      }
   };


}
