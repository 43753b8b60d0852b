/*
 * Tests the web pages that MainActivity shows in WebFragment from its drawer. It covers the POST
 * that loads a page, pull-to-refresh, the loading dialog, back navigation, the JavaScript bridge,
 * downloads and the file chooser. The PostRecordingWebView shadow replaces postUrl on the WebViews
 * in these tests, so the posted URL and body can be read back. post replays a recorded body
 * against the local server over a plain HTTP connection. Each test gets a logged-in MainActivity
 * from PosTestSupport.openMain and opens a page through its drawer menu action.
 */
package com.jalnomex.simpegbatam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.server.PageChromeClient;
import app.server.PageWebViewClient;
import app.server.WebFragment;

/** A web page from the drawer, its POST body, refresh, loading dialog, back, JS bridge, downloads, file chooser. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebPagesTest.PostRecordingWebView.class)
public class WebPagesTest {

    /** Records what the app posts, as a WebView would send it. */
    @Implements(WebView.class)
    public static class PostRecordingWebView extends ShadowWebView {
        /**
         * URLs and bodies are appended in pairs, so index i of each list belongs to the same post.
         */
        final List<String> urls = new ArrayList<>();
        final List<String> bodies = new ArrayList<>();

        /**
         * Nothing is loaded; the call is only recorded.
         */
        @Implementation
        protected void postUrl(String url, byte[] postData) {
            urls.add(url);
            // The body is decoded as UTF-8 so tests can search it for form fields such as authkey.
            bodies.add(new String(postData, StandardCharsets.UTF_8));
        }
    }

    /** A finger pulling the page down from its top. */
    private static void pullDown(SwipeRefreshLayout layout) throws Exception {
        // All events share one time stamp; only their order and positions matter to the layout.
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        // The touch starts 10 px from the top and moves down in 50 px steps to 1000 px, far enough
        // for the layout to enter its refreshing state, which is checked below.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 60; y <= 1000; y += 50) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 1000, 0));
        // One second of looper time lets the layout run its spinner animation after release.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(layout.isRefreshing());
        // Robolectric runs the spinner's animation without drawing it, so the end a drawn frame
        // would report to the spinner (the layout's child beside the page), which starts the refresh,
        // is reported here
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        // The spinner is whichever of the first two children is not the WebView.
        animationEnd.invoke(layout.getChildAt(layout.getChildAt(0) instanceof WebView ? 1 : 0));
    }

    private static WebFragment openBiodata(MainActivity main) {
        // The drawer choice is made through the menu action; idling then runs the fragment change
        // and the page's post.
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_biodata, 0);
        PosTestSupport.idle();
        return main.biodataFragment;
    }

    private static String post(String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        // Output must be enabled before getOutputStream, which otherwise throws; the reply is read
        // whole as UTF-8.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void pageIsPostedWithTheKeyAndBackWalksItsHistory() throws Exception {
        MainActivity main = PosTestSupport.openMain().get();
        WebFragment page = openBiodata(main);
        assertTrue(page.isVisible());
        assertEquals("Biodata", main.getTitle().toString());
        // the page is posted with the key, and the server answers that body with the user's own page
        PostRecordingWebView web = Shadow.extract(page.webView);
        // Exactly one post happens when the page opens.
        assertEquals(List.of("http://127.0.0.1:18080/page/biodata"), web.urls);
        // The body is the failure message, so a missing key shows what was actually posted.
        assertTrue(web.bodies.get(0), web.bodies.get(0).contains("authkey=" + main.authKey));
        assertTrue(post(web.urls.get(0), web.bodies.get(0)).contains("Budi Santoso"));

        // pulling the page down posts it again
        pullDown(page.swipeRefresh);
        // Refresh adds a second post identical to the first, so the key is sent again.
        assertEquals(2, web.urls.size());
        assertEquals(web.bodies.get(0), web.bodies.get(1));

        PageWebViewClient client = (PageWebViewClient) web.getWebViewClient();
        // The client's callbacks are called directly because the shadow loads nothing; page start
        // shows MainActivity's progress dialog and page finish hides it.
        client.onPageStarted(page.webView, page.url, null);
        assertTrue(main.progressDialog.isShowing());
        client.onPageFinished(page.webView, page.url);
        assertFalse(main.progressDialog.isShowing());

        // With history reported, back goes back within the page instead of leaving it.
        web.setCanGoBack(true);
        main.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
    }

    @Test
    public void bridgeAndDownloads() throws Exception {
        MainActivity main = PosTestSupport.openMain().get();
        WebFragment page = openBiodata(main);
        ShadowWebView web = shadowOf(page.webView);
        // The bridge is fetched under the name a page's script uses, Android.
        WebFragment.AndroidBridge bridge = (WebFragment.AndroidBridge) web.getJavascriptInterface("Android");
        // a page calls the bridge on the WebView's own thread
        Throwable[] failure = new Throwable[1];
        // Any exception on that thread is captured in failure, since otherwise it would not fail
        // the test.
        Thread bridgeThread = new Thread(() -> bridge.setWindowTitle("Data Pegawai"));
        bridgeThread.setUncaughtExceptionHandler((thread, e) -> failure[0] = e);
        bridgeThread.start();
        bridgeThread.join();
        assertNull(failure[0]);
        // Idling runs whatever the bridge posted to the main thread before the title is read.
        PosTestSupport.idle();
        assertEquals("Data Pegawai", main.getTitle().toString());
        bridge.showToast("Tersimpan");
        assertEquals("Tersimpan", ShadowToast.getTextOfLatestToast());

        byte[] pdf = "%PDF-1.4 test".getBytes(StandardCharsets.UTF_8);
        // The toast carries the saved file's path after its 15-character prefix, which
        // substring(15) strips to read the file back.
        bridge.getBase64FromBlobData("data:application/pdf;base64," + Base64.encodeToString(pdf, Base64.NO_WRAP));
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast.startsWith("PDF tersimpan: "));
        assertArrayEquals(pdf, Files.readAllBytes(new File(toast.substring(15)).toPath()));

        // a blob is fetched by script and comes back through the bridge
        web.getDownloadListener().onDownloadStart("blob:http://127.0.0.1:18080/1", "UA", "", "application/pdf", 0);
        // The blob URL is handed to script loaded into the page, which passes the data back
        // through the bridge's getBase64FromBlobData.
        assertTrue(web.getLastLoadedUrl().contains("Android.getBase64FromBlobData(base64data)"));
        // An ordinary URL instead becomes one request to the system DownloadManager.
        web.getDownloadListener().onDownloadStart("http://127.0.0.1:18080/slip.pdf", "UA",
                "attachment; filename=slip.pdf", "application/pdf", 10);
        DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
    }

    @Test
    public void fileChooserAnswersThePageThroughRequest100() throws Exception {
        MainActivity main = PosTestSupport.openMain().get();
        WebFragment page = openBiodata(main);
        PageChromeClient chrome = (PageChromeClient) shadowOf(page.webView).getWebChromeClient();
        // A one-element array lets the lambdas store what the page callback received.
        Uri[][] answer = new Uri[1][];

        chrome.onShowFileChooser(page.webView, value -> answer[0] = value, null);
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        // MainActivity uses request code 100 to route the chooser's result to the page's pending
        // callback.
        assertEquals(100, chooser.requestCode);
        Uri picked = Uri.parse("content://media/external/file/7");
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, answer[0]);
        // The stored callback is cleared once answered, so a later result cannot answer it twice.
        assertNull(main.filePathCallback);

        // with a camera and its permission the chooser also offers a photo, returned without data
        main.hasCamera = true;
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        chrome.onShowFileChooser(page.webView, value -> answer[0] = value, null);
        chooser = shadowOf(main).getNextStartedActivityForResult();
        // The camera intent is the chooser's first initial intent.
        Intent camera = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        // A camera result carries no data, so the answer is the output URI the camera intent was
        // given.
        assertArrayEquals(new Uri[]{camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)}, answer[0]);

        // a cancel answers nothing; the next pick leaves that answered callback alone
        int[] calls = new int[1];
        chrome.onShowFileChooser(page.webView, value -> {
            calls[0]++;
            answer[0] = value;
        }, null);
        chooser = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertNull(answer[0]);
        chrome.onShowFileChooser(page.webView, value -> answer[0] = value, null);
        // After the cancel, the next chooser must not call the earlier callback again, which a
        // count of one confirms.
        assertEquals(1, calls[0]);
    }

    @Test
    public void aChosenFileKeepsThePageItWasChosenFor() throws Exception {
        ActivityController<MainActivity> controller = PosTestSupport.openMain();
        MainActivity main = controller.get();
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_layanan, 0);
        PosTestSupport.idle();
        PostRecordingWebView web = Shadow.extract(main.layananFragment.webView);
        // Posts made while opening the page; a reload after the restart would add to this count.
        int posts = web.urls.size();
        ((PageChromeClient) web.getWebChromeClient()).onShowFileChooser(main.layananFragment.webView, value -> { }, null);
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        // MainActivity is stopped before the result arrives, as it would be behind the chooser.
        controller.pause().stop();
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/file/7")));
        controller.restart().start().resume();
        PosTestSupport.idle();
        assertEquals(posts, web.urls.size());
    }
}
