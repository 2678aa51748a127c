package com.alrolia.alrolia;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PermissionActivity extends AppCompatActivity {
    private static final String TAG = "PermissionActivity";

    private static int nextRequestCode = 2;

    protected abstract class DangerousAction {
        private String[] mPermissions;
        private String mNoPermissionTitle;
        private String mNoPermissionMessage;

        public DangerousAction(String permission, int noPermissionTitle, int noPermissionMessage) {
            this(permission, getResources().getString(noPermissionTitle), getResources().getString(noPermissionMessage));
        }
        private DangerousAction(String permission, String noPermissionTitle, String noPermissionMessage) {
            mPermissions = new String[]{permission};
            mNoPermissionTitle = noPermissionTitle;
            mNoPermissionMessage = noPermissionMessage;
        }
        public DangerousAction(String[] permissions, int noPermissionTitle, int noPermissionMessage) {
            this(permissions, getResources().getString(noPermissionTitle), getResources().getString(noPermissionMessage));
        }
        private DangerousAction(String[] permissions, String noPermissionTitle, String noPermissionMessage) {
            mPermissions = permissions;
            mNoPermissionTitle = noPermissionTitle;
            mNoPermissionMessage = noPermissionMessage;
        }
        public abstract void onPermissionGranted();
        /**
         * default action is to finish the activity
         */
        public void onPermissionDenied() {
            PermissionActivity.this.finish();
        }
        public void run() {
            performDangerousAction(this);
        }
    }

    public void performDangerousAction(DangerousAction action) {
        ArrayList<String> permissionsToGrant = new ArrayList<>();
        for (String permission: action.mPermissions) {
            int permissionCheck = ActivityCompat.checkSelfPermission(this, permission);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                permissionsToGrant.add(permission);
            }
        }
        if (permissionsToGrant.size() == 0) {
            action.onPermissionGranted();
        } else {
            Log.w(TAG, "Not all permissions granted. Requesting missing Permissions.");
            int requestCode = nextRequestCode;
            mRequestCodes.put(requestCode, action);
            nextRequestCode = (nextRequestCode + 1) % 256;
            ActivityCompat.requestPermissions(this,
                    permissionsToGrant.toArray(new String[permissionsToGrant.size()]),
                    requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        final DangerousAction action = mRequestCodes.get(requestCode);
        mRequestCodes.remove(requestCode);
        if (action == null) {
            Log.d(TAG, "Got unexpected permission result: " + requestCode);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            Log.d(TAG, "onRequestPermissionsResult permissions: " + permissions);
            Log.d(TAG, "onRequestPermissionsResul grantResults: " + grantResults);
            int countGranted = 0;
            if (grantResults.length != 0) {
                for (int grantResult: grantResults) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        countGranted++;
                    }
                }
                if (countGranted == grantResults.length) {
                    action.onPermissionGranted();
                    return;
                }
            }
            Log.e(TAG, "Permission not granted: results len = " + grantResults.length
                    + " Result code = " + (grantResults.length > 0 ? grantResults[0] : "(empty)"));

            DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    action.onPermissionDenied();
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(action.mNoPermissionTitle)
                    .setMessage(action.mNoPermissionMessage)
                    .setPositiveButton(R.string.ok, clickListener)
                    .setCancelable(false)
                    .show();

        }
    }

    private Map<Integer, DangerousAction> mRequestCodes = new HashMap<>();
}
