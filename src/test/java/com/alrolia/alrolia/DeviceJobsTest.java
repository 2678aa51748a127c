/*
 * Robolectric tests that drive MainActivity directly through its JsInterface and check the outcome
 * in view state, the local OwnServer's recorded requests, log output under fixed tags and
 * Robolectric shadows. start() launches the activity through AppHost, which starts the server,
 * registers billing and waits for the ads, and then builds the JsInterface. Every test except the
 * two push tests relies on that shared controller, activity and page. received() and
 * AppHost.runUntil poll the main looper because requests and delayed page steps finish
 * asynchronously.
 */
package com.alrolia.alrolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.xwalk.core.XWalkView;

import java.util.Arrays;

import server.OwnServer;

/** Settings, permissions, rating and page state, screens and taps, links, push, timers. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    /**
     * Kept so that tests can recreate, pause, stop and destroy the activity, not just read it.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private MainActivity.JsInterface page;

    private void start() throws Exception {
        controller = AppHost.launch(new Intent(Intent.ACTION_MAIN));
        activity = controller.get();
        // JsInterface is an inner class, so it must be built on the launched activity; the tests
        // call its methods on the test thread.
        page = activity.new JsInterface(activity);
    }

    private XWalkView view(int id) {
        return activity.findViewById(id);
    }

    /**
     * Waits up to AppHost's 10 s limit, then asserts, so a request that never arrives fails with
     * the URL as the message.
     */
    private void received(String request) {
        AppHost.runUntil(() -> OwnServer.requests().contains(request));
        assertTrue(request, OwnServer.requests().contains(request));
    }

    /**
     * Tests append an action name to this prefix, e.g. TRACKING + "site_qr", to get the exact
     * tracking request the server should record for device DEVICE_ID in English.
     */
    private static final String TRACKING = "http://messenger-app.example/APP/tracking?id=" + AppHost.DEVICE_ID + "&language=en&aktion=";

    @Test
    public void settingsApplyTheFontSizeAndFetchAndStoreTheWallpaper() throws Exception {
        // Storing the wallpaper needs external storage to report as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        start();
        page.setAndroidSettings("fontsize", "130");
        // The font size string "130" becomes a text zoom of 130 on the messenger view and is read
        // back as the same string.
        assertEquals(130, view(R.id.web_view).getSettings().getTextZoom());
        assertEquals("130", page.getAndroidSettings("fontsize"));

        // Granted in advance, so no permission request interrupts storing the wallpaper.
        shadowOf(activity).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page.setAndroidSettings("wallpaper", "blue.png");
        assertTrue(OwnServer.requests().contains("http://backgrounds.example/APP/background/blue.png"));
        String path = page.getAndroidSettings("wallpaper");
        assertTrue(path, path.endsWith("/Pictures/AlroLia/blue.png"));
        // The stored value is a file URI, so URI.create turns it into a File; a nonzero length
        // shows the image bytes were written.
        assertTrue(new java.io.File(java.net.URI.create(path)).length() > 0);

        // A name containing a parent-directory segment must cause no request for the path it
        // points to and must leave the stored wallpaper as it was.
        page.setAndroidSettings("wallpaper", "../blue.png");
        assertFalse(OwnServer.requests().contains("http://backgrounds.example/APP/blue.png"));
        assertEquals(path, page.getAndroidSettings("wallpaper"));
    }

    @Test
    public void cameraMicrophoneAndUploadAskForPermissionsAndARefusalShowsADialog() throws Exception {
        start();
        page.useCamera();
        // answerPermissions returns the permissions in the order they were asked for, so this
        // checks both the set and the order.
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                AppHost.answerPermissions(activity, PackageManager.PERMISSION_DENIED));
        assertEquals("Without the camera permission no photo can be taken.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        page.useMicrophone();
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO),
                AppHost.answerPermissions(activity, PackageManager.PERMISSION_GRANTED));
        page.uploadImage();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                AppHost.answerPermissions(activity, PackageManager.PERMISSION_GRANTED));
        // Only the granted upload reports its tracking action.
        received(TRACKING + "site_chat_upload");

        // The next request is answered with a denial, but only after recreate, so the answer
        // reaches a new activity instance.
        shadowOf(activity).denyPermissions(Manifest.permission.RECORD_AUDIO);
        page.useMicrophone(); // answered after the screen was made anew: the old screen's action is gone
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Cleared so that the dialog from the earlier camera refusal cannot satisfy the assertNull
        // below.
        ShadowAlertDialog.reset();
        controller.recreate().get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void ratingOpensTheStoreAndThePageKeepsItsState() throws Exception {
        start();
        page.ratingClicked();
        // Rating opens the store page for the app's own package id.
        assertEquals("market://details?id=com.alrolia.alrolia", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(page.getRatingClicked());
        received(TRACKING + "site_chat_rate");
        // The rating stays visible until hideRating is called.
        assertFalse(page.getRatingHidden());
        page.hideRating();
        assertTrue(page.getRatingHidden());

        page.setDynamicValue1(true);
        page.setDynamicValue3(true);
        // The three dynamic values are independent flags: value 2 stays false while 1 and 3 are
        // set.
        assertTrue(page.getDynamicValue1() && !page.getDynamicValue2() && page.getDynamicValue3());
        // The chat-close flag starts true, and setChatClose turns it false.
        assertTrue(page.getChatClose());
        page.setChatClose();
        assertFalse(page.getChatClose());
        page.setShareOpen();
        assertTrue(page.getShareOpen());
        // No state is checked here; the call only has to run without throwing.
        page.messageListLength("Anna", 3);

        page.explicitTracking("site_custom");
        received(TRACKING + "site_custom");
        page.track("button");
        // track records an analytics hit under the Tracker log tag with action clicked and the
        // given label.
        assertTrue(AppHost.log("Tracker").stream().anyMatch(hit -> hit.endsWith("action=clicked, label=button}")));
        page.debug("hello");
        assertTrue(AppHost.log("MainActivity").contains("NativeInterface debug: hello"));
    }

    @Test
    public void screensAreReportedAndATapHidesTheKeyboardAndShowsTheBanner() throws Exception {
        start();
        // closeSplash finishes on a delayed step, so the looper clock runs on 1 s before checking
        // the banner.
        page.closeSplash();
        AppHost.runFor(1000);
        View banner = activity.findViewById(R.id.adView);
        // The banner is hidden before each screen callback, so a visible banner afterwards proves
        // that onChatScreen made it visible.
        banner.setVisibility(View.GONE);
        page.onQrScreen();
        received(TRACKING + "site_qr");
        banner.setVisibility(View.GONE);
        page.onChatScreen();
        received(TRACKING + "site_chat");
        assertEquals(View.VISIBLE, banner.getVisibility());

        page.showKeyboard();
        banner.setVisibility(View.GONE);
        View layout = activity.findViewById(R.id.main_layout);
        for (int tap = 0; tap < 2; tap++) { // the first is the tap that opened the keyboard
            assertTrue(view(R.id.web_view).hasFocus());
            long time = SystemClock.uptimeMillis();
            // Each tap is a DOWN then an UP 50 ms later on the main layout, which passes through
            // TouchInterceptView's intercept listener before reaching the children; the 400 ms
            // that follow let any delayed handling run.
            layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
            layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 10, 10, 0));
            AppHost.runFor(400);
        }
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Focus held through the first tap, so only the second tap clears it and brings the banner
        // back.
        assertFalse(view(R.id.web_view).hasFocus());
    }

    @Test
    public void outsideLinksOpenInTheBrowserAndOwnPagesStayInTheApp() throws Exception {
        start();
        XWalkView messenger = view(R.id.web_view);
        WhatsappResourceClient client = (WhatsappResourceClient) messenger.getResourceClient();
        // true means the client took over the load and started a browser intent for the outside
        // URL.
        assertTrue(client.shouldOverrideUrlLoading(messenger, "https://news.example/story"));
        assertEquals("https://news.example/story", shadowOf(activity).getNextStartedActivity().getDataString());
        // The messenger web page, the app's own FAQ page and the error page URL from resources all
        // stay in the view, so none of them returns true.
        for (String url : new String[] {"https://web.whatsapp.com/send", "http://messenger-app.example/APP/faq?lang=en",
                activity.getString(R.string.URL_ERROR_WHATSAPP)}) {
            assertFalse(url, client.shouldOverrideUrlLoading(messenger, url));
        }
        // The browser intent above was already consumed by getNextStartedActivity, so null here
        // means none of these three started an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pushRegistrationSendsTheTokenToTheOwnServer() throws Exception {
        // No activity is launched; only the server and the device id are needed for the
        // registration request.
        AppHost.startDevice();
        Robolectric.buildService(GCMRegistrationIntentService.class, new Intent()).create().startCommand(0, 1);
        String prefix = "http://messenger-app.example/APP/addnotification?lang=en&android_id=" + AppHost.DEVICE_ID + "&token=";
        AppHost.runUntil(() -> OwnServer.requests().stream().anyMatch(request -> request.startsWith(prefix)));
        // A request longer than the prefix proves that a non-empty token was sent.
        assertTrue(OwnServer.requests().stream().anyMatch(request -> request.startsWith(prefix) && request.length() > prefix.length()));
    }

    @Test
    public void pushMessageIsShownAsANotificationOpeningTheApp() {
        // Needs no server: the service only turns the message extra into a notification.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "000000000000").putExtra("message", "Hi there");
        Robolectric.buildService(GCMPushReceiverService.class, push).create().startCommand(0, 1);
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The message is posted with notification id 0.
        Notification shown = shadowOf(notifications).getNotification(0);
        assertEquals("Hi there", shadowOf(shown).getContentText());
        assertEquals(MainActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /**
     * Counts Tracker hits whose action is the given state and whose label is alive.
     */
    private long alive(String state) {
        return AppHost.log("Tracker").stream().filter(hit -> hit.endsWith("action=" + state + ", label=alive}")).count();
    }

    @Test
    public void timersAndLifeCycleReportAliveStateAndPauseResumeAndUnbind() throws Exception {
        start();
        // 200000 ms of looper clock produces exactly one foreground alive report.
        AppHost.runFor(200000);
        assertEquals(1, alive("foreground"));
        // Pausing the activity is passed on to the ad SDK, which logs pause; resume is passed on
        // the same way below.
        controller.pause();
        assertTrue(AppHost.log("AdColony").contains("pause"));
        AppHost.runFor(200000);
        // While paused, the same span reports background instead.
        assertEquals(1, alive("background"));
        controller.resume();
        assertTrue(AppHost.log("AdColony").contains("resume"));
        // finish comes first so that the destroy that follows happens while the activity is
        // finishing.
        activity.finish();
        controller.pause().stop().destroy();
        assertTrue(AppHost.log("AppIndex").stream().anyMatch(line -> line.startsWith("end:")));
        // Exactly one service connection, the billing binding, is released on destroy.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
        AppHost.runFor(1000);
        // The log is cleared after a further 1 s, so only output produced after shutdown is
        // counted below.
        ShadowLog.clear();
        AppHost.runFor(200000); // the page's script and the alive report stop with the app
        assertEquals(Arrays.asList(), AppHost.log("XWalkView"));
        assertEquals(0, alive("foreground") + alive("background"));
    }
}
