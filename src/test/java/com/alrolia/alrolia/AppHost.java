package com.alrolia.alrolia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.InAppBillingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.OwnServer;

/** The host's part under Robolectric: the own-server stand-in, the store's billing service and the launch. */
final class AppHost {
    static final String DEVICE_ID = "5e1f0c2a9b3d4e67";

    /** Starts the own-server stand-in and gives the device its id. */
    static void startDevice() throws IOException {
        OwnServer.start(new File("stubs/server/data"));
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, DEVICE_ID);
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
        startDevice();
        registerBilling(billing);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        runUntil(ready);
        return controller;
    }

    static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", 0);
    }

    /** Answers the activity's last permission request as Android does, all with one result; gives the permissions asked for. */
    static List<String> answerPermissions(Activity activity, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(activity).grantPermissions(request.requestedPermissions);
        }
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, answer);
        return Arrays.asList(request.requestedPermissions);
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
