/*
 * Ties a WebView's page loads to the host activity's progress dialog and the fragment's
 * pull-to-refresh. Each page start shows the dialog, which is created once and then reused, and
 * each finish dismisses it and stops the refresh spinner.
 */
package app.server;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalnomex.simpegbatam.MainActivity;
import com.jalnomex.simpegbatam.R;

/**
 * Shows MainActivity's progressDialog while a staff server page loads and ends the pull-to-refresh
 * when it has loaded.
 */
public class PageWebViewClient extends WebViewClient {
    public final Activity activity;
    public final WebFragment fragment;

    public PageWebViewClient(Activity activity, WebFragment fragment, WebView webView, String url) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        MainActivity mainActivity = (MainActivity) activity;
        // Nothing is shown for an activity that is already closing.
        if (mainActivity.isFinishing()) {
            return;
        }
        if (mainActivity.progressDialog == null) {
            mainActivity.progressDialog = new ProgressDialog(mainActivity);
            mainActivity.progressDialog.setMessage(mainActivity.getString(R.string.page_loading));
        }
        mainActivity.progressDialog.show();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        MainActivity mainActivity = (MainActivity) activity;
        if (mainActivity.progressDialog != null) {
            mainActivity.progressDialog.dismiss();
        }
        // Stops the spinner whether the load began from a pull or from code.
        fragment.swipeRefresh.setRefreshing(false);
    }
}
