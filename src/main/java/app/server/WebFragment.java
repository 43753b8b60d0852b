/*
 * Shows one web page inside a fragment, loading it with an HTTP POST whose body carries the host
 * activity's auth key, and loading it again on swipe-to-refresh or when the static reloadUrl flag
 * is set. newInstance stores the title and URL in the arguments, onCreate reads them back, and
 * onCreateView sets up the WebView, the script bridge and download handling before the first load.
 * Ordinary downloads go to the system DownloadManager with the page's cookies. For blob: URLs,
 * injected script reads the data inside the page and returns it as a base64 data URL through the
 * bridge, and it is then written as a PDF into the public Downloads folder.
 */
package app.server;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalnomex.simpegbatam.MainActivity;
import com.jalnomex.simpegbatam.R;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

public class WebFragment extends Fragment {

  private static final String TAG = "WebFragment";
  private static final String ARG_TITLE = "title";
  private static final String ARG_URL = "url";
  /**
   * Name under which AndroidBridge is visible to page script; the script built in
   * getBase64StringFromBlobUrl calls Android.getBase64FromBlobData, so the two must change
   * together.
   */
  private static final String JSInterface = "Android";

  public SwipeRefreshLayout swipeRefresh;
  public String url;
  public String title;
  public MainActivity activity;
  public WebView webView;

  /**
   * Static, so one flag is shared by every WebFragment; loadPage clears it, so only the first
   * fragment to reach onResume or become visible after it is set does the reload.
   */
  public static boolean reloadUrl;

  @Override public void onCreate(Bundle savedInstanceState) {
    Log.v(TAG, "--onCreate");
    super.onCreate(savedInstanceState);
    final Bundle args = getArguments();
    // Without arguments, title and url stay null.
    if (args != null) {
      title = args.getString(ARG_TITLE);
      url = getArguments().getString(ARG_URL);
    }
  }

  /**
   * Called when a fragment transaction shows or hides this fragment, which does not pass through
   * onResume; becoming visible puts back this page's title and honours a pending reload.
   */
  @Override public void onHiddenChanged(boolean hidden) {
    Log.d(TAG, "onHiddenChanged: " + isHidden());
    Log.d(TAG, "reloadUrl=" + reloadUrl);
    if (!hidden) {
      activity.setTitle(title);
      if (reloadUrl) {
        // reload page
        loadPage();
      }
    }
  }

  @Override public void onResume() {
    super.onResume();
    Log.d(TAG, "onResume: " + isHidden());
    Log.d(TAG, "reloadUrl=" + reloadUrl);
    // Only the flag is checked here, so a hidden fragment that resumes also reloads and consumes
    // the flag.
    if (reloadUrl) {
      // reload page
      loadPage();
    }
  }

  @Override public void onStart() {
    super.onStart();
  }

  /**
   * Title and URL go into the arguments bundle rather than fields, because the framework keeps the
   * arguments when it recreates the fragment, and onCreate reads them from there.
   */
  public static WebFragment newInstance(String title, String url) {
    WebFragment fragment = new WebFragment();
    Bundle bundle = new Bundle();
    bundle.putString(ARG_TITLE, title);
    bundle.putString(ARG_URL, url);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
  }

  /**
   * Inflates the layout and wires the WebView; the first loadPage call at the end runs only after
   * webView and activity are set, which loadPage needs.
   */
  @SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Log.v(TAG, "--onCreateView");

    final View view = inflater.inflate(R.layout.fragment_web, container, false);
    // The cast requires the host to be a MainActivity; any other host throws ClassCastException
    // here.
    activity = (MainActivity) getActivity();
    activity.setTitle(title);

    webView = view.findViewById(R.id.webView);

