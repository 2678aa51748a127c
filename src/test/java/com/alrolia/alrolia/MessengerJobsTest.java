/*
 * Robolectric tests of MainActivity's messenger features: purchases and ads, menu and back
 * navigation, the own pages loaded into splash_view, shared images, send counting that gates the
 * ad-free page and pop-up ads, the message signature, notifications and image saving. Each test
 * launches through AppHost, builds a JsInterface on the activity and calls its methods directly.
 * Results are read from the views and action bar, from the "MainActivity" shared preferences that
 * AppHost.preferences returns, and from logs, where script run in the page appears under the
 * XWalkView tag. The helpers countUp and saveImage repeat the page's own call sequences so the
 * tests can inspect each step.
 */
package com.alrolia.alrolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.view.menu.MenuBuilder;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.xwalk.core.XWalkView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Base64;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

/** Purchase and ads, menu and back, the views, shares, counting, signature, notifications, images. */
@RunWith(RobolectricTestRunner.class)
public class MessengerJobsTest {
    private MainActivity activity;
    private MainActivity.JsInterface page;

    private void start(Intent intent) throws Exception {
        // AppHost.launch returns only after the ad view has logged, so ads have already been
        // requested when a test begins.
        activity = AppHost.launch(intent).get();
        page = activity.new JsInterface(activity);
    }

    private XWalkView view(int id) {
        return activity.findViewById(id);
    }

    /**
     * Script that the activity evaluates in a page is logged under XWalkView, so a substring match
     * shows whether a given script was run.
     */
    private boolean evaluated(String part) {
        return AppHost.log("XWalkView").stream().anyMatch(line -> line.contains(part));
    }

    @Test
    public void unpaidShowsAdsOpensTheStoreAndRebuildsTheBannerOnRotation() throws Exception {
        start(new Intent(Intent.ACTION_MAIN));
        // An unpaid launch shows the interstitial ad without any further call.
        assertTrue(AppHost.log("InterstitialAd").contains("interstitial shown: ca-app-pub-0000000000000000/0000000002"));
        assertFalse(page.getPaymentStatus());

        page.openBilling("adfree");
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        // openBilling starts the store purchase flow as an intent sender with request code 1001.
        assertEquals(1001, request.requestCode);

        View banner = activity.findViewById(R.id.adView);
        // A configuration change replaces the banner with a new view and puts it back as the first
        // child of the main layout.
        activity.onConfigurationChanged(new Configuration());
        assertNotSame(banner, activity.findViewById(R.id.adView));
        assertSame(activity.findViewById(R.id.adView), ((TouchInterceptView) activity.findViewById(R.id.main_layout)).getChildAt(0));
    }

