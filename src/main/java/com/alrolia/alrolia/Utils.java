package com.alrolia.alrolia;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.XWalkView;

class Utils {
    private static final String TAG = "Utils";

    static String formatURL(Context oContext, String sURL)
    {
        String language = oContext.getResources().getString(R.string.language);
        return String.format(sURL, language);
    }

    static String formatURL(Context oContext, int resourceID)
    {
        Resources res = oContext.getResources();
        return formatURL(oContext, res.getString(resourceID));
    }

    /* Checks if external storage is available for read and write */
    private static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /* Create a directory for the app on the SD Card */
    private static File getAlbumStorageDir(String albumName) {
        // Get the directory for the user's public pictures directory.
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), albumName);
        if (!file.mkdirs()) {
            Log.e(TAG, "Directory not created: " + file.getAbsolutePath());
        }
        return file;
    }

    static boolean isNetworkAvailable(Context oContext) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) oContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static void uploadFile(Uri fileURI, final XWalkView mWebView, WhatsappUIClient mWebUiClient) {
        mWebUiClient.setNextFile(fileURI);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // click clip-button
                String code = "javascript:(function() { var clickEvent = document.createEvent('MouseEvents');"
                        + "clickEvent.initEvent(\"mousedown\", true, true);"
                        + "document.getElementsByClassName(\"icon icon-clip\")[0].dispatchEvent(clickEvent);"
                        + "})()";
                mWebView.load(code, null);
            }
        }, 1000);

        Handler handler2 = new Handler();
        handler2.postDelayed(new Runnable() {
            public void run() {
                // this code replace arrow-shortcut-button in WhatsApp
                String code2 = "javascript:(function() { "
                        + "document.getElementsByClassName(\"menu-item menu-shortcut\")[1].innerHTML ="
                        + "'<img src=\"file:///android_asset/arrow-up.png\">';"
                        + "document.getElementsByClassName(\"menu-item menu-shortcut\")[2].remove();"
                        + "document.getElementsByClassName(\"menu-item menu-shortcut\")[2].remove();"
                        + "})()";
                mWebView.load(code2, null);
            }
        }, 2000);
    }

    private static class TrackingTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            try {
                URL url = new URL(params[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                try {
                    return urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK;
                } finally {
                    urlConnection.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    static void sendTrackingUpdate(Context oContext, String aktion) {

        String android_id = Settings.Secure.getString(oContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        String url = oContext.getString(R.string.URL_TRACKING) + "?id=" + android_id + "&language=" + oContext.getString(R.string.language);
        if (!aktion.isEmpty()) url += "&aktion=" + aktion;

        Log.d(TAG, "sendTrackingUpdate: "+url);
        // send tracking to server
        new TrackingTask().execute(url);
    }

    static void loadConfig(final MainActivity oMain, final Context oContext, String sURL, final SharedPreferences preferences, final boolean payment_done, final boolean fromStart) {

        final String android_id = Settings.Secure.getString(oContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        final String finalURL = sURL+"?id="+android_id;
        new UrlDownloader(finalURL) {
            @Override
            public void onDownLoadFinished(String sURLContent) {
                try {

                    JSONObject cfg = new JSONObject(sURLContent);
                    //optBoolean or optInt if there is no fieldname in JSON

                    SharedPreferences.Editor editor = preferences.edit();

                    if (payment_done)
                    {
                        editor.putBoolean("send_by_enabled", false);
                        editor.putBoolean("payment_enabled", false);
                        editor.putBoolean("payment_forced", false);
                        editor.putBoolean("payment_done", true);

                        editor.putBoolean("admob_start", false);

                        editor.putBoolean("pop_start", false);
                        editor.putBoolean("pop_chat", false);
                        editor.putInt("pop_count", 0);
                        editor.putInt("send_by_count", 0);
                        editor.putString("pop_mode", "");
                    }
                    else
                    {
                        editor.putBoolean("send_by_enabled", cfg.optBoolean("send_by_enabled"));
                        editor.putBoolean("payment_enabled", cfg.optBoolean("payment_enabled"));
                        editor.putBoolean("payment_forced", cfg.optBoolean("payment_forced"));
                        editor.putBoolean("payment_done", false);

                        editor.putBoolean("admob_start", cfg.optBoolean("admob_start"));

                        editor.putBoolean("pop_start", cfg.optBoolean("pop_start"));
                        editor.putBoolean("pop_chat", cfg.optBoolean("pop_chat"));
                        editor.putInt("pop_count", cfg.optInt("pop_count"));
                        editor.putInt("send_by_count", cfg.optInt("send_by_count"));
                        editor.putString("pop_mode", cfg.optString("pop_mode"));
                    }

                    editor.putString("payment_URL", cfg.optString("payment_URL", ""));
                    editor.putString("send_by_text", cfg.optString("send_by_text", "send by"));
                    editor.putString("send_by_URL", cfg.optString("send_by_URL", "messenger-app.example"));
                    editor.putInt("payment_first_count", cfg.optInt("payment_first_count", 100));
                    editor.putInt("payment_next_count", cfg.optInt("payment_next_count", 10));

                    editor.apply();

                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

                if (fromStart && !payment_done) oMain.afterConfig();
            }
        };
    }

    static boolean saveImageWithPermission(final Context oContext, Bitmap imageToSave, String sURL) {
        boolean bRet = false;
        if (!isExternalStorageWritable()) {
            // Show no SDCARD-Dialog
            new AlertDialog.Builder(oContext)
                    .setTitle(R.string.error_storage)
                    .setMessage(R.string.error_storage_message)
                    .setPositiveButton(R.string.ok, null).show();
        } else {
            File myDir = Utils.getAlbumStorageDir("AlroLia");
            String fileName = sURL.substring(sURL.lastIndexOf("/"))+".jpg";
            final File file = new File(myDir, fileName);
            try {
                OutputStream fOut = new FileOutputStream(file);
                imageToSave.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.close();
            } catch (IOException e) {
                e.printStackTrace();
                return bRet;
            }

            MediaScannerConnection.scanFile(oContext, new String[]{file.getAbsolutePath()}, null, null);

            new AlertDialog.Builder(oContext, R.style.ImageDialogTheme)
                    .setTitle(R.string.image_saved)
                    .setMessage(R.string.images_saved_message)
                    .setNeutralButton(R.string.images_saved_open, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(file), "image/*");
                            oContext.startActivity(Intent.createChooser(intent, "Open with"));
                        }
                    })
                    .setPositiveButton(R.string.ok, null).show();
            bRet =  true;
        }
        return bRet;
    }

    static String saveBackgroundWithPermission(Context oContext, Bitmap imageToSave, String sBackgroundURL) {
        File myDir = Utils.getAlbumStorageDir("AlroLia");
        final File file = new File(myDir, sBackgroundURL);
        try {
            OutputStream fOut = new FileOutputStream(file);
            imageToSave.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        MediaScannerConnection.scanFile(oContext, new String[]{file.getAbsolutePath()}, null, null);

        return Uri.fromFile(file).toString();
    }
}
