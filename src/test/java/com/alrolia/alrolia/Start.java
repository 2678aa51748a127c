package com.alrolia.alrolia;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.xwalk.core.XWalkView;

import java.io.File;
import java.net.URLConnection;

/**
 * The app's start on Robolectric, as a device starts it: the README's start command runs it,
 * the plain test command does not. -Dshare=FILE starts it as the target of a share of that file.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        String share = System.getProperty("share");
        if (share != null) {
            intent = new Intent(Intent.ACTION_SEND)
                    .setType(URLConnection.guessContentTypeFromName(share))
                    .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(share).getAbsoluteFile()));
        }
        MainActivity activity = AppHost.launch(intent).get();
        for (int second = 0; second < 5; second++) {
            AppHost.runFor(1000);
            Thread.sleep(200);
        }
        for (int id : new int[] {R.id.splash_view, R.id.web_view}) {
            XWalkView view = activity.findViewById(id);
            System.out.println(activity.getResources().getResourceEntryName(id) + " shows " + view.getUrl()
                    + (view.getVisibility() == XWalkView.VISIBLE ? " (visible)" : " (hidden)"));
        }
    }
}