    @Test
    public void purchaseTurnsAdsAndRatingOff() throws Exception {
        // Billing that reports the adfree item as owned in the purchase list it returns.
        InAppBillingService paid = new InAppBillingService(RuntimeEnvironment.getApplication()) {
            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                Bundle owned = super.getPurchases(apiVersion, packageName, type, continuationToken);
                owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").add("adfree");
                return owned;
            }
        };
        // A paid launch brings no ads, so instead of the ad log the launch waits for payment_done
        // to be stored as true.
        activity = AppHost.launch(new Intent(Intent.ACTION_MAIN), paid,
                () -> AppHost.preferences().getBoolean("payment_done", false)).get();
        page = activity.new JsInterface(activity);
        assertTrue(page.getPaymentStatus());
        assertTrue(page.getRatingHidden());
        // Being paid also stores admob_start as false and hides the rating, and no AdView output
        // is ever logged.
        assertFalse(AppHost.preferences().getBoolean("admob_start", true));
        assertTrue(AppHost.log("AdView").isEmpty());
    }

    @Test
    public void menuOpensOwnPagesAndBackOrStartReturnsToTheMessenger() throws Exception {
        start(new Intent(Intent.ACTION_MAIN));
        // A MenuBuilder lets the activity inflate its real menu without an action bar being drawn.
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_settings));
        // Own pages load into splash_view with an English language parameter; the messenger view
        // is hidden and the action bar gets the page's title and an up arrow.
        assertEquals("http://messenger-app.example/APP/settings?lang=en", view(R.id.splash_view).getUrl());
        assertEquals(View.GONE, view(R.id.web_view).getVisibility());
        assertEquals("Settings", activity.getSupportActionBar().getTitle());
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        activity.onBackPressed();
        assertEquals(View.VISIBLE, view(R.id.web_view).getVisibility());
        assertEquals("AlroLia", activity.getSupportActionBar().getTitle());

        activity.onOptionsItemSelected(menu.findItem(R.id.menu_faq));
        assertEquals("http://messenger-app.example/APP/faq?lang=en", view(R.id.splash_view).getUrl());
        // The start item hides the own page and shows the messenger again.
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_start));
        assertEquals(View.GONE, view(R.id.splash_view).getVisibility());

        activity.onBackPressed();
        // With the messenger showing, back runs script in the page that contains this class string
        // instead of leaving the app.
        assertTrue(evaluated("icon icon-x-viewer"));
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_exit));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageSwitchesSplashPassScreenAndAdFreePage() throws Exception {
        start(new Intent(Intent.ACTION_MAIN));
        // closeSplash finishes on a delayed step, so the clock runs on 1 s before the views are
        // checked.
        page.closeSplash();
        AppHost.runFor(1000);
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, view(R.id.web_view).getVisibility());
        assertEquals(View.GONE, view(R.id.splash_view).getVisibility());

        page.openHome();
        assertEquals("http://messenger-app.example/APP/pass?lang=en", view(R.id.splash_view).getUrl());
        assertFalse(activity.getSupportActionBar().isShowing());
        // The pass page hides the action bar and sets the home-button flag, which back clears
        // again after its own 1 s delay.
        assertTrue(page.getHomebuttonStatus());
        activity.onBackPressed();
        AppHost.runFor(1000);
        assertFalse(page.getHomebuttonStatus());
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, view(R.id.web_view).getVisibility());

        page.showAdFree();
        assertEquals("http://messenger-app.example/APP/adfree?lang=en", view(R.id.splash_view).getUrl());
        assertEquals("Go ad-free", activity.getSupportActionBar().getTitle());
        // closeBilling leaves the ad-free page and shows the messenger again.
        page.closeBilling();
        assertEquals(View.VISIBLE, view(R.id.web_view).getVisibility());

        page.openSplash();
        assertEquals("http://messenger-app.example/APP/splash?lang=en", view(R.id.splash_view).getUrl());
        assertFalse(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void sharedImageIsOfferedOnTheChatScreenAndUploadedToTheChosenContact() throws Exception {
        Uri shared = Uri.parse("content://media/external/images/7");
        // An image share: a send intent of type image/jpeg with a content URI as its stream.
        start(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, shared));
        // The share hint is not shown at launch; it only appears once the page reports the chat
        // screen.
        assertFalse(evaluated("share_hint"));
        page.onChatScreen();
        assertTrue(evaluated("Choose a contact to share with"));
        assertTrue(page.getShareOpen());

        page.startFileUpload();
        // The upload is delayed, so 2 s of clock pass before checking for the script that uses the
        // attach icon.
        AppHost.runFor(2000);
        assertTrue(evaluated("icon icon-clip"));
        AtomicReference<Uri> chosen = new AtomicReference<>();
        ((WhatsappUIClient) view(R.id.web_view).getUIClient()).openFileChooser(view(R.id.web_view), chosen::set, "*/*", "");
        assertEquals(shared, chosen.get());
    }

    @Test
    public void otherShareTypesAreIgnoredAndTheHintCanBeCancelled() throws Exception {
        // A text share is not offered on the chat screen; only image shares are.
        start(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello"));
        page.onChatScreen();
        assertFalse(evaluated("share_hint"));

        page.removeSharingHint();
        page.unsetShareOpen();
        // Removing the hint runs script that takes the hint element out of the page, and
        // unsetShareOpen clears the share flag.
        assertTrue(evaluated("shareHint.parentNode.removeChild(shareHint)"));
        assertFalse(page.getShareOpen());
    }

    /**
     * Returns an uncommitted editor with send_count already set, so a caller can add more keys
     * before committing.
     */
    private SharedPreferences.Editor preferences(int sendCount) {
        return AppHost.preferences().edit().putInt("send_count", sendCount);
    }

    /** Counts sent messages as the page does and gives the counts at which the ad-free page came instead. */
    private List<Integer> countUp(int times) {
        List<Integer> shownAt = new ArrayList<>();
        for (int i = 0; i < times; i++) {
            // Hidden before each call so that a page made visible by this call can be told apart
            // from an earlier one.
            view(R.id.splash_view).setVisibility(View.GONE);
            int before = AppHost.preferences().getInt("send_count", 0);
            page.sendCountUp();
            if (view(R.id.splash_view).getVisibility() == View.VISIBLE) {
                assertEquals("http://messenger-app.example/APP/adfree?lang=en", view(R.id.splash_view).getUrl());
                // When the ad-free page comes, the count does not move, so the count recorded is
                // the value before the call.
                assertEquals(before, AppHost.preferences().getInt("send_count", 0));
                shownAt.add(before);
            }
        }
        return shownAt;
    }

    @Test
    public void countingShowsTheAdFreePageFromTheFirstCountThenEveryNextCount() throws Exception {
        start(new Intent(Intent.ACTION_MAIN));
        // Trace: starting at 18, calls 1 and 2 count 18 to 20, call 3 shows the page at 20, calls
        // 4 to 6 count to 23, call 7 shows it at 23 (3 counts later), and call 8 counts to 24.
        preferences(18).putBoolean("pop_chat", false).putInt("payment_next_count", 3).commit();
        assertEquals(Arrays.asList(20, 23), countUp(8));
        assertEquals(24, AppHost.preferences().getInt("send_count", 0));

        preferences(20).putBoolean("payment_forced", true).commit();
        // With payment_forced set, every call shows the page and the count stays at 20.
        assertEquals(Arrays.asList(20, 20, 20), countUp(3));

        preferences(22).putBoolean("payment_forced", false).commit();
        page.closeBilling();
        // Runs any main-thread work that closeBilling posted before the next call.
        AppHost.runFor(0);
        // showCountKeyboard runs on a thread other than main, as it would from the page, and must
        // post its view changes to the main looper.
        Executors.newSingleThreadExecutor().submit(page::showCountKeyboard).get(); // the page's bridge thread
        AppHost.runFor(0);
        // From 22 the call counts to 23, focuses the messenger view and hides the banner.
        assertEquals(23, AppHost.preferences().getInt("send_count", 0));
        assertTrue(view(R.id.web_view).hasFocus());
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void everyPopCountMessagesThePopUpOfThePopModeComes() throws Exception {
        start(new Intent(Intent.ACTION_MAIN));
        preferences(4).putBoolean("payment_enabled", false).commit();
        // Cleared so that the interstitial from launch does not satisfy the check below.
        ShadowLog.clear();
        page.sendCountUp();
        page.sendCountUp();
        AppHost.runFor(0);
        // From 4 the two calls end at 5: one counted and the other brought the interstitial
        // instead of counting.
        assertEquals(5, AppHost.preferences().getInt("send_count", 0));
        assertTrue(AppHost.log("InterstitialAd").contains("interstitial shown: ca-app-pub-0000000000000000/0000000002"));

        // With pop_mode set to adcolony, the pop-up at this count is a video ad, which the ad SDK
        // logs after its 1 s delay.
        preferences(10).putString("pop_mode", "adcolony").commit();
        page.sendCountUp();
        AppHost.runFor(1000);
        assertTrue(AppHost.log("AdColony").contains("video shown: YOUR_ADCOLONY_MESSAGE_ZONE_ID"));
        page.sendCountUp();
        // Across both calls the count moves only from 10 to 11, one step for the two calls.
        assertEquals(11, AppHost.preferences().getInt("send_count", 0));
    }

    @Test
    public void everySendByCountTheSignatureIsAddedBeforeSendIsPressed() throws Exception {
        start(new Intent(Intent.ACTION_MAIN));
        preferences(10).commit();
        page.sendMessage();
        // The send script is run asynchronously, so the test polls until it has been logged.
        AppHost.runUntil(() -> evaluated("own_button"));
        // At count 10 the signature text with the app's page address is added to the message
        // before the script clicks the send button.
        assertTrue(evaluated("<br>sent with AlroLia messenger-app.example/APP/?lang=en\";"));

        // Cleared so that the signature script from the first send cannot match below.
        ShadowLog.clear();
        preferences(11).commit();
        page.sendMessage();
        // At count 11 only the click script runs and no signature is added.
        assertTrue(evaluated("document.getElementById(\"own_button\").parentElement.click();"));
        assertFalse(evaluated("sent with AlroLia"));
    }

    @Test
    public void newMessagesPostOneNotificationPerCountUntilCleared() throws Exception {
        start(new Intent(Intent.ACTION_MAIN));
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowLog.clear();
        page.newMessage("Anna", "Hello", "1");
        // A repeated call with the same count "1" posts no second notification, so only one
        // notification hit is tracked.
        page.newMessage("Anna", "Hello", "1");
        assertEquals(1, AppHost.log("Tracker").stream().filter(hit -> hit.contains("label=notification")).count());
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("New message from Anna", shadowOf(posted).getContentTitle());
        assertEquals(MainActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        // A new count "2" posts again, which makes a second tracked hit.
        page.newMessage("Anna", "Hello again", "2");
        assertEquals(2, AppHost.log("Tracker").stream().filter(hit -> hit.contains("label=notification")).count());
        assertTrue(page.hasNewMessage());

        page.noNewMessages();
        // noNewMessages cancels every posted notification and resets hasNewMessage.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertFalse(page.hasNewMessage());
    }

    /** Saves an image as the page does and answers the storage permission request as Android does. */
    private void saveImage(int result) throws Exception {
        // A real PNG from the server data is sent as a base64 data URI, the form the page's script
        // passes in.
        byte[] image = Files.readAllBytes(Paths.get("stubs/server/data/APP/background/blue.png"));
        // For this link the file is saved as cat.jpg.
        page.saveImage("data:image/png;base64," + Base64.getEncoder().encodeToString(image), "https://media.example/pictures/cat");
        // Saving asks only for storage permission, which is then answered with the given result.
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), AppHost.answerPermissions(activity, result));
    }

    @Test
    public void downloadedImageIsSavedToThePicturesFolderWithAnOpenDialog() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        start(new Intent(Intent.ACTION_MAIN));
        // A blob download is not fetched natively; it runs page script that reads the blob and
        // passes it back to saveImage.
        view(R.id.web_view).getDownloadListener().onDownloadStart("blob:https://web.whatsapp.com/1", "", "", "image/jpeg", 0);
        assertTrue(evaluated("NativeInterface.saveImage(reader.result,link)"));

        saveImage(PackageManager.PERMISSION_GRANTED);
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "AlroLia/cat.jpg");
        assertTrue(saved.length() > 0);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // button3 is the dialog's neutral button, which here says Open.
        android.widget.Button open = dialog.findViewById(android.R.id.button3);
        assertEquals("Open", open.getText().toString());
        open.performClick();
        AppHost.runFor(0);
        // Open offers the saved image through a chooser intent.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void refusedPermissionOrMissingStorageShowsADialogInstead() throws Exception {
        start(new Intent(Intent.ACTION_MAIN));
        saveImage(PackageManager.PERMISSION_DENIED);
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Without the storage permission no image can be saved.", shadowOf(refused).getMessage().toString());
        // Confirming the refusal dialog sends a permissionDenied hit to the tracker.
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.runFor(0);
        assertTrue(AppHost.log("Tracker").stream().anyMatch(hit -> hit.contains("action=permissionDenied")));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // With storage removed, even a granted permission ends in an error dialog instead of a
        // saved file.
        saveImage(PackageManager.PERMISSION_GRANTED);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("The image cannot be saved: no external storage is available.", message.getText().toString());
    }
}
