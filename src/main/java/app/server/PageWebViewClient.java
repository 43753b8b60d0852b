package app.server;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalnomex.simpegbatam.MainActivity;
import com.jalnomex.simpegbatam.R;

/**
 * Keeps the staff server's pages inside the WebView and opens other links outside the app. While a
 * page loads, MainActivity's progressDialog is shown.
 */
public class PageWebViewClient extends WebViewClient {
    public final Activity activity;
    public final WebFragment fragment;
    public final String host;

    public PageWebViewClient(Activity activity, WebFragment fragment, WebView webView, String url) {
        this.activity = activity;
        this.fragment = fragment;
        this.host = Uri.parse(url).getHost();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        if (host != null && host.equals(uri.getHost())) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        MainActivity mainActivity = (MainActivity) activity;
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
        fragment.swipeRefresh.setRefreshing(false);
    }
}
