/*
 * Checks MainActivity's launch under Robolectric against the stub XWalkView and the stub own
 * server. The online test seeds a font size, launches, and checks the hidden action bar, each
 * view's URL, the messenger's user agent and zoom, both JavaScript interfaces, the preferences
 * written at launch, the logged config request and the started registration service, then waits
 * for the injected script in the XWalkView log. The offline test launches with no active network,
 * expects bundled error pages, then restores wifi and expects the remote pages again.
 */
package com.alrolia.alrolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.xwalk.core.XWalkView;

import java.util.Calendar;

import server.OwnServer;

/** The start, online and offline. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startLoadsBothViewsFetchesTheConfigAndRunsTheScript() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The font size is stored as the string "120" in the default preferences; the messenger
        // view must then report a text zoom of 120 instead of the stub's 100.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("fontsize", "120").commit();

        MainActivity activity = AppHost.launch(new Intent(Intent.ACTION_MAIN)).get();

        assertFalse(activity.getSupportActionBar().isShowing());
        XWalkView own = activity.findViewById(R.id.splash_view);
        XWalkView messenger = activity.findViewById(R.id.web_view);
        assertEquals("http://messenger-app.example/APP/splash?lang=en", own.getUrl());
        assertEquals("https://web.whatsapp.com/", messenger.getUrl());
        assertEquals(activity.getString(R.string.user_agent), messenger.getUserAgentString());
        assertEquals(120, messenger.getSettings().getTextZoom());
        assertTrue(own.getJavascriptInterface("NativeInterface") instanceof MainActivity.JsInterface);
        assertTrue(messenger.getJavascriptInterface("NativeInterface") instanceof MainActivity.JsInterface);

        // These are the activity's private preferences, a separate file from the default ones
        // seeded above.
        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
        assertEquals("sent with AlroLia", preferences.getString("send_by_text", ""));
        assertEquals(20, preferences.getInt("payment_first_count", 0));
        // Compared with today's day of month as read when this assertion runs.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), preferences.getInt("saved_day", 0));
        // The own server records the full URI, host included, because the app reaches it as an
        // HTTP proxy.
        assertTrue(OwnServer.requests().contains("http://messenger-app.example/APP/config.json?id=" + AppHost.DEVICE_ID));
        // Started services come back in start order; intents with no component are skipped until
        // the first explicit one, which must be the registration service, and an empty queue makes
        // the loop throw.
        Intent service = shadowOf(activity).getNextStartedService();
        while (service.getComponent() == null) {
            service = shadowOf(activity).getNextStartedService();
        }
        assertEquals(GCMRegistrationIntentService.class.getName(), service.getComponent().getClassName());

        // The stub XWalkView logs a load as the view's resource entry name, " load: " and the URL,
        // so only the opening of the script URL is matched.
        String script = "web_view load: javascript:(function() { if (document.getElementById('side'))";
        AppHost.runUntil(() -> {
            AppHost.runFor(1000);
            return AppHost.log("XWalkView").stream().anyMatch(line -> line.startsWith(script));
        });
        assertTrue(AppHost.log("XWalkView").stream().anyMatch(line -> line.startsWith(script)));
    }

    @Test
    public void offlineStartShowsTheErrorPagesUntilTheNetworkIsBack() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network, the app treats the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        MainActivity activity = AppHost.launch(new Intent(Intent.ACTION_MAIN)).get();
        XWalkView own = activity.findViewById(R.id.splash_view);
        XWalkView messenger = activity.findViewById(R.id.web_view);
        assertEquals("file:///android_asset/error_own_content.html", own.getUrl());
        assertEquals("file:///android_asset/error_messenger.html", messenger.getUrl());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Changing the shadow's network info sends no broadcast by itself, so the test sends
        // CONNECTIVITY_ACTION for the app's receiver.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // A zero run lets work queued by the broadcast finish before the URLs are read.
        AppHost.runFor(0);
        assertEquals("http://messenger-app.example/APP/splash?lang=en", own.getUrl());
        assertEquals("https://web.whatsapp.com/", messenger.getUrl());
    }
}
