/*
 * Wraps a remote chat web page in one Crosswalk view (mWhatsappView) and shows the app's own
 * splash, settings, FAQ, pass and ad-free pages in a second view (mOwnContentView) laid over it,
 * switching between the two by visibility. Scripts in both pages call native code through a
 * JsInterface registered as "NativeInterface" to report screen changes, count sent messages, raise
 * notifications, request permissions and store images or settings. A config loaded by
 * Utils.loadConfig fills mSharedPreferences with the flags that decide when AdMob or AdColony ads,
 * the payment page or the "send by" footer appear. The Play billing connection sets mPaymentDone.
 * Two handlers keep an analytics heartbeat and a ten-minute day-change check that restarts the
 * process.
 */
package com.alrolia.alrolia;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Instrumentation;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.ActionBar;
import android.util.Base64;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyVideoAd;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkDownloadListener;
import org.xwalk.core.XWalkView;

/**
 * Extends PermissionActivity, whose performDangerousAction and DangerousAction callbacks are used
 * below for every runtime permission request.
 */
public class MainActivity extends PermissionActivity {

	private static final String TAG = "MainActivity";

	/**
	 * A single fixed id, so each new-message notification replaces the one before it and
	 * noNewMessages can cancel it with one call.
	 */
	private static final int NOTIFICATION_ID = 21342314;
	/**
	 * Request code handed to the Play services error dialog in checkPlayServices.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Heartbeat period in milliseconds: 200000 ms is 200 seconds between analytics "alive" events.
     */
    private static final int ANALYTICS_INTERVAL = 200000;

	private ActionBar mActionBar;

	/**
	 * Main page view; most bridge callbacks and injected scripts act on it.
	 */
	private XWalkView mWhatsappView;
	/**
	 * Overlay view for the app's own pages; making it VISIBLE always goes with hiding
	 * mWhatsappView, and the reverse.
	 */
	private XWalkView mOwnContentView;
	/**
	 * Layout that receives every touch before its children do; initWebViews hooks it to track
	 * touches and to move focus away from the page after a tap.
	 */
	private TouchInterceptView mMainLayout;

	private Tracker mTracker;

	private SharedPreferences mSharedPreferences;

	/**
	 * Stream URI taken from a share intent; it is uploaded later by startFileUpload.
	 */
	private Uri mShareUri;
	/**
	 * Stays true from handleShareIntent until onChatScreen consumes the share by calling shareTo.
	 */
	private boolean mShareWaiting;

	/**
	 * Heartbeat handler from initAnalytics; its callbacks are removed in onDestroy.
	 */
	private Handler mAnalyticsHandler;
	/**
	 * Handler for the day-change check; it is replaced on every reschedule, so it always holds the
	 * only pending check.
	 */
	private Handler mRestartHandler;
	/**
	 * Maps a chat name to the unread count last notified, so newMessage does not notify the same
	 * count twice.
	 */
	private Map<String, Integer> mNewMessageCounts;

	/**
	 * Non-null only while waiting for connectivity after starting offline; onDestroy unregisters
	 * it if it is still set.
	 */
	private BroadcastReceiver mBroadcastReceiver;

	/**
	 * Kept in a field because Utils.uploadFile needs it to hand the shared file to the page.
	 */
	private WhatsappUIClient mWhatsappUIClient;

	/**
	 * AdMob additions
	 */

	private AdView oAdView;
	/**
	 * Interstitial created in afterConfig, and created again in onConfigurationChanged.
	 */
	InterstitialAd oInterstitialAd;

	private AdView oAdViewFull;
	InterstitialAd oInterstitialAdFull;

	/**
	 * Request used for the banner and for the afterConfig interstitial.
	 */
	private AdRequest oAdRequest;
	private AdRequest oAdRequestFull;

	/**
	 * End AdMob additions
	 */


    /**
     * AdColony additions
     */

    private AdColonyVideoAd oAdColonyStart;
    private AdColonyVideoAd oAdColonyMessage;

    /**
     * App and zone ids given to AdColony.configure in onCreate; both zones must be listed there
     * before either AdColonyVideoAd is created.
     */
    public final String sAdColonyAppId = "YOUR_ADCOLONY_APP_ID";
    public final String sAdColonyStartZoneID = "YOUR_ADCOLONY_START_ZONE_ID";
    public final String sAdColonyMessageZoneID = "YOUR_ADCOLONY_MESSAGE_ZONE_ID";

    /**
     * End AdColony additions
     */

	private boolean mIsInForeground = true;
	/**
	 * Set by newMessage, cleared by noNewMessages, read by the page through hasNewMessage.
	 */
	private boolean bHasNewMessage = false;

	/**
	 * Starts true and only setChatClose changes it (to false); nothing in this class sets it back.
	 */
	private boolean bChatClose = true;
	/**
	 * Set when a share is pending or started and cleared when the user picks a contact or cancels;
	 * the page reads it through getShareOpen.
	 */
	private boolean bShareOpen = false;
	/**
	 * Set by openHome; while true, back closes the pass screen through closePassScreen instead of
	 * closeOwnContent.
	 */
	private boolean bHomebuttonPressed = false;

	/**
	 * Payment additions
	 */

	IInAppBillingService mBillingService;
	/**
	 * Request code that lets onActivityResult tell purchase results apart from results it forwards
	 * to mWhatsappView.
	 */
	private static final int BILLING_REQUEST = 1001;

	/**
	 * Each of these three holds the send_count at which its trigger last fired; -1 means not yet.
	 * Several callbacks can check the same count before it grows, and this keeps one trigger from
	 * firing twice at one count.
	 */
	private int mLastPaymentShown = -1;
	private int mLastAdColonyShown = -1;
	private int mLastSendByShown = -1;

	/**
	 * Path returned by Utils.saveBackgroundWithPermission for the last saved wallpaper; empty
	 * until one is saved.
	 */
	private String sBackgroundimagePath = "";

	/**
	 * Set by the page through onQrScreen and onChatScreen; these flags decide where the banner may
	 * appear.
	 */
	private boolean mOnQrScreen = false;
	private boolean mOnChatScreen = false;
	/**
	 * Set by showKeyboard so the delayed tap handler skips one focus clear and the keyboard stays
	 * open.
	 */
	private boolean mIgnoreNextTap = false;

	/**
	 * Set at the end of afterConfig; onConfigurationChanged and the screen callbacks check it
	 * before they touch the banner.
	 */
	private boolean mAdsInitialized = false;

    /**
     * Starts true so no ads or banner appear before billing answers; mCheckPayment records that
     * the answer has arrived, and both go to Utils.loadConfig.
     */
    private boolean mPaymentDone = true;
    private boolean mCheckPayment = false;

