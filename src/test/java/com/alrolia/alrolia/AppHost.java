package com.alrolia.alrolia;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.InAppBillingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.OwnServer;

/** The host's part under Robolectric: the own-server stand-in, the store's billing service and the launch. */
final class AppHost {
    static final String DEVICE_ID = "5e1f0c2a9b3d4e67";

    static void startServer() throws IOException {
        OwnServer.start(new File("stubs/server/data"));
    }

    /** Registers the store's billing service for the app's bind intent, as the device would have it. */
    static void registerBilling(IInAppBillingService.Stub billing) {
        Intent bind = new Intent(InAppBillingService.BIND_ACTION).setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "InAppBillingService"), billing);
    }

    /** Launches MainActivity unpaid on a device with an id and waits until the config has brought the ads. */
    static ActivityController<MainActivity> launch(Intent intent) throws IOException {
        return launch(intent, new InAppBillingService(RuntimeEnvironment.getApplication()), () -> !log("AdView").isEmpty());
    }

    static ActivityController<MainActivity> launch(Intent intent, IInAppBillingService.Stub billing, BooleanSupplier ready)
            throws IOException {
        startServer();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, DEVICE_ID);
        registerBilling(billing);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        runUntil(ready);
        return controller;
    }

    static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", 0);
    }

    /** Runs the main looper, in real time too, until the condition holds (10 s at most). */
    static void runUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper's clock on by the given milliseconds. */
    static void runFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The messages logged under a tag. */
    static List<String> log(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