    webView
        .setWebViewClient(new PageWebViewClient(getActivity(), this, webView, url));
    webView.setWebChromeClient(new PageChromeClient(getActivity()));
    final WebSettings settings = webView.getSettings();
    settings.setJavaScriptEnabled(true);
    // File URLs may be loaded, but the next two settings stop script on a file page from reading
    // other files or other origins.
    settings.setAllowFileAccess(true);
    settings.setAllowFileAccessFromFileURLs(false);
    settings.setAllowUniversalAccessFromFileURLs(false);
    settings.setGeolocationEnabled(true);
    settings.setAppCacheEnabled(false);
    // The bridge gets the application context, which its Toasts use.
    webView.addJavascriptInterface(new AndroidBridge(activity.getApplicationContext()), JSInterface);
    webView.setDownloadListener(new DownloadListener() {
      @Override public void onDownloadStart(String url, String userAgent,
                                            String contentDisposition, String mimetype,
                                            long contentLength) {
        Log.v(TAG, "--onDownloadStart");
        Log.d(TAG, "url=" + url);

        // A blob: URL only exists inside the page, so DownloadManager cannot fetch it; the data is
        // pulled out by script instead, and the method returns before any DownloadManager work.
        if (url.startsWith("blob:")) {

          // record in the crash log which page the blob came from
          FirebaseCrashlytics.getInstance().log("blob is from: " + webView.getUrl());

          getBase64StringFromBlobUrl(webView, url);
          return;
        }

        final Context context = activity.getApplicationContext();
        Toast.makeText(context, url, Toast.LENGTH_LONG).show();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType(mimetype);
        // DownloadManager fetches the file outside the WebView, so the page's cookies and user
        // agent are copied onto the request to present the same session.
        String cookies = CookieManager.getInstance().getCookie(url);
        request.addRequestHeader("Cookie", cookies);
        request.addRequestHeader("User-Agent", userAgent);
        request.setDescription(context.getString(R.string.app_name));
        // The same guessed name is used for the notification title and the saved file, from the
        // URL, Content-Disposition and MIME type.
        request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimetype));
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED); //Notify client once download is completed!
        request.setDestinationInExternalPublicDir(
            Environment.DIRECTORY_DOWNLOADS,
            URLUtil.guessFileName(url, contentDisposition, mimetype));
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // If the system gives no DownloadManager, the user sees a failure Toast and nothing is
        // queued.
        if (dm == null) {
          Toast.makeText(
              context,
              R.string.download_manager_failed,
              Toast.LENGTH_LONG)
              .show();
          return;
        }
        dm.enqueue(request);
      }
    });

    swipeRefresh = view.findViewById(R.id.swipeRefresh);
    swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override public void onRefresh() {
        loadPage();
      }
    });

    // Loads the page as soon as the view exists; later loads come from refresh, onResume or
    // onHiddenChanged.
    loadPage();

    return view;
  }

  /**
   * Needs webView and activity, so it only works after onCreateView.
   */
  public final void loadPage() {
    Log.v(TAG, "--loadPage");
    Log.d(TAG, "mUrl=" + url);

    // Logs only whether a key exists, never its value.
    Log.v(TAG, "myToken=" + (activity.authKey == null ? "null" : "***"));

    // A POST rather than a GET, so every load and refresh resends the body built by
    // AuthHelper.buildParams from the current auth key.
    webView.postUrl(url, AuthHelper.buildParams(getContext(), activity.authKey).getBytes());

    // Clearing the shared flag here means any later onResume or onHiddenChanged skips the reload
    // until it is set again.
    reloadUrl = false;
  }

  // Obtain the content for the pdfURL as base64 data
  private void getBase64StringFromBlobUrl(WebView webView, String blobUrl) {

    Log.v(TAG, "--getBase64StringFromBlobUrl");

    // The script fetches the blob inside the page, where the URL is valid, and reads it with
    // FileReader as a data URL. It then passes the result to Android.getBase64FromBlobData. Only a
    // status 200 response is forwarded; otherwise nothing comes back and no file is written.
    webView.loadUrl(
        "javascript: var xhr = new XMLHttpRequest();"
            + "xhr.open('GET', '"
            + blobUrl
            + "', true);"
            + "xhr.setRequestHeader('Content-type','application/pdf');"
            + "xhr.responseType = 'blob';"
            + "xhr.onload = function(e) {"
            + "    if (this.status == 200) {"
            + "        var blobPdf = this.response;"
            + "        var reader = new FileReader();"
            + "        reader.readAsDataURL(blobPdf);"
            + "        reader.onloadend = function() {"
            + "            base64data = reader.result;"
            + "            Android.getBase64FromBlobData(base64data);"
            + "        }"
            + "    }"
            + "};"
            + "xhr.send();");
  }

  public class AndroidBridge {
    public Context context;

    public AndroidBridge(Context context) {
      this.context = context;
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void setWindowTitle(String windowTitle) {
      // Bridge calls arrive on a WebView thread, not the UI thread, so the title change is posted
      // to the UI thread.
      activity.runOnUiThread(() -> activity.setTitle(windowTitle));
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void getBase64FromBlobData(String base64Data) throws IOException {
      Log.v(TAG, "--getBase64FromBlobData");
      String dateTime = DateFormat.getDateTimeInstance().format(new Date());
      // The name embeds the current date and time in the device locale's default format, giving
      // download_<date time>_.pdf in the public Downloads directory.
      File file = new File(Environment.getExternalStoragePublicDirectory(
          Environment.DIRECTORY_DOWNLOADS) + "/download_" + dateTime + "_" + ".pdf");
      // An IOException from the write leaves the method before the Toast is shown.
      convertBase64StringToPdfAndStoreIt(base64Data, file);
      Toast.makeText(context, context.getString(R.string.msg_pdf_downloaded, file.getPath()),
                     Toast.LENGTH_SHORT)
          .show();
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void showToast(String message) {
      Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * FileReader yields a data URL such as data:application/pdf;base64,JVBER...; only that exact PDF
   * prefix is removed before decoding, so a blob of any other type keeps its prefix in the decoded
   * input.
   */
  private void convertBase64StringToPdfAndStoreIt(String base64PDf, File file)
      throws IOException {
    String PdfContentPartern = "data:application/pdf;base64,";
    byte[] pdfAsBytes =
        Base64.decode(base64PDf.replaceFirst("^" + PdfContentPartern, ""), Base64.DEFAULT);
    // Opened with append false, so an existing file of the same name is overwritten;
    // try-with-resources closes the stream even when the write throws.
    try (FileOutputStream os = new FileOutputStream(file, false)) {
      os.write(pdfAsBytes);
      os.flush();
    }
  }
}