	/**
	 * Billing binding; the purchase check runs as soon as the service connects after bindService
	 * in onCreate.
	 */
	ServiceConnection mBillingServiceConn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBillingService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, final IBinder service) {

			// Wraps the raw binder in the AIDL proxy; it becomes null again in
			// onServiceDisconnected.
			mBillingService = IInAppBillingService.Stub.asInterface(service);

			try {
				// Billing API version 3 with a null continuation token, so only the first page of
				// owned in-app items is read.
				Bundle ownedItems = mBillingService.getPurchases(3, getPackageName(), "inapp", null);
				int response = ownedItems.getInt("RESPONSE_CODE");
				// Code 0 means success; any other code leaves both payment flags unchanged and
				// loads no config from here.
				if (response == 0) {
					ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");

					// Any owned item counts as paid; the product id is only logged.
					if (ownedSkus.size() > 0) {
						Log.d(TAG, "user has payed: " + ownedSkus.get(0));
                        mPaymentDone = true;
                        mCheckPayment = true;
						hideRating();
                        // Loads the config again, now with the billing result; loadWebViews loaded
                        // it earlier with mCheckPayment still false.
                        Utils.loadConfig(MainActivity.this, MainActivity.this, getString(R.string.URL_CFG), mSharedPreferences,mPaymentDone,mCheckPayment);
					} else {
                        mPaymentDone = false;
                        mCheckPayment = true;
                        Utils.loadConfig(MainActivity.this, MainActivity.this,getString(R.string.URL_CFG),mSharedPreferences,mPaymentDone,mCheckPayment);
					}

				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * End payment additions
	 */

	private boolean mSplashScreenActive = true;

	/**
	 * Begin AdColony additions
	 */

    protected void adColonyLoop(final AdColonyVideoAd oAdColony) {
        // Polls on a handler of the calling thread's looper once per 1000 ms until the ad is
        // ready, then shows it once. Each retry posts a new runnable rather than nesting calls,
        // and polling never stops if the ad never becomes ready.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (oAdColony.isReady()) {
                    oAdColony.show();
                } else {
                    adColonyLoop(oAdColony);
                }
            }
        }, 1000);
    }

    /**
     * End AdColony additions
     */

	/**
	 * Restart the app once the day has changed
	 */

	private void checkRestart() {
		// Checks every 600000 ms (ten minutes); each run either restarts or schedules the next
		// check on a new handler, so only one check is pending at a time.
		mRestartHandler = new Handler();
		mRestartHandler.postDelayed(new Runnable() {
			public void run() {
				int iCurrentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
				// saved_day is written in onCreate; the default 0 is never a day of the month, so
				// a missing value also leads to a restart.
				int iSavedDay = mSharedPreferences.getInt("saved_day", 0);

				// Compares only the day of the month: saved 14 and now 15 leads to a restart.
				if ((iCurrentDay != iSavedDay)) {

					Intent restartIntent = new Intent(MainActivity.this, MainActivity.class);
					int pendingIntentId = 123456;
					// Schedules a relaunch of this activity 100 ms ahead and then kills the
					// process; the relaunched onCreate stores the new day.
					PendingIntent restartPendingIntent = PendingIntent.getActivity(MainActivity.this, pendingIntentId, restartIntent,
							Intent.FLAG_ACTIVITY_NEW_TASK);
					AlarmManager mgr = (AlarmManager) MainActivity.this.getSystemService(Context.ALARM_SERVICE);
					mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, restartPendingIntent);
					System.exit(0);

				} else {
					checkRestart();
				}
			}
		}, 600000);
	}

	/**
	 End restart feature
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		/**
		 * Get Prefs
		 */

		mSharedPreferences = getPreferences(Context.MODE_PRIVATE);

		/**
		 * AdColony Init Configuration
		 */


        String[] aZoneIds = {sAdColonyStartZoneID,sAdColonyMessageZoneID};

        // Must run before the AdColonyVideoAd objects are created and before any zone is shown.
        AdColony.configure( this, "version:1.0,store:google", sAdColonyAppId , aZoneIds);
        oAdColonyStart = new AdColonyVideoAd(sAdColonyStartZoneID);


        /**
         * End AdColony Init Configuration
         */

		/**
		 * Daily restart
		 */

		int iCurrentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		// Stores today's day as the baseline that checkRestart compares against.
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putInt("saved_day", iCurrentDay);
		editor.apply();

		checkRestart();

        /**
         * End restart feature
         */

        /**
         *  To count messages
         */

        Log.d(TAG, "send_count: " + mSharedPreferences.getInt("send_count", 0));

        /**
         * To count messages
         */

		/**
		 * Payment IAB Service
		 */

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Limits the implicit service intent to the Play Store package; binding to an implicit
		// service intent needs a package set.
		serviceIntent.setPackage("com.android.vending");
		// Binding completes later on mBillingServiceConn; onDestroy unbinds it.
		bindService(serviceIntent, mBillingServiceConn, Context.BIND_AUTO_CREATE);

		/**
		 * End Payment IAB Service
		 */

		mActionBar = getSupportActionBar();

		mWhatsappView = findViewById(R.id.web_view);
		mOwnContentView = findViewById(R.id.splash_view);

		mMainLayout = findViewById(R.id.main_layout);

		// Hidden while the splash shows; closeSplash shows it again.
		mActionBar.hide();

		mNewMessageCounts = new HashMap<>();

		// checkPlayServices may show a resolution dialog or finish the activity; GCM registration
		// starts only when Play services are present.
		if (checkPlayServices()) {
			Intent intent = new Intent(this, GCMRegistrationIntentService.class);
			startService(intent);
		}

		// initAnalytics must run first because initWebViews and loadWebViews send through
		// mTracker.
		initAnalytics();
		initWebViews();

		// Check if we were started from Android Share
		handleShareIntent(getIntent());

		// App Indexing API client
		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

		// Runs after the views exist because it sets the text zoom on mWhatsappView.
		loadPreferences();

	}

	/**
	 * App Indexing client; connected in onStart and disconnected in onStop.
	 */
	private GoogleApiClient client;

	private void loadPreferences() {

		// Reads "fontsize" from the default preferences, which are separate from the
		// activity-private mSharedPreferences. It is stored as a percentage string, default "100",
		// and a non-numeric value throws NumberFormatException.
		int fontZoom = Integer.parseInt(PreferenceManager
				.getDefaultSharedPreferences(this).getString("fontsize", "100"));
		mWhatsappView.getSettings().setTextZoom(fontZoom);

	}

	/**
	 * Rebuilds the banner after a configuration change, only once ads are set up, the user has not
	 * paid and admob_start is on. The new AdView takes the old one's layout params, id and
	 * position 0 in the same parent.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (mAdsInitialized && (!mPaymentDone) && mSharedPreferences.getBoolean("admob_start", false)) {

				/**
				 * AdMob Banner monetizing
				 */

			oInterstitialAd = new InterstitialAd(this);
			oInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000~0000000000");

			// Reads the params and parent before removing the old view, because removal detaches
			// the view from its parent.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) oAdView.getLayoutParams();

			LinearLayout parentLayout = (LinearLayout) oAdView.getParent();

			parentLayout.removeView(oAdView);

			// Create a banner ad. The ad size and ad unit ID must be set before calling loadAd.
			oAdView = new AdView(this);
			oAdView.setAdSize(AdSize.SMART_BANNER);
			oAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000001");

			oAdView.setId(R.id.adView);
			oAdView.setLayoutParams(lp);

			// Add the AdView to the view hierarchy. The view will have no size
			// until the ad is loaded.
			parentLayout.addView(oAdView, 0);

			// Each banner load uses a fresh request; the same request also loads the new
			// interstitial.
			oAdRequest = new AdRequest.Builder().build();

			oAdView.loadAd(oAdRequest);

			oInterstitialAd.loadAd(oAdRequest);
			oInterstitialAd.show();

            /**
             * End AdMob Banner monetizing
             */

		}
	}


	@Override
	protected void onPause() {

		// User leaves Alrolia
		mIsInForeground = false;

		// The foreground flag is cleared before super, so the next heartbeat reports "background".
		super.onPause();

        // AdColony pausing
        AdColony.pause();

	}

	@Override
	protected void onResume() {

		// User enters Alrolia
		mIsInForeground = true;

		super.onResume();

        // AdColony resuming
        AdColony.resume( this );

	}

	@Override
	public void onDestroy() {
		// Unbinds billing, drops a pending connectivity receiver and stops both handlers, so no
		// heartbeat or restart runs after the activity is gone.
		super.onDestroy();

        /**
         * Payment!
         */

		unbindService(mBillingServiceConn);
        /**
         * End Payment!
         */

		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
		}
		// Both handlers are created in onCreate, so they are non-null here whenever onCreate
		// completed.
		mAnalyticsHandler.removeCallbacksAndMessages(null);
		mRestartHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	/**
	 * Runs the script on the UI thread because the bridge calls it from onChatScreen.
	 */
	private void shareTo() {
		Log.d(TAG, "shareTo");

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Hides the second "pane-two" panel and adds a share_hint panel with a cancel
				// button. Tapping the side pane removes the hint, clears bShareOpen and starts the
				// upload; cancel only removes the hint and clears the flag. The id check makes a
				// second call add nothing.
				mWhatsappView.load("javascript:(function() { if(!document.getElementById('share_hint')) {var pane = document.getElementsByClassName('pane-two')[1];var shareHint = document.createElement('div');shareHint.id='share_hint';shareHint.className = 'pane pane-intro pane-two';shareHint.innerHTML='<div class=\"intro-body\"><h1 class=\"intro-title\">"+getString(R.string.choose_contact)+"</h1><br><br><h1 class=\"intro-title\" id=\"cancel_button\">"+getString(R.string.choose_contact_skip)+"</h1></div>" +
						"';pane.parentElement.appendChild(shareHint);document.getElementById('cancel_button').onclick=function(){NativeInterface.removeSharingHint();NativeInterface.unsetShareOpen();};pane.style.display='none';document.getElementById('pane-side').onclick=function(){NativeInterface.removeSharingHint();NativeInterface.unsetShareOpen();" +
						"NativeInterface.startFileUpload();};}})()", null);
			}
		});

	}

	/**
	 * Looper.prepare gives the calling thread a looper and throws if that thread already has one,
	 * so this must run once on a thread without a looper; the ad setup itself is posted to the UI
	 * thread.
	 */
	public void afterConfig () {

        Looper.prepare();

        /**
         * Show pop up is needed -> APP starts
         */

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // pop_start and pop_mode come from the loaded config; an empty or unknown mode
                // shows no start ad.
                if (mSharedPreferences.getBoolean("pop_start", false)) {

                    if (mSharedPreferences.getString("pop_mode", "").equals("adcolony")) {
                        // Uses oAdColonyStart, which onCreate creates right after configuring
                        // AdColony.
                        adColonyLoop(oAdColonyStart);
                    } else if (mSharedPreferences.getString("pop_mode", "").equals("admob")) {

                        oInterstitialAdFull = new InterstitialAd(MainActivity.this);
                        oInterstitialAdFull.setAdUnitId("ca-app-pub-0000000000000000/0000000002");

                        // Same adView layout element that the banner code uses as oAdView.
                        oAdViewFull = findViewById(R.id.adView);
                        oAdRequestFull = new AdRequest.Builder().build();
                        oAdViewFull.loadAd(oAdRequestFull);
                        oInterstitialAdFull.loadAd(oAdRequestFull);
                        /** Show the interstitial as soon as it is loaded */
                        oInterstitialAdFull.setAdListener(new AdListener() {
                                                              @Override
                                                              public void onAdLoaded() {
                                                                  displayInterstitial();
                                                              }
                                                          }
                        );

                    }

                }

                /**
                 * End show pop up is needed -> APP starts
                 */


                /**
                 * AdMob initialization
                 */

                if (mSharedPreferences.getBoolean("admob_start", false)) {

                    // Banner and interstitial setup runs only when admob_start is set, whether or
                    // not a start pop-up was shown.
                    oInterstitialAd = new InterstitialAd(MainActivity.this);
                    oInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000~0000000000");

                    oAdRequest = new AdRequest.Builder().build();
                    oAdView = findViewById(R.id.adView);
                    oAdView.loadAd(oAdRequest);

                    oInterstitialAd.loadAd(oAdRequest);
                    oInterstitialAd.show();

                }

                /**
                 * End AdMob initialization
                 */
            }
        });

		// Set on the calling thread right after posting, so it can be true before the posted ad
		// setup has run.
		mAdsInitialized = true;

	}

	/**
	 * Needs oInterstitialAdFull to be set; the only callers are the AdListener callbacks attached
	 * to it.
	 */
	public void displayInterstitial() {
		// If Ads are loaded, show Interstitial else show nothing.
		if (oInterstitialAdFull.isLoaded()) {
			oInterstitialAdFull.show();
		}
	}

	/**
	 * Acts only on ACTION_SEND with a MIME type. Image, video, audio and PDF types each store the
	 * stream URI and mark a share as waiting; any other type is tracked but not stored.
	 */
	private void handleShareIntent(Intent intent) {
		String action = intent.getAction();
		String type = intent.getType();

		if (Intent.ACTION_SEND.equals(action) && type != null) {

			// Update Tracking

			Utils.sendTrackingUpdate(this,"site_chat_share");

			// Matches by MIME prefix, so "image/png" and "image/jpeg" both take this branch.
			if (type.startsWith("image/")) {
				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("Events")
						.setAction("received")
						.setLabel("shareImage")
						.build());

				Log.d(TAG, "onNewIntent: shareImage");

				// The URI waits here until the chat screen appears, because the page must be ready
				// before shareTo can inject its hint.
				mShareUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
				mShareWaiting = true;
			} else if (type.startsWith("video/")) {
				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("Events")
						.setAction("received")
						.setLabel("shareVideo")
						.build());
				mShareUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
				mShareWaiting = true;
			} else if (type.startsWith("audio/")) {
				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("Events")
						.setAction("received")
						.setLabel("shareAudio")
						.build());
				mShareUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
				mShareWaiting = true;
			} else if (type.startsWith("application/pdf")) {
				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("Events")
						.setAction("received")
						.setLabel("sharePDF")
						.build());
				mShareUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
				mShareWaiting = true;
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Shares received while the activity is already running come through here; getIntent is
		// not updated.
		handleShareIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home and menu_start close the overlay; settings and FAQ open it, and exit finishes the
		// activity.
		boolean bReturn;

		switch (item.getItemId()) {
			case android.R.id.home:
			case R.id.menu_start:
				closeOwnContent();
				bReturn = true;
				break;
			case R.id.menu_settings:
				// Opens settings in the overlay, hides the page and banner, and shows an up arrow
				// with the item title.
				mOwnContentView.load(Utils.formatURL(this, R.string.URL_SETTINGS),null);
				mWhatsappView.setVisibility(View.GONE);
				unsetBannerVisibility();
				mOwnContentView.setVisibility(View.VISIBLE);
				Utils.sendTrackingUpdate(this, "site_settings");
				if (mActionBar != null) {
					mActionBar.setDisplayHomeAsUpEnabled(true);
					mActionBar.setTitle(item.getTitle());
				}

				mTracker.setScreenName(getString(R.string.menu_preferences));
				mTracker.send(new HitBuilders.ScreenViewBuilder().build());

				// Allows the overlay to take focus again, since the tap handler switches the
				// layout to FOCUS_BLOCK_DESCENDANTS.
				mMainLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

				// Posted so focus is requested after the visibility changes above are applied.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mOwnContentView.requestFocus();
					}
				});

				bReturn = true;
				break;
			case R.id.menu_faq:
				// Same overlay sequence as settings, but with the FAQ page and its screen name.
				mOwnContentView.load(Utils.formatURL(this, R.string.URL_FAQ),null);
				mWhatsappView.setVisibility(View.GONE);
				unsetBannerVisibility();
				mOwnContentView.setVisibility(View.VISIBLE);
				if (mActionBar != null) {
					mActionBar.setDisplayHomeAsUpEnabled(true);
					mActionBar.setTitle(item.getTitle());
				}
				mTracker.setScreenName("FAQ");
				Utils.sendTrackingUpdate(this,"site_faq");
				mTracker.send(new HitBuilders.ScreenViewBuilder().build());

				mMainLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mOwnContentView.requestFocus();
					}
				});

				bReturn = true;
				break;
			case R.id.menu_exit:
				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("Events")
						.setAction("fromMenu")
						.setLabel("exit")
						.build());
				finish();
				bReturn = true;
				break;
			default:
				// Any other item goes to the default handling.
				bReturn = super.onOptionsItemSelected(item);
		}

		return bReturn;
	}

	private void initAnalytics() {
		// The tracker comes from the AlroLiaApplication subclass, so the application class must be
		// AlroLiaApplication or the cast fails.
		mTracker = ((AlroLiaApplication) getApplication())
				.getDefaultTracker();

		mTracker.setScreenName("MainActivity");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		mAnalyticsHandler = new Handler();
		// First fires after 200 s and then reposts itself every 200 s, labelling each beat
		// foreground or background from the flag toggled in onResume and onPause.
		mAnalyticsHandler.postDelayed(new Runnable() {
			@Override
			public void run() {

				if (mIsInForeground) {
					mTracker.send(new HitBuilders.EventBuilder()
							.setCategory("Events")
							.setAction("foreground")
							.setLabel("alive")
							.build());
				} else {
					mTracker.send(new HitBuilders.EventBuilder()
							.setCategory("Events")
							.setAction("background")
							.setLabel("alive")
							.build());
				}

				mAnalyticsHandler.postDelayed(this, ANALYTICS_INTERVAL);

			}
		}, ANALYTICS_INTERVAL);
	}

	/**
	 * Runs only with a network. It loads the config, the splash and the main page, and installs a
	 * new resource client that replaces the one set in initWebViews.
	 */
	private void loadWebViews() {

		mTracker.setScreenName("Splash");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        Utils.loadConfig(this, this,getString(R.string.URL_CFG),mSharedPreferences,mPaymentDone,mCheckPayment);
		mOwnContentView.load(Utils.formatURL(this, R.string.URL_SPLASHSCREEN), null);
		mWhatsappView.load(Utils.formatURL(this, R.string.URL_WP), null);
		WhatsappResourceClient whatsappResourceClient = new WhatsappResourceClient(mWhatsappView, this);
		mWhatsappView.setResourceClient(whatsappResourceClient);
		whatsappResourceClient.setDownloader(new UrlDownloader(Utils.formatURL(this, R.string.URL_JS)));
	}

	@SuppressWarnings("deprecation")
	private void initWebViews() {

		// Wires the UI client, bridge and user agent before anything loads into mWhatsappView.
		mWhatsappUIClient = new WhatsappUIClient(mWhatsappView);
		mWhatsappView.setUIClient(mWhatsappUIClient);
		// Each view gets its own JsInterface instance, so per-instance state such as
		// mMessageListName is not shared between the pages.
		mWhatsappView.addJavascriptInterface(new JsInterface(this), "NativeInterface");
		mWhatsappView.setUserAgentString(getString(R.string.user_agent));

		mOwnContentView.addJavascriptInterface(new JsInterface(this),
				"NativeInterface");

		WhatsappResourceClient whatsappResourceClient = new WhatsappResourceClient(
				mWhatsappView, this);
		mWhatsappView.setResourceClient(whatsappResourceClient);
		whatsappResourceClient.setDownloader(new UrlDownloader(Utils
				.formatURL(this, R.string.URL_JS)));

		// Every touch is tracked and fed to a gesture detector; returning false still lets the
		// views receive it.
		mMainLayout.setOnInterceptTouchListener(new View.OnTouchListener() {

			GestureDetectorCompat mDetector = new GestureDetectorCompat(
					MainActivity.this,
					new GestureDetector.SimpleOnGestureListener() {

						@Override
						public boolean onSingleTapUp(MotionEvent e) {

							// Waits 100 ms so a showKeyboard call made by the page for the same
							// tap can set mIgnoreNextTap first. Otherwise focus is taken from the
							// page and the banner is shown again on the chat screen.
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {

									if (mIgnoreNextTap) {
										mIgnoreNextTap = false;
									} else {

										mMainLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
										mWhatsappView.clearFocus();
										if ( ( oAdView != null) && ( mOnChatScreen ) && ( mWhatsappView.getVisibility() == View.VISIBLE) ) {
											setBannerVisibility();
										}
									}

								}
							}, 100);

							// Returning false leaves the tap unconsumed.
							return false;
						}

					});

			@Override
			public boolean onTouch(View v, MotionEvent e) {

				// Send Touched with interactions category

				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("Interactions")
						.setAction("received")
						.setLabel("touch")
						.build());

				// Pass the touch events to the gesture detector:
				mDetector.onTouchEvent(e);

				// Return false so that our main user interface gets
				// the event, too:
				return false;
			}
		});


		// Ignores the download URL. The script reads the src of the first media-viewer-img
		// element, fetches it as a blob, converts it to a data URL and passes it to saveImage; a
		// non-200 response saves nothing.
		mWhatsappView.setDownloadListener(new XWalkDownloadListener(this) {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {

				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("Events")
						.setAction("started")
						.setLabel("imageDownload")
						.build());

				// Fetch the shown image in the page and hand it to saveImage as data URL

				mWhatsappView.load("javascript:(function() { " +
						"var link = document.getElementsByClassName(\"media-viewer-img\")[0].getAttribute(\"src\");" +
						"NativeInterface.debug(link);" +
						"var reader = new window.FileReader();" +
						"reader.onload = function() {" +
						"NativeInterface.saveImage(reader.result,link);" +
						"};" +
						"var xhr = new XMLHttpRequest();" +
						"xhr.open('GET', link, true);" +
						"xhr.responseType = 'blob';" +
						"xhr.onload = function(e) {" +
						"if (this.status == 200) {" +
						"var myBlob = this.response;" +
						"reader.readAsDataURL(myBlob); " +
						"}" +
						"};" +
						"xhr.send();" +
						"})()", null);

			}

		});

		// Offline starts show error pages and wait for a connectivity broadcast before loading
		// anything.
		if (Utils.isNetworkAvailable(this)) {
			loadWebViews();
		} else {
			mTracker.setScreenName("WifiError");
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());

			mOwnContentView.load(getString(R.string.URL_ERROR_OWN_CONTENT),
					null);
			mWhatsappView.load(getString(R.string.URL_ERROR_WHATSAPP), null);

			// On the first broadcast that finds a network, loads the views and removes itself;
			// broadcasts without a network are ignored.
			mBroadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (Utils.isNetworkAvailable(MainActivity.this)) {
						loadWebViews();
						unregisterReceiver(mBroadcastReceiver);
						// Nulled so onDestroy does not unregister the receiver a second time.
						mBroadcastReceiver = null;
					}
				}
			};

			registerReceiver(mBroadcastReceiver, new IntentFilter(
					ConnectivityManager.CONNECTIVITY_ACTION));
		}


	}

	/**
	 * Persists RATING_HIDDEN; the page reads it back through getRatingHidden. The billing callback
	 * also calls this when a purchase is found.
	 */
	public void hideRating(){

        /**
         * Hide rating dialog
         */
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("RATING_HIDDEN", true);
        editor.apply();

	}

	/**
	 * Fires when pop_chat is on and send_count is a positive multiple of pop_count that has not
	 * fired yet. With the default 30, it fires at 30, 60 and 90. pop_count must be non-zero, or
	 * the modulo throws ArithmeticException.
	 */
	private boolean showPopUp() {

        /**
         * Check wether to show popup or not
         */

		boolean bShowPopUp = false;
		if (mSharedPreferences.getBoolean("pop_chat", false)) {

			// Get number of sent messages and compare against preferences
			int iSentMessages = mSharedPreferences.getInt("send_count", 0);

			int iPopUpCount = mSharedPreferences.getInt("pop_count", 30);

			// The greater-than-zero test keeps a count of 0, which is a multiple of every number,
			// from firing.
			if ((mLastAdColonyShown != iSentMessages) && (iSentMessages % iPopUpCount == 0) && (iSentMessages > 0)) {
				mLastAdColonyShown = iSentMessages;
				bShowPopUp = true;
                /**
                 * Run AdColony or admob
                 */

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Mode "adcolony" shows a new video ad for the message zone; "admob" loads
                        // an interstitial that shows itself once loaded.
                        if (mSharedPreferences.getString("pop_mode","").equals("adcolony")) {

        					/**
        					 * AdColony Pop Up needed
        					 */

							oAdColonyMessage = new AdColonyVideoAd(sAdColonyMessageZoneID);
                            adColonyLoop(oAdColonyMessage);

                            /**
                             * End AdColony Pop Up needed
                             */

                        } else if (mSharedPreferences.getString("pop_mode","").equals("admob")) {

        					/**
        					 * AdMob Pop Up Message needed
        					 */

                            oInterstitialAdFull = new InterstitialAd(MainActivity.this);
                            oInterstitialAdFull.setAdUnitId("ca-app-pub-0000000000000000/0000000002");

                            oAdViewFull = findViewById(R.id.adView);
                            oAdRequestFull = new AdRequest.Builder().build();
                            oAdViewFull.loadAd(oAdRequestFull);
                            oInterstitialAdFull.loadAd(oAdRequestFull);
                            oInterstitialAdFull.setAdListener(new AdListener() {
                                                                  @Override
                                                                  public void onAdLoaded() {
                                                                      displayInterstitial();
                                                                  }
                                                              }
                            );

                            /**
                             * End AdMob Pop Up Message needed
                             */

                        }
                    }
                });

			}
		}

		return bShowPopUp;

	}

	/**
	 * Fires once send_count reaches payment_first_count and then every payment_next_count
	 * messages. With 100 and 10 it fires at 100, 110 and 120, but not at 105. With payment_forced
	 * set, it fires on every call at or above the first count.
	 */
	private boolean showPayment() {

		boolean bShowPayment = false;

        /**
         * Check wether to show payment or not
         */

		if (mSharedPreferences.getBoolean("payment_enabled", false)) {

			// Get number of sent messages and compare against preferences
			int iSentMessages = mSharedPreferences.getInt("send_count", 0);

			int iFirstPaymentCount = mSharedPreferences.getInt("payment_first_count", 100);
			int iNextPaymentCount = mSharedPreferences.getInt("payment_next_count", 10);
			boolean bIwantMoney = mSharedPreferences.getBoolean("payment_forced", false);

			if (iSentMessages >= iFirstPaymentCount) {

				// payment_next_count must be non-zero unless payment_forced is set, because the
				// modulo is only skipped when the forced flag short-circuits it.
				if ( bIwantMoney || (
						(mLastPaymentShown != iSentMessages)
								&& (((iSentMessages - iFirstPaymentCount) % iNextPaymentCount) == 0))) {
					mLastPaymentShown = iSentMessages;
					bShowPayment = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Same overlay sequence as showAdFree, run on the UI thread because
                            // this can be called from the bridge.
                            mOwnContentView.load(Utils.formatURL(MainActivity.this, R.string.URL_ADFREE), null);
                            mWhatsappView.setVisibility(View.GONE);
                            unsetBannerVisibility();
                            mOwnContentView.setVisibility(View.VISIBLE);
                            if (mActionBar != null) {
                                mActionBar.setDisplayHomeAsUpEnabled(true);
                                mActionBar.setTitle(getString(R.string.support));
                            }
                        }
                    });
				}
			}

		}

		return bShowPayment;

	}

	// App Indexing API action
	public Action getIndexApiAction() {
		// Describes the main page for App Indexing; onStart and onStop both build a fresh action
		// from it.
		Thing object = new Thing.Builder()
				.setName("Main Page")
				.setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
				.build();
		return new Action.Builder(Action.TYPE_VIEW)
				.setObject(object)
				.setActionStatus(Action.STATUS_TYPE_COMPLETED)
				.build();
	}

	@Override
	public void onStart() {
		super.onStart();

		// The client connects before the view action starts, and onStop ends the action before
		// disconnecting.
		client.connect();
		AppIndex.AppIndexApi.start(client, getIndexApiAction());
	}

	@Override
	public void onStop() {
		super.onStop();

		AppIndex.AppIndexApi.end(client, getIndexApiAction());
		client.disconnect();
	}

	/**
	 * While the overlay is visible, back closes the pass screen or the overlay. Otherwise it
	 * clicks the page's image-viewer close icon, and back never reaches super, so it never leaves
	 * the activity.
	 */
	@Override
	public void onBackPressed() {
		if ( mOwnContentView.getVisibility() == View.VISIBLE ) {
			if ( bHomebuttonPressed ) {
				closePassScreen();
			} else {
				closeOwnContent();
			}
		} else {
			closeImageBox();
		}
	}

	private void closeOwnContent() {


		// Does nothing if the overlay is already hidden, so repeated calls are harmless.
		if (mOwnContentView.getVisibility() == View.VISIBLE) {

			mTracker.setScreenName("WhatsApp");
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());
			if (mActionBar != null) {
				mActionBar.setDisplayHomeAsUpEnabled(false);
				mActionBar.setTitle(getString(R.string.app_name));
			}
			mWhatsappView.setVisibility(View.VISIBLE);
			mOwnContentView.setVisibility(View.GONE);

            // The banner returns only for unpaid users with admob_start on and not on the QR
            // screen.
            if ( (!mPaymentDone ) && (mSharedPreferences.getBoolean("admob_start", false)) && (!mOnQrScreen) ) {
				setBannerVisibility();
			}
		}
	}

	/**
	 * Unlike closeOwnContent, it skips the visibility check, clears the pass-screen flag and shows
	 * the action bar hidden by openHome.
	 */
	private void closePassScreen() {

		bHomebuttonPressed = false;
		mActionBar.show();

		mWhatsappView.setVisibility(View.VISIBLE);
		mOwnContentView.setVisibility(View.GONE);

        if ( (!mPaymentDone ) && (mSharedPreferences.getBoolean("admob_start", false)) && (!mOnQrScreen) ) {
			setBannerVisibility();
		}
	}

	private void closeImageBox() {
		// Clicks the viewer's close icon only if the page currently has one.
		mWhatsappView.load("javascript:(function() { " +
				"var clickEvent = document.createEvent('MouseEvents');" +
				"clickEvent.initEvent(\"click\", true, true);" +
				"if(document.getElementsByClassName(\"icon icon-x-viewer\")[0]){" +
				"document.getElementsByClassName(\"icon icon-x-viewer\")[0].dispatchEvent(clickEvent);" +
				"}" +

				"})()", null);
	}

	/**
	 * Accepts only a bare file name: "sea.jpg" passes, while null, "", ".", "..", "a/b.jpg" and
	 * "..\\x" fail. It guards the wallpaper name before it is appended to a download URL.
	 */
	private static boolean isPlainFileName(String name) {
		return name != null && !name.isEmpty() && !name.equals(".") && !name.equals("..")
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0;
	}

	/**
	 * Blocking network read on the calling thread. It returns null on any exception or if the data
	 * is not a decodable image, and closes both streams in every case.
	 */
	public Bitmap getBitmapFromUrl(String imageUrl) {

		BufferedInputStream bis = null;
		InputStream is = null;
		Bitmap bm = null;

		try {
			URL url = new URL(imageUrl);
			URLConnection conn = url.openConnection();
			conn.connect();
			is = conn.getInputStream();
			bis = new BufferedInputStream(is, 8192);
			bm = BitmapFactory.decodeStream(bis);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bm;
	}

	/**
	 * Exposed to page scripts as "NativeInterface". Bridge calls do not arrive on the UI thread,
	 * so methods that touch views post that work with runOnUiThread.
	 */
	public class JsInterface {

		Context mContext;

		/**
		 * Last chat title and message count reported by the page; each bridge instance keeps its
		 * own pair.
		 */
		private String mMessageListName = "";
		private int mMessageListLength = 0;

		/**
		 * Instantiate the interface and set the context
		 */
		public JsInterface(Context _context) {
			mContext = _context;
		}

		/**
		 * Starts a purchase only while billing is connected; otherwise the call does nothing. The
		 * result comes back through onActivityResult with BILLING_REQUEST.
		 */
		@JavascriptInterface
		public void openBilling(String productId) {

			Log.d(TAG, "openBilling: " + productId);

			try {

				if (mBillingService != null) {
					// Billing API version 3 with a null developer payload; the bundle's BUY_INTENT
					// holds the purchase flow.
					Bundle buyIntentBundle = mBillingService.getBuyIntent(3, getPackageName(), productId, "inapp", null);
					PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
					startIntentSenderForResult(pendingIntent.getIntentSender(), BILLING_REQUEST, new Intent(), 0, 0, 0);
				}

			} catch (RemoteException | IntentSender.SendIntentException e) {
				e.printStackTrace();
			}

		}

		@JavascriptInterface
		public void closeBilling(){
			Log.d(TAG, "closeBilling");
			// Posted because closeOwnContent changes view visibility.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					closeOwnContent();
				}
			});
		}

		/**
		 * Lets the pass page tell whether it was opened through openHome.
		 */
		@JavascriptInterface
		public boolean getHomebuttonStatus(){
			return bHomebuttonPressed;
		}

		@JavascriptInterface
		public void closePass(){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					closePassScreen();
				}
			});
		}

		/**
		 * A generic boolean slot the pages can store and read back; a null argument fails on
		 * unboxing in putBoolean.
		 */
		@JavascriptInterface
		public void setDynamicValue1(Boolean bValue){

			/**
			 * Save dynamic value 1
			 */

			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putBoolean("bDynamicValue1", bValue);
			editor.apply();

		}

		/**
		 * Defaults to false until the page stores a value; the same holds for slots 2 and 3.
		 */
		@JavascriptInterface
		public boolean getDynamicValue1(){
			return mSharedPreferences.getBoolean("bDynamicValue1", false);
		}

		@JavascriptInterface
		public void setDynamicValue2(Boolean bValue){

			/**
			 * Save dynamic value 2
			 */

			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putBoolean("bDynamicValue2", bValue);
			editor.apply();

		}

		@JavascriptInterface
		public boolean getDynamicValue2(){
			return mSharedPreferences.getBoolean("bDynamicValue2", false);
		}

		@JavascriptInterface
		public void setDynamicValue3(Boolean bValue){

			/**
			 * Save dynamic value 3
			 */

			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putBoolean("bDynamicValue3", bValue);
			editor.apply();

		}

		@JavascriptInterface
		public boolean getDynamicValue3(){

			return mSharedPreferences.getBoolean("bDynamicValue3", false);
		}

		/**
		 * The page reads and clears this flag; no bridge method sets it back to true.
		 */
		@JavascriptInterface
		public boolean getChatClose(){
			return (bChatClose);
		}

		@JavascriptInterface
		public void setChatClose(){
			bChatClose = false;
		}

		/**
		 * Set by the page or by onChatScreen when a share starts, and cleared by the share hint's
		 * handlers.
		 */
		@JavascriptInterface
		public boolean getShareOpen(){
			return (bShareOpen);
		}

		@JavascriptInterface
		public void setShareOpen(){
			bShareOpen = true;
		}

		@JavascriptInterface
		public void unsetShareOpen(){
			bShareOpen = false;
		}

		/**
		 * Opens the ad-free page in the overlay with the support title, the same way showPayment
		 * does.
		 */
		@JavascriptInterface
		public void showAdFree(){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mOwnContentView.load(Utils.formatURL(MainActivity.this, R.string.URL_ADFREE), null);
					mWhatsappView.setVisibility(View.GONE);
					unsetBannerVisibility();
					mOwnContentView.setVisibility(View.VISIBLE);
					if (mActionBar != null) {
						mActionBar.setDisplayHomeAsUpEnabled(true);
						mActionBar.setTitle(getString(R.string.support));
					}
				}
			});
		}

		@JavascriptInterface
		public boolean getPaymentStatus(){
			return (mPaymentDone);
		}

		/**
		 * Records the title and count the page reports; after any call the pair holds the last
		 * values reported.
		 */
		@JavascriptInterface
		public void messageListLength(String title, int length) {

			Log.d(TAG, "messageListLength: " + title + " " + length);

			if (!title.equals(mMessageListName)) {
				mMessageListName = title;
				mMessageListLength = length;
			} else {
				// if we have more messages
				if (length != mMessageListLength) {
					mMessageListName = title;
					mMessageListLength = length;
				}
			}
		}

		@JavascriptInterface
		public void explicitTracking(String aktion) {

			/**
			 * External tracking
			 */

			Utils.sendTrackingUpdate(MainActivity.this, aktion);
		}

		/**
		 * Appends a "send by" line and link when send_by is enabled and send_count is an unhandled
		 * multiple of send_by_count above 5. With the default 30 that happens at 30, 60 and so on.
		 * Then it clicks the parent of the page's own_button; otherwise it clicks send directly.
		 */
		@JavascriptInterface
		public void sendMessage () {

			int iSentMessages = mSharedPreferences.getInt("send_count", 0);
			int iSendByCount = mSharedPreferences.getInt("send_by_count", 30);

			if (mSharedPreferences.getBoolean("send_by_enabled", false) && (mLastSendByShown != iSentMessages) && (iSentMessages % iSendByCount == 0) && (iSentMessages > 5)) {

				mLastSendByShown = iSentMessages;

				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						// Appends the text to the innerHTML of the second child of the first
						// input-emoji element; the link is built by Utils.formatURL from the
						// send_by_URL template.
						mWhatsappView.evaluateJavascript("document.getElementsByClassName(\"input-emoji\")[0].childNodes[1].innerHTML += \"" +
								"<br>" + mSharedPreferences.getString("send_by_text", "send by") + " " + Utils.formatURL(MainActivity.this, mSharedPreferences.getString("send_by_URL", "app.example") + "%1$s") + "\";",
								null);

						// Nudge the input with key events before clicking send

						new Thread(new Runnable() {
							@Override
							public void run() {
								try {

									// Runs off the UI thread because sendKeyDownUpSync waits for
									// the events to be handled and cannot be called from the main
									// thread. Any failure is swallowed and the send click still
									// follows.
									Instrumentation inst = new Instrumentation();
									inst.sendKeyDownUpSync(KeyEvent.KEYCODE_SPACE);
									inst.sendKeyDownUpSync(KeyEvent.KEYCODE_DEL);

								} catch (Exception e) {
								}

								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										mWhatsappView.evaluateJavascript("document.getElementById(\"own_button\").parentElement.click();", null);
									}
								});

							}
						}).start();

					}
				});

			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mWhatsappView.evaluateJavascript("document.getElementById(\"own_button\").parentElement.click();", null);
					}
				});
			}

		}

		@JavascriptInterface
		public void ratingClicked () {

			Utils.sendTrackingUpdate(MainActivity.this,"site_chat_rate");

			// Uses commit rather than apply so RATING_CLICKED is written before the Play Store
			// activity takes over.
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putBoolean("RATING_CLICKED", true);
			Log.d(TAG,"ratingClicked");

			// Written synchronously
			editor.commit();

			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=com.alrolia.alrolia"));
			startActivity(intent);

		}

		@JavascriptInterface
		public boolean getRatingClicked () {

			boolean result = mSharedPreferences.getBoolean("RATING_CLICKED", false);
			Log.d(TAG,"getRatingClicked: " + result);
			return (result);

		}

        /**
         * Counts one sent message only when neither the payment page nor a pop-up fired. At count
         * 30 with pop_count 30, the first call shows the pop-up and keeps 30; the next call finds
         * mLastAdColonyShown at 30 and raises the count to 31.
         */
        @JavascriptInterface
        public void sendCountUp() {

            /**
             * Check wether popup is needed or not in chat screen
             * Add to send_count if popup is not needed
             */

            if (!showPayment())
                if (!showPopUp()) {
                    int iSentMessages = mSharedPreferences.getInt("send_count", 0);
                    iSentMessages += 1;
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putInt("send_count", iSentMessages);
                    editor.apply();
                }

        }

		@JavascriptInterface
		public void hideRating(){

            /**
             * Hide rating
             */

			MainActivity.this.hideRating();

		}

		@JavascriptInterface
		public boolean getRatingHidden(){

            /**
             * Check wether to hide rating or not
             */

		    Log.d(TAG,"getRatingHidden: " + mSharedPreferences.getBoolean("RATING_HIDDEN",false));
            Log.d(TAG,"mPaymentDone: " + mPaymentDone);
            Log.d(TAG,"getRatingClicked: " + mSharedPreferences.getBoolean("RATING_CLICKED", false));
            Log.d(TAG,"send_count: " + mSharedPreferences.getInt("send_count", 0));

			// Only RATING_HIDDEN decides the result; the other values are just logged.
			return (mSharedPreferences.getBoolean("RATING_HIDDEN",false));

		}

		@JavascriptInterface
		public void closeSplash() {
			Log.d(TAG, "closeSplash");
			// The flag is checked when the call arrives but cleared one second later, so two calls
			// within that second both schedule a close.
			if (mSplashScreenActive) {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								/**
								 * Close splash screen after a delay
								 */
								mActionBar.show();
								// Cleared before closeOwnContent so a later openSplash can show
								// the splash again.
								mSplashScreenActive = false;
								closeOwnContent();
							}
						});
					}
				}, 1000);

			}
		}

		@JavascriptInterface
		public void onChatScreen() {

			/**
			 * mOnChatScreen = true, mOnQrScreen = false
             * Show banner if ads are active
			 */

			Log.d(TAG, "onChatScreen");

			// Only the first call after leaving the chat screen tracks the visit and may show the
			// banner; repeated calls just keep the QR flag false.
			if ( !mOnChatScreen ) {

				Utils.sendTrackingUpdate(MainActivity.this,"site_chat");

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
                        if ( (mAdsInitialized) && (!mPaymentDone) && (mSharedPreferences.getBoolean("admob_start", false)) ) {
							setBannerVisibility();
						}
					}
				});

				mOnChatScreen = true;
				mOnQrScreen = false;
			}

			mOnQrScreen = false;

			// A share received before the chat screen was ready starts here, once, by injecting
			// the contact hint.
			if ( mShareWaiting ) {

				mShareWaiting = false;
				bShareOpen = true;

				shareTo();

			}

		}

		@JavascriptInterface
		public void onQrScreen() {
			/**
			 * mOnChatScreen = false, mOnQrScreen = true
			 * Show banner if ads are active
			 */

			Log.d(TAG, "onQrScreen");

			// Tracks and may show the banner only on entering the QR screen; repeated calls do
			// nothing.
			if (!mOnQrScreen) {

				Utils.sendTrackingUpdate(MainActivity.this,"site_qr");

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
                        if ( (mAdsInitialized) && (!mPaymentDone) && (mSharedPreferences.getBoolean("admob_start", false)) ) {

							setBannerVisibility();
						}
					}
				});
				mOnQrScreen = true;
				mOnChatScreen = false;
			}
		}

		@JavascriptInterface
		public void openSplash() {
			Log.d(TAG, "openSplash");
			// Reopens the splash only if it is closed, hiding the page and the action bar until
			// closeSplash runs again.
			if (!mSplashScreenActive) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mOwnContentView.load(Utils.formatURL(MainActivity.this, R.string.URL_SPLASHSCREEN), null);
						mWhatsappView.setVisibility(View.GONE);
						mOwnContentView.setVisibility(View.VISIBLE);
						mActionBar.hide();
						mSplashScreenActive = true;
					}
				});
			}
		}

		@JavascriptInterface
		public void openHome() {

			/**
			 * Show the pass screen
			 */

			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					// Marks the pass screen as open so back and getHomebuttonStatus treat it as
					// the pass screen.
					bHomebuttonPressed = true;
					mOwnContentView.load(Utils.formatURL(MainActivity.this, R.string.URL_PASSSCREEN), null);
					mWhatsappView.setVisibility(View.GONE);
					unsetBannerVisibility();
					mOwnContentView.setVisibility(View.VISIBLE);
					mActionBar.hide();
					// Lets the overlay take focus so the pass page can receive input.
					mMainLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
					mOwnContentView.requestFocus();

				}
			});

		}

		@JavascriptInterface
		public void startFileUpload() {

			/**
			 * Upload the file received through share
			 */

			mTracker.send(new HitBuilders.EventBuilder()
					.setCategory("Events")
					.setAction("startUpload")
					.setLabel("shareFile")
					.build());

			// Uploads the URI from the last share intent into the page through the UI client.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Utils.uploadFile(mShareUri, mWhatsappView, mWhatsappUIClient);
				}
			});
		}

		@JavascriptInterface
		public void removeSharingHint() {
			Log.d(TAG, "removeSharingHint");

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Undoes shareTo: it clears the side pane handler, removes share_hint and
					// shows the hidden panel again. It assumes share_hint exists.
					mWhatsappView.load("javascript:(function() { " +
							"document.getElementById(\"pane-side\").onclick=null;" +
							"shareHint = document.getElementById(\"share_hint\");" +
							"shareHint.parentNode.removeChild(shareHint);" +
								"document.getElementsByClassName('pane-two')[1].style.display='';" +
							"})()", null);
				}
			});
		}

		@JavascriptInterface
		public void debug(String text) {
			Log.d(TAG, "NativeInterface debug: " + text);
		}

		/**
		 * Records a page click under the Interactions category, with the page's own label.
		 */
		@JavascriptInterface
		public void track(String action) {
			// Send tracking
			mTracker.send(new HitBuilders.EventBuilder().setCategory("Interactions").setAction("clicked").setLabel(action).build());
		}

		@JavascriptInterface
		public void saveImage(String imageBase64, final String imageUrl) {
			Log.d(TAG, "saveImage: " + imageBase64);
			// Takes the data URL text from its comma onward so only the base64 data goes to
			// decode. Input without a comma makes indexOf return -1 and substring throw.
			String encodedImage = imageBase64.substring(imageBase64.indexOf(","));

			byte[] decodedByte = Base64.decode(encodedImage, Base64.DEFAULT);
			// decodeByteArray returns null when the bytes are not a supported image; that null is
			// still passed on to the save call.
			final Bitmap bitmap = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);

			// Saving waits for the storage permission; success, failure and denial are each
			// tracked.
			performDangerousAction(new DangerousAction(Manifest.permission.WRITE_EXTERNAL_STORAGE,
					R.string.permission_denied_title,
					R.string.write_external_denied_message) {
				@Override
				public void onPermissionGranted() {
					if (Utils.saveImageWithPermission(MainActivity.this,
							bitmap,
							imageUrl)) {
						mTracker.send(new HitBuilders.EventBuilder()
								.setCategory("Events")
								.setAction("success")
								.setLabel("imageDownload")
								.build());
					} else {
						mTracker.send(new HitBuilders.EventBuilder()
								.setCategory("Events")
								.setAction("error")
								.setLabel("imageDownload")
								.build());
					}
				}

				@Override
				public void onPermissionDenied() {
					mTracker.send(new HitBuilders.EventBuilder()
							.setCategory("Events")
							.setAction("permissionDenied")
							.setLabel("imageDownload")
							.build());
				}
			});
		}

		/**
		 * Only makes sure camera and storage permissions are granted; the page performs the
		 * capture itself.
		 */
		@SuppressWarnings("ResourceType")
		@JavascriptInterface
		public void useCamera() {

			/**
			 * Request camera and storage permissions
			 */

			Log.d(TAG, "useCamera");
			performDangerousAction(new DangerousAction(new String[]{
					Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
					R.string.permission_denied_title,
					R.string.camera_denied_message) {
				@Override
				public void onPermissionGranted() {
					// Nothing to do here, real action initiated by js.
				}

				@Override
				public void onPermissionDenied() {
				}
			});
		}

		@JavascriptInterface
		public void uploadImage() {

			/**
			 * Request permissions for the upload unless payment or pop up is shown
			 */


			Utils.sendTrackingUpdate(MainActivity.this,"site_chat_upload");
			// Asks for permissions only when neither the payment page nor a pop-up fired for the
			// current count.
			if (!showPayment())
				if (!showPopUp()) {
					performDangerousAction(new DangerousAction(new String[]{
							Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
							R.string.permission_denied_title,
							R.string.write_external_denied_message) {

						@Override
						public void onPermissionGranted() {
							// Nothing to do here, real action initiated by js.
						}

						@Override
						public void onPermissionDenied() {
						}
					});
				}
		}

		@JavascriptInterface
		public void useMicrophone() {
			// Requests the microphone permission only; recording itself is started by the page.
			performDangerousAction(new DangerousAction(Manifest.permission.RECORD_AUDIO,
					R.string.permission_denied_title,
					R.string.microphone_denied_message) {
				@Override
				public void onPermissionGranted() {
					// Nothing to do here, real action initiated by js.
				}

				@Override
				public void onPermissionDenied() {
				}
			});
		}

		@JavascriptInterface
		public void showKeyboard() {
			// Set before focus moves, so the delayed tap handler in initWebViews skips its focus
			// clear.
			mIgnoreNextTap = true;
			mMainLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mWhatsappView.requestFocus();
				}
			});
		}

		@JavascriptInterface
		public void showCountKeyboard() {
			// Counts a message and focuses the page only if no payment or pop-up fired and the
			// page lacks focus. A second call while the page is focused does not count again.
			mIgnoreNextTap = true;
			mMainLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The banner is hidden first so it does not sit above the keyboard.
					unsetBannerVisibility();

					/**
					 * Check if message not to show popup or payment
					 */

					if (!showPayment())
						if (!showPopUp())
							if (!mWhatsappView.hasFocus()) {
								int iSentMessages = mSharedPreferences.getInt("send_count", 0);
								iSentMessages += 1;
								SharedPreferences.Editor editor = mSharedPreferences.edit();
								editor.putInt("send_count", iSentMessages);
								editor.apply();
								mWhatsappView.requestFocus();
							}
				}
			});

		}

		@JavascriptInterface
		public void newMessage(String name, String message, String count) {
			bHasNewMessage = true;

			// The count arrives as text; a non-numeric value throws NumberFormatException before
			// anything is stored.
			int iCount = Integer.parseInt(count);

			// The map always takes the new count; the old one only decides whether to notify. For
			// example, 3 after 3 is skipped, and 4 after 3 notifies.
			Integer oldCount = mNewMessageCounts.put(name, iCount);

			// Check if there already is a notification shown for the same amount
			if ((oldCount == null) || (oldCount != iCount)) {

				Log.d(TAG, "newMessages(" + count + "): " + name + " -> " + message);

				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("Events")
						.setAction("created")
						.setLabel("notification")
						.build());

                /**
                 * Use native notification
                 */

				NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
						.setDefaults(NotificationCompat.DEFAULT_ALL)
						.setSmallIcon(R.drawable.ic_notification)
						.setLargeIcon(BitmapFactory.decodeResource(MainActivity.this.getResources(), R.mipmap.ic_launcher))
						.setContentTitle(getString(R.string.new_message) + name)
						.setContentText(message);

				Intent intent = new Intent(MainActivity.this, MainActivity.class);
				intent.setAction(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);

				// Request code 0 and flags 0; the MAIN/LAUNCHER intent brings the app forward when
				// the notification is tapped.
				PendingIntent pendingIntent = PendingIntent.getActivity(MainActivity.this, 0, intent, 0);

				builder.setContentIntent(pendingIntent);

				NotificationManager notifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

				// The shared id replaces any earlier notification, so at most one new-message
				// notification is shown.
				notifyMgr.notify(NOTIFICATION_ID, builder.build());
			}
		}

		@JavascriptInterface
		public void noNewMessages() {
			// Clears the stored counts so the next newMessage for any chat notifies again.
			bHasNewMessage = false;
			mNewMessageCounts.clear();
			((NotificationManager) getSystemService(MainActivity.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
		}

		@JavascriptInterface
		public boolean hasNewMessage() {
			return bHasNewMessage;
		}

		/**
		 * For "wallpaper" it checks the name, downloads the image on the bridge thread, saves it
		 * once storage permission is granted and stores the saved path. For any other key it
		 * stores the value as given. Either way it then reapplies the font zoom and confirms with
		 * a toast.
		 */
		@JavascriptInterface
		public void setAndroidSettings(final String key, final String value) {

			if ( key.equals("wallpaper")) {
				if (!isPlainFileName(value)) {
					return;
				}
				// The checked file name is appended to a fixed background folder URL.
				String sDownloadImage = "http://backgrounds.example/APP/background/" + value;
				final Bitmap finalBitmap = getBitmapFromUrl(sDownloadImage);

                /**
                 * Get permission to store the downloaded picture
                 */

				performDangerousAction(new DangerousAction(Manifest.permission.WRITE_EXTERNAL_STORAGE,
						R.string.permission_denied_title,
						R.string.write_external_denied_message) {
					@Override
					public void onPermissionGranted() {
						// The granted callback stores the saved path itself because the permission
						// answer can arrive after the UI runnable below has run.
						sBackgroundimagePath = Utils.saveBackgroundWithPermission(MainActivity.this,
								finalBitmap,
								value);
						PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit()
								.putString(key, sBackgroundimagePath).commit();
					}

					@Override
					public void onPermissionDenied() {
						mTracker.send(new HitBuilders.EventBuilder()
								.setCategory("Events")
								.setAction("permissionDenied")
								.setLabel("imageDownload")
								.build());
					}
				});

			}

			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					// Set to standard preferences
					SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
					SharedPreferences.Editor editor = sharedPreferences.edit();

					// For wallpaper this stores the current sBackgroundimagePath, which is the
					// previous path if the permission callback has not run yet.
					if (key.equals("wallpaper")) {
						editor.putString(key, sBackgroundimagePath);
						editor.commit();
					} else {
						editor.putString(key, value);
						editor.commit();
					}

					Toast.makeText(getBaseContext(), "Einstellungen gespeichert", Toast.LENGTH_SHORT).show();
					// Reapplies the text zoom so a changed fontsize takes effect at once.
					loadPreferences();

				}
			});

		}

		@JavascriptInterface
		public String getAndroidSettings(String key) {

			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			String preference = "";

			if (key.equals("wallpaper")) {

				// A missing wallpaper setting reads as "none"; other missing keys read as an empty
				// string.
				preference =  sharedPreferences.getString("wallpaper", "none");
			} else {

				preference =  sharedPreferences.getString(key, "");

			}

			return preference;

		}

	}

	/**
	 * Returns true only when Play services are available. A user-fixable problem shows a dialog;
	 * any other problem finishes the activity.
	 */
	private boolean checkPlayServices() {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability
				.getInstance();
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (apiAvailability.isUserResolvableError(resultCode)) {
				apiAvailability.getErrorDialog(this, resultCode,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i(TAG, "This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful purchase parses the product id, discards it, and restarts the process. The
		// new onCreate then rebinds billing and finds the purchase.
		if (requestCode == BILLING_REQUEST) {
			if (resultCode == Activity.RESULT_OK) {
				String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
				try {
					new JSONObject(purchaseData).getString("productId");
				} catch (JSONException e) {
					e.printStackTrace();
				}

                /*
                Restart app
                 */

				Intent restartIntent = new Intent(MainActivity.this, MainActivity.class);
				int pendingIntentId = 123456;
				PendingIntent restartPendingIntent = PendingIntent.getActivity(MainActivity.this, pendingIntentId, restartIntent,
						Intent.FLAG_ACTIVITY_NEW_TASK);
				AlarmManager mgr = (AlarmManager) MainActivity.this.getSystemService(Context.ALARM_SERVICE);
				mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, restartPendingIntent);
				System.exit(0);

			}
		} else {
			// Results for any other request code go to the page view so it receives results of
			// activities it started.
			mWhatsappView.onActivityResult(requestCode, resultCode, data);
		}
	}
	/**
	 * Does nothing until an AdView has been assigned, and changes visibility only when it differs.
	 */
	private void setBannerVisibility() {
		if (oAdView != null) {
			if ( oAdView.getVisibility() != View.VISIBLE) {
				oAdView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Hides the banner with GONE so it frees its layout space; does nothing when no AdView exists.
	 */
	private void unsetBannerVisibility() {
		if (oAdView != null) {
			if ( oAdView.getVisibility() != View.GONE) {
				oAdView.setVisibility(View.GONE);
			}
		}
	}
}
