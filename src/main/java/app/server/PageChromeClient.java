/*
 * Handles a web page's request to pick files by opening a system chooser from MainActivity. The
 * callback and any camera photo uri are parked in MainActivity's fields, because the chosen result
 * arrives there later as request 100.
 */
package app.server;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.jalnomex.simpegbatam.MainActivity;
import com.jalnomex.simpegbatam.R;

/**
 * Answers a page's file input: a chooser for any file and, when the device has a camera and the
 * camera permission is granted, a photo. MainActivity receives the result as request 100 and hands
 * it to the pending filePathCallback.
 */
public class PageChromeClient extends WebChromeClient {
    public final Activity activity;

    public PageChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        MainActivity mainActivity = (MainActivity) activity;
        mainActivity.filePathCallback = filePathCallback;
        // Cleared so that a photo uri from an earlier chooser is not taken for this one.
        mainActivity.cameraImagePath = null;

        Intent contentIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentIntent.setType("*/*");
        Intent chooserIntent = Intent.createChooser(contentIntent, mainActivity.getString(R.string.choose_file));

        if (mainActivity.hasCamera) {
            if (mainActivity.hasPermission(3)) {
                // An empty MediaStore entry gives the camera a uri to write the photo to, and its
                // string is kept in cameraImagePath.
                Uri photoUri = mainActivity.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                if (photoUri != null) {
                    mainActivity.cameraImagePath = photoUri.toString();
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent});
                }
            } else {
                // Without the permission this chooser offers files only; the permission request
                // does not hold it back.
                mainActivity.requestPermission(3);
            }
        }
        mainActivity.startActivityForResult(chooserIntent, 100);
        // Returning true tells the WebView the app will answer filePathCallback.
        return true;
    }
}
