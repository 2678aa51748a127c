package com.alrolia.alrolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xwalk.core.XWalkView;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startLoadsTheSplashAndTheMessenger() throws Exception {
        MainActivity activity = AppHost.launch(new Intent(Intent.ACTION_MAIN)).get();
        assertFalse(activity.getSupportActionBar().isShowing());
        XWalkView own = activity.findViewById(R.id.splash_view);
        XWalkView messenger = activity.findViewById(R.id.web_view);
        assertEquals("http://messenger-app.example/APP/splash?lang=en", own.getUrl());
        assertEquals("https://web.whatsapp.com/", messenger.getUrl());
        assertTrue(AppHost.log("XWalkView").toString(), AppHost.log("XWalkView").contains("web_view load: https://web.whatsapp.com/"));
    }
}
