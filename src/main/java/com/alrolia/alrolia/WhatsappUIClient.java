package com.alrolia.alrolia;

import android.net.Uri;
import android.webkit.ValueCallback;

import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

public class WhatsappUIClient extends XWalkUIClient {
    private Uri mNextFileUri;
    private boolean mShowChooser = true;

    public WhatsappUIClient(XWalkView view) {
        super(view);
    }

    @Override
    public void openFileChooser(XWalkView view, ValueCallback<Uri> uploadFile,
                                String acceptType, String capture) {
        if (mShowChooser) {
            //cancel
            uploadFile.onReceiveValue(null);
        } else {
            //upload
            uploadFile.onReceiveValue(mNextFileUri);
        }

        mShowChooser = true;
    }

    public void setNextFile(Uri fileUri) {
        mNextFileUri = fileUri;
        mShowChooser = false;
    }
}
