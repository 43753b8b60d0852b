/*
 * Hosts a navigation drawer whose items swap the home page, several web pages, an about page and a
 * position page in one container, by showing the chosen fragment and hiding the rest in a single
 * transaction. Each resume passes through the same gates in turn: the splash screen (request 102),
 * then login (request 101), then the content, with onActivityResult setting the splashStatus and
 * loginStatus flags those gates read. The last drawer item is remembered in lastDrawerSelected,
 * saved across recreation, and replayed on each resume that gets through the gates. The activity
 * also answers page file choosers (request 100), asks for runtime permissions, stores the
 * messaging token and creates the notification channel. It runs the exit and logout flow, which
 * either ends the process or sends a logout request to the server.
 */
package com.jalnomex.simpegbatam;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.ValueCallback;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.about.AboutFragment;
import app.location.PositionFragment;
import com.android.volley.Request;

import app.network.VolleySingleton;
import app.server.AppSettings;
import app.server.AuthenticatedRequest;
import app.server.MainErrorListener;
import app.server.MainResponseListener;
import app.server.RootChecker;
import app.server.WebFragment;

import com.jalnomex.simpegbatam.ui.home.HomeFragment;
import com.jalnomex.simpegbatam.ui.login.LoginActivity;
import com.jalnomex.simpegbatam.ui.message.MessageActivity;
import com.jalnomex.simpegbatam.ui.setting.SettingActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class MainActivity extends AppCompatActivity
{
    public DrawerLayout        drawerLayout;
    public androidx.appcompat.app.ActionBarDrawerToggle    drawerToggle;
    public NavigationView      navigationView;
    public Toolbar             toolbar;
    public AboutFragment       aboutFragment;
    public PositionFragment    posisiFragment;
    /**
     * Set in onCreate from whether the device reports any camera feature.
     */
    public boolean hasCamera = false;
    /**
     * Loaded from preferences in onCreate (empty when none is stored), then replaced by the
     * "authkey" extra of a successful login result.
     */
    public String authKey;
    public String baseUrl;
    /**
     * Tags under which the web fragments are added; onActivityResult and onBackPressed look
     * fragments up by these tags, so they must match the names passed to showWebFragment.
     */
    public String[] menuTags = {"biodata","layanan","kalender","bantuan","kinerja","presensi"};
    /**
     * Gate read by onResume: while false and the splash is done, each resume starts login. Saved
     * in onSaveInstanceState.
     */
    public boolean loginStatus = false;
    /**
     * True only when the exit comes from the drawer's exit item; it selects the exit message that
     * mentions clearing and makes doLogOut clear the stored key.
     */
    public boolean clearAuthKey = false;
    /**
     * Gate read by onResume: while false, each resume launches the splash screen. It is set by any
     * splash result and reset only by a status-3 retry.
     */
    public boolean splashStatus = false;
    /**
     * True while the alert opened from a notification is showing. onResume returns early and
     * drawer selections are refused until the 104 result clears it.
     */
    public boolean openedFromNotification = false;
    /**
     * Set when a page's file chooser is answered, so the resume after it keeps the page as it is.
     */
    public boolean fileChooserAnswered = false;
    /**
     * Set once the home fragment has been shown, so onResume does not show it again when no drawer
     * item has been chosen.
     */
    public boolean homeShown = false;

    /**
     * Item id to replay on resume, or -1 when nothing has been chosen yet.
     */
    public int lastDrawerSelected = -1;
    /**
     * Counts splash results since the last success; three status-3 results in a row end the
     * activity.
     */
    public int retryCount = 0;

    /**
     * All fragments are built once in onCreate and then only shown or hidden; hideOtherFragments
     * relies on every one of them being non-null.
     */
    public HomeFragment homeFragment;
    public WebFragment biodataFragment;
    public WebFragment layananFragment;
    public WebFragment kalenderFragment;
    public WebFragment bantuanFragment;
    public WebFragment kinerjaFragment;
    public WebFragment presensiFragment;

    /**
     * Dismissed in onPause whenever it has been assigned.
     */
    public ProgressDialog progressDialog;

    // Pending file chooser callback and the path of a photo taken by the camera
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * Used as the chosen file when the camera returns OK with no data, and deleted when the result
     * is not OK and the path starts with "file:".
     */
    public String cameraImagePath;

    // Performs item selection by menu item
    public boolean selectDrawerItem(int itemId, boolean checked, boolean reload) {
        // Records the chosen item id in crash reports.
        FirebaseCrashlytics.getInstance().setCustomKey("item_checked",Integer.toString(itemId));
        if (checked)
            navigationView.setCheckedItem(itemId);
        if (itemId == R.id.nav_exit) {
            // The exit item never becomes lastDrawerSelected, so a later resume cannot replay the
            // exit.
            clearAuthKey = true;
            showExitDialog();
        } else {
            // Stored before the branch runs, so a position selection that is then refused still
            // becomes the item onResume replays.
            lastDrawerSelected = itemId;
            if (itemId == R.id.nav_home) {
                showHomeFragment();
            } else if (itemId == R.id.nav_biodata) {
                // Biodata does not take the reload argument and keeps whatever reloadUrl it
                // already has.
                showWebFragment(biodataFragment,"biodata");
            } else if (itemId == R.id.nav_layanan) {
                layananFragment.reloadUrl = reload;
                showWebFragment(layananFragment, "layanan");
            } else if (itemId == R.id.nav_kalender) {
                kalenderFragment.reloadUrl = reload;
                showWebFragment(kalenderFragment, "kalender");
            } else if (itemId == R.id.nav_bantuan) {
                // Bantuan always reloads, whatever reload says.
                bantuanFragment.reloadUrl = true;
                showWebFragment(bantuanFragment, "bantuan");
            } else if (itemId == R.id.nav_tentang) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                if (aboutFragment.isAdded())
                    ft.show(aboutFragment);
                else
                    ft.add(R.id.fragment_container, aboutFragment, "about");
                hideOtherFragments(ft,"about");
                ft.commit();
            } else if (itemId == R.id.nav_posisi) {
                Context context = getApplicationContext();
                SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.pref_name), 0); // 0 - for private mode
                // A missing key defaults to 1, so the page is enabled unless the stored value is
                // something other than 1.
                boolean posisi_enable = (1 == pref.getInt("posisi.enable",1));
                if (!posisi_enable){
                    Toast.makeText(getApplicationContext(), R.string.posisi_disabled, Toast.LENGTH_LONG).show();
                    // false to not update ID
                    return false;
                }

                // Checks run in this order: root, location permission, installed apps from the
                // fakegpsapps list, then the mock setting. Only the last check still lets the page
                // open.
                if (RootChecker.isRooted()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.this_device_is_rooted), Toast.LENGTH_LONG).show();
                } else {
                    // hasPermission(1) checks fine location; below Android M it is always true.
                    if (!hasPermission(1)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.nogps), Toast.LENGTH_LONG).show();
                        GPSTrack.showSettingsAlert(getApplicationContext(), this);
                    } else {
                        // The preference holds comma-separated package names. For example,
                        // "a.b,c.d" is split into two names and compared with every installed
                        // package; an empty value skips the scan.
                        String packageNamesStr = pref.getString("fakegpsapps", "");
                        String fakeGpsAppName = null;
                        if (packageNamesStr.length() != 0) {
                            String[] packageNames = packageNamesStr.split(",");
                            final PackageManager pm = getPackageManager();
                            //get a list of installed apps.
                            List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
                            String pkg;
                            for (ApplicationInfo packageInfo : packages) {
                                pkg = packageInfo.packageName;
                                Log.d("Utils", "packageName=" + pkg);
                                for (String packageName : packageNames) {
                                    if (packageName.equals(pkg)) {
                                        // The app's label, not its package name, goes into the
                                        // warning toast.
                                        fakeGpsAppName = (String) pm.getApplicationLabel(packageInfo);
                                        break;
                                    }
                                }
                                // Stops the outer scan at the first installed match.
                                if (fakeGpsAppName != null)
                                    break;
                            }
                        }
                        if (fakeGpsAppName != null) {
                            Toast.makeText(getApplicationContext(), getString(R.string.posisi_fakegpsapp_detected, fakeGpsAppName), Toast.LENGTH_LONG).show();
                        } else {
                            // A mock location setting only produces a warning; the position page
                            // is still shown.
                            if (GPSTrack.isMockSettingsOn(getApplicationContext())) {
                                Toast.makeText(getApplicationContext(), getString(R.string.mock_setting_is_on), Toast.LENGTH_LONG).show();
                            }
                            FragmentManager fm;
                            FragmentTransaction ft;
                            fm = getSupportFragmentManager();
                            ft = fm.beginTransaction();
                            // The position page follows the same show-if-added, else add-with-tag
                            // pattern as the other pages.
                            if (posisiFragment.isAdded())
                                ft.show(posisiFragment);
                            else
                                ft.add(R.id.fragment_container, posisiFragment, "posisi");
                            hideOtherFragments(ft,"posisi");
                            ft.commit();
                        }
                    }
                }
            } else if (itemId == R.id.nav_kinerja) {
                kinerjaFragment.reloadUrl = reload;
                showWebFragment(kinerjaFragment, "kinerja");
            } else if (itemId == R.id.nav_presensi) {
                presensiFragment.reloadUrl = reload;
                showWebFragment(presensiFragment, "presensi");
            }
        }
        // Reached on every path except the disabled-position return, so the drawer closes after
        // each handled selection.
        drawerLayout.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Shows the home fragment and hides the others in one transaction.
     */
    public void showHomeFragment()
    {
        // Set before the commit, so the onResume fallback will not show home again.
        homeShown = true;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Showing an added fragment keeps its state; adding happens only the first time, under the
        // "home" tag.
        if (homeFragment.isAdded())
            ft.show(homeFragment);
        else
            ft.add(R.id.fragment_container, homeFragment, "home");
        hideOtherFragments(ft, "home");
        ft.commit();
    }

    /**
     * Shows a web fragment under fragName, adding it on first use, and hides all other pages in
     * the same commit. fragName must be one of menuTags for the later lookups by tag to find it.
     */
    public final void showWebFragment(WebFragment webFragment, String fragName)
    {
        // Records which web page was last shown in crash reports.
        FirebaseCrashlytics.getInstance().setCustomKey("webFragment",fragName);
        FragmentManager fm;
        FragmentTransaction ft;
        fm = getSupportFragmentManager();
        ft = fm.beginTransaction();
        if (webFragment.isAdded()) {
            // if already exists, showing it instead of detach & attach
            ft.show(webFragment);
        } else {
            ft.add(R.id.fragment_container, webFragment, fragName);
        }
        hideOtherFragments(ft, fragName);
        ft.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v("MainActivity", "--onActivityResult");
        Log.d("MainActivity", "requestCode=" + requestCode);
        Log.d("MainActivity", "resultCode=" + resultCode);
        Log.d("MainActivity", "data=" + (data == null ? "null":"*"));
        switch(requestCode) {
            case 101:
                // Leaving the login screen without success ends the main activity as well.
                if (resultCode != RESULT_OK){
                    // TODO:exit because of do not want to login
                    finish();
                    return;
                }
                // With no data, authKey keeps the value loaded in onCreate.
                if (data != null) {
                    String msg = data.getStringExtra("userdisplayname");
                    if (msg != null)
                    {
                        if (!isFinishing()) {
                            msg = getString(R.string.welcome) + "\n" + msg;
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                        }
                    }
                    authKey = data.getStringExtra("authkey");
                }
                loginStatus = true;
                String ftag;

                // Refreshing all fragments if in visible state
                for(int i=0;i<menuTags.length;i++){
                    ftag = menuTags[i];
                    WebFragment frag = (WebFragment) getSupportFragmentManager().findFragmentByTag(ftag);
                    if (frag != null){
                        if(frag.isVisible()){
                            Log.d("MainActivity", "ftag="+ftag);
                            frag.onResume();
                        }
                    }
                }
                break;
            case 102:
                // Any splash result marks the splash as done and the login as not yet done.
                // retryCount is raised before the status is read.
                splashStatus = true;
                String msg;
                loginStatus = false;
                retryCount++;
                if (data != null) {
                    // A missing status reads as -1 and falls to the last branch. If data itself is
                    // null, loginStatus stays false and the next resume starts login.
                    int status = data.getIntExtra("status", -1);
                    if (resultCode==RESULT_OK && status==1) {
                        // already logged in, so skip LoginActivity
                        loginStatus = true;
                        retryCount = 0;
                        SharedPreferences prefs = getSharedPreferences(getString(R.string.pref_name), 0); // 0 - for private mode
                        msg = prefs.getString("userdisplayname", "");
                        if (msg.length()>0 && !isFinishing())
                        {
                            Toast.makeText(getApplicationContext(), getString(R.string.welcome_back,msg), Toast.LENGTH_LONG).show();
                        }
                    } else if (status == 3) {
                        // Example: three status-3 results in a row raise retryCount to 1 and 2,
                        // and each time the splash reruns on the next resume. The third result
                        // reaches 3 and the activity finishes.
                        if (retryCount >= 3) {
                            finish();
                        } else {
                            // showing a little message
                            splashStatus = false;
                            String errtitle = data.getStringExtra("error_caption");
                            String errmessage = data.getStringExtra("error_message");
                            // The toast appears only when both the caption and the message are
                            // present and non-empty.
                            if (!isFinishing() && (errtitle!=null && !errtitle.isEmpty() && errmessage!=null && !errmessage.isEmpty()))
                            {
                                Toast.makeText(getApplicationContext(), errtitle+": "+errmessage, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        // Any other status ends the retry run, and the false loginStatus sends the
                        // next resume to login.
                        retryCount = 0;
                    }
                }
                break;
            case 104:
                // The alert has closed, so onResume and drawer selection work again.
                openedFromNotification = false;
                break;
            case 100:
            {
                // Below Lollipop the result is dropped without answering the callback.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    return;
                }
                if (requestCode != 100 || filePathCallback == null) {
                    return;
                }
                // Set before answering, so the resume that follows this result leaves the current
                // page as it is.
                fileChooserAnswered = true;
                // The WebView expects an answer for every chooser request, so a cancel is answered
                // with null. A cancel after the camera was offered goes on to the cleanup below.
                if (resultCode == RESULT_CANCELED && cameraImagePath == null) {
                    filePathCallback.onReceiveValue(null);
                    return;
                }
                Uri[] results = null;
                // Check that the response is a good one
                if (resultCode == RESULT_OK) {
                    // A camera capture returns no data Uri, so the path saved for the photo
                    // becomes the result.
                    if (data == null || data.getData() == null) {
                        // If there is not data, then we may have taken a photo
                        if (cameraImagePath != null) {
                            results = new Uri[]{Uri.parse(cameraImagePath)};
                        }
                    } else {
                        String dataString = data.getDataString();
                        if (dataString != null) {
                            results = new Uri[]{Uri.parse(dataString)};
                        }
                    }
                    // The broadcast asks the media scanner to index the chosen or captured file.
                    if (results != null) {
                        // Let the media scanner pick up the new file
                        Uri uri = results[0];
                        if (uri != null) {
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            intent.setData(uri);
                            sendBroadcast(intent);
                        }
                    }
                }
                else
                {
                    // This branch covers results other than OK, where the camera may have left an
                    // empty file at cameraImagePath.
                    if (data==null && cameraImagePath != null) {
                        // deleting empty photo file
                        if (cameraImagePath.startsWith("file:")) {
                            // substring(5) drops the five-character "file:" prefix; for example,
                            // "file:/x/y.jpg" becomes "/x/y.jpg". Paths without that prefix are
                            // not deleted.
                            File f = new File(cameraImagePath.substring(5));
                            if (f.exists()) {
                                f.delete();
                            }
                        }
                    }
                }
                // Reached for OK and for every non-OK result, so the callback is always answered,
                // with null when nothing was chosen. Clearing it makes a stale callback fail the
                // null check on the next result.
                filePathCallback.onReceiveValue(results);
                filePathCallback = null;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("MainActivity", "--onCreate");
        super.onCreate(savedInstanceState);

        // Flags start cleared, and only three of them are then overwritten from the saved state.
        splashStatus = false;
        loginStatus = false;
        homeShown = false;
        clearAuthKey = false;
        openedFromNotification = false;
        lastDrawerSelected = -1;
        retryCount = 0;

        // Only the splash, login and last-item values survive recreation; openedFromNotification,
        // homeShown and retryCount start fresh.
        if (savedInstanceState != null) {
            Log.d("MainActivity", "--savedInstanceState is not null");
            splashStatus = savedInstanceState.getBoolean("com.jalnomex.simpegbatam.SPLASH_STATUS", false);
            loginStatus = savedInstanceState.getBoolean("com.jalnomex.simpegbatam.LOGIN_STATUS", false);
            lastDrawerSelected = savedInstanceState.getInt("com.jalnomex.simpegbatam.LASTDRAWER_SELECTED",-1);
        } else {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // Launch extras are read only on a fresh start. A matching action id opens
                // AlertActivity with the title and body, and sets openedFromNotification, which
                // holds onResume back until result 104 returns.
                String actionId = extras.getString("com.jalnomex.simpegbatam.KEY_ACTION_ID","");
                if (actionId.equals("1001")) {
                    openedFromNotification = true;
                    String msgTitle = extras.getString("title");
                    String msgBody  = extras.getString("body");
                    Intent i = new Intent(this, AlertActivity.class);
                    i.putExtra("msg_title", msgTitle);
                    i.putExtra("msg_body", msgBody);
                    i.putExtra("from_main", 1);
                    startActivityForResult(i,104);
                }
            }
        }

        Context context = getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.pref_name), 0); // 0 - for private mode
        // Read before any login result arrives, so a stored key is available from the first
        // resume.
        authKey = prefs.getString("authkey", "");

        // Initializing Server URL
        baseUrl = AppSettings.getServerUrl(context);

        // Instantiating Fragment objects
        if (homeFragment == null) {
            String title = getString(R.string.menu_home);
            HomeFragment f = new HomeFragment();
            Bundle b = new Bundle();
            b.putString("title", title);
            f.setArguments(b);
            homeFragment = f;
        }

        if (biodataFragment == null) {
            // Each web page URL is the server base URL followed by a path from string resources.
            biodataFragment = WebFragment.newInstance(getString(R.string.menu_biodata), baseUrl + getString(R.string.server_biodata));
        }
        if (layananFragment == null) {
            layananFragment = WebFragment.newInstance(getString(R.string.menu_layanan), baseUrl + getString(R.string.server_layanan));
        }
        if (kalenderFragment == null) {
            kalenderFragment = WebFragment.newInstance(getString(R.string.menu_kalender), baseUrl + getString(R.string.server_kalender));
        }

        if (bantuanFragment == null) {
            bantuanFragment = WebFragment.newInstance(getString(R.string.menu_bantuan), baseUrl + getString(R.string.server_bantuan));
        }

        if (kinerjaFragment == null) {
            kinerjaFragment = WebFragment.newInstance(getString(R.string.menu_kinerja), baseUrl + getString(R.string.server_kinerja));
        }

        if (presensiFragment == null) {
            presensiFragment = WebFragment.newInstance(getString(R.string.menu_presensi), baseUrl + getString(R.string.server_presensi));
        }

        if (aboutFragment == null) {
            String title = getString(R.string.menu_tentang);
            AboutFragment f = new AboutFragment();
            Bundle b = new Bundle();
            b.putString("title", title);
            f.setArguments(b);
            aboutFragment = f;
        }

        if (posisiFragment == null) {
            String title = getString(R.string.menu_posisi);
            PositionFragment f = new PositionFragment();
            Bundle b = new Bundle();
            b.putString("title", title);
            // The position page starts at 0.0 latitude and longitude.
            b.putDouble("lat", 0.0d);
            b.putDouble("long", 0.0d);
            f.setArguments(b);
            posisiFragment = f;
        }

        // The layout, which holds fragment_container, is set only after the fragment objects
        // exist.
        setContentView(R.layout.activity_main);

        PackageManager pm = getPackageManager();
        hasCamera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);

        // Isi toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Ties the toolbar's home button to the drawer, with open and close descriptions for
        // accessibility.
        drawerToggle = new androidx.appcompat.app.ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // Enabling the drawer indicator
        drawerToggle.setDrawerIndicatorEnabled(true);
        drawerToggle.syncState();
        // Registering the toggle as drawer listener
        drawerLayout.addDrawerListener(drawerToggle);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener()
                {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        // While the notification alert is open, selections are refused and the
                        // item is not marked selected.
                        if (openedFromNotification)
                            return false;
                        // User taps always reload the pages that honour the reload flag.
                        return selectDrawerItem(item.getItemId(), true, true);
                    }
                });

        // For employee group 3, the kinerja item is hidden from the drawer.
        if (AppSettings.getEmployeeGroup(getApplicationContext()) == 3) {
            MenuItem menu = navigationView.getMenu().findItem(R.id.nav_kinerja);
            if (menu != null)
            {
                menu.setVisible(false);
            }
        }

        // On Android M and above, all four permissions are requested together under code 1 if any
        // is missing. onRequestPermissionsResult then reads only grantResults[0], which here is
        // fine location.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            boolean allGranted = true;
            String[] permissions = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.CAMERA
            };
            for (String perm : permissions) {
                if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                }
            }
            if (!allGranted) {
                ActivityCompat.requestPermissions(this, permissions, 1);
            }
        }

        // Firebase (FCM)
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w("MainActivity", "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult();
                        Log.d("MainActivity", "fbaseToken received");

                        SharedPreferences prefs = getApplicationContext().getSharedPreferences(getString(R.string.pref_name), 0); // 0 - for private mode
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("fbaseToken", token);
                        editor.apply();
                    }
                });
        // Notification channels exist only from Android O; creating one that already exists leaves
        // it in place.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Create channel to show notifications.
            String channelId  = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_DEFAULT));
        }

        AppSettings.initialize(getApplicationContext());
        MyBroadcastReceiver.scheduleSetAlarm(getApplicationContext());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Log.d("MainActivity","item = "+id);
        // Home button toggles the drawer when the indicator is enabled
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        if (id == R.id.action_settings)
        {
            Intent i = new Intent(this, SettingActivity.class);
            startActivityForResult(i,103);
            return super.onOptionsItemSelected(item);
        }
        if (id == R.id.action_messages)
        {
            Intent i = new Intent(this, MessageActivity.class);
            startActivityForResult(i,105);
            return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        Log.d("MainActivity", "--onResume()");
        super.onResume();

        // The check comes before the splash and login gates, so showing the alert cannot start
        // them.
        if (openedFromNotification) {
            // should be here if opened from AlertActivity, not from Splash, otherwise auto-login will occurred
            return;
        }
        if (fileChooserAnswered) {
            // the page keeps the form the file was chosen for
            fileChooserAnswered = false;
            return;
        }
        // Every other resume follows the same order: the splash screen until splashStatus is set,
        // then login until loginStatus is set, then content. Returning from settings or messages
        // therefore replays lastDrawerSelected with reload=true.
        if (!splashStatus) {
            Intent i = new Intent(this, SplashscreenActivity.class);
            startActivityForResult(i, 102);
        } else {
            if (!loginStatus) {
                // Passing false keeps the stored key so the login screen can use it.
                startLogin(false);
                return;
            } else {
                // Replays the last item with reload, so the pages that honour reload refresh on
                // each such resume.
                if (lastDrawerSelected != -1) {
                    selectDrawerItem(lastDrawerSelected, true, true);
                } else if (!homeShown) {
                    showHomeFragment();
                }
            }
        }
    }

    /**
     * Maps ids 1 to 4 to fine location, write storage, camera and phone state. When the system
     * says a rationale should be shown, only id 1 gets a dialog, whose OK button requests
     * location; the other ids then do nothing. Otherwise the permission is requested at once under
     * its id as the request code. Returns true when the request went out directly, false when the
     * rationale path was taken.
     */
    public boolean requestPermission(int permissionId)
    {
        String permission = "";
        switch(permissionId){
            case 1:
                permission = Manifest.permission.ACCESS_FINE_LOCATION;
                break;
            case 2:
                permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                break;
            case 3:
                permission = Manifest.permission.CAMERA;
                break;
            case 4:
                permission = Manifest.permission.READ_PHONE_STATE;
                break;
        }
        boolean shouldProvideRationale = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Below Android M no rationale is checked, and the request goes out directly.
            shouldProvideRationale = shouldShowRequestPermissionRationale(permission);
        }
        if (shouldProvideRationale){
            switch(permissionId){
                case 1:
                    // showing Message Dialog

                    AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
                    dialog.setIcon(android.R.drawable.ic_dialog_alert);
                    dialog.setTitle(getString(R.string.app_name));

                    // Extracting permission description
                    PermissionInfo info = null;
                    try {
                        // The dialog text is the system's own description of the permission; if
                        // the lookup fails, the message is null.
                        info = getPackageManager().getPermissionInfo(permission, PackageManager.GET_META_DATA);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    CharSequence description = info != null ? info.loadDescription(getPackageManager()) : null;
                    dialog.setMessage(description);

                    dialog.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // will use ACCESS_FINE_LOCATION
                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                        }
                    });
                    dialog.setCancelable(false);
                    dialog.show();
                    break;
            }
        } else {
            // Request permission.
            ActivityCompat.requestPermissions(this, new String[]{permission}, permissionId);
        }
        return !shouldProvideRationale;
    }

    /**
     * Asks whether to exit. The message depends on clearAuthKey. Yes runs doLogOut; No resets
     * clearAuthKey so a later back-button exit does not clear the key. The dialog cannot be
     * cancelled, so one button must be chosen.
     */
    public void showExitDialog() {
        String      message;
        int         icon;
        AlertDialog.Builder dialog;
        dialog = new AlertDialog.Builder(this);

        icon = android.R.drawable.ic_dialog_alert;
        dialog.setIcon(icon);
        dialog.setIcon(icon);
        dialog.setTitle(getString(R.string.app_name));
        message = getString(clearAuthKey?R.string.exit_confirmation_wclear:R.string.exit_confirmation);
        dialog.setMessage(message);
        dialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                doLogOut();
            }
        });
        dialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clearAuthKey = false;
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    private void doLogOut()
    {
        Log.v("MainActivity", "--doLogout");
        SharedPreferences prefs = getSharedPreferences(getString(R.string.pref_name), 0); // 0 - for private mode
        // Captured before the key is cleared, so the logout request still carries it.
        String authLogoutKey = prefs.getString("authkey", "");
        int autoLoginSetting = prefs.getInt("setting.autologin",1); // 0: manual, 1: auto
        Log.d("MainActivity", "clearAuthKey=" + clearAuthKey);
        Log.d("MainActivity", "authKey set=" + (authLogoutKey.length() != 0));
        Log.d("MainActivity", "autoLogin=" + autoLoginSetting);
        if (authLogoutKey.length()==0 || (!clearAuthKey && autoLoginSetting == 1)) {
            finish();
            System.exit(0);
            return;
        }

        if (clearAuthKey || autoLoginSetting==0) {
            // Clearing out AuthKey from Application Settings
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("authkey", "");
            // commit writes synchronously, so the cleared key is on disk before the exit that may
            // follow.
            editor.commit();
        }

        // Interacting with server if server logout url is available
        if (autoLoginSetting != 1) {
            // The logout URL is the server base URL followed by a path from string resources.
            String url = AppSettings.getServerUrl(getApplicationContext()) + getString(R.string.server_logout);
            Log.d("MainActivity", "url=" + url);
            AuthenticatedRequest request =
                    new AuthenticatedRequest(this, Request.Method.POST,
                            url, new MainResponseListener(this),
                            new MainErrorListener(this), authLogoutKey);
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
        } else {
            finish();
            System.exit(0);
        }
    }

    /**
     * Starts the login screen; its result returns under code 101. With reinitAutoFirstLogin, the
     * activity first forgets the login and clears the stored key, so the login screen has no saved
     * key.
     */
    public void startLogin(boolean reinitAutoFirstLogin){
        if (reinitAutoFirstLogin) {
            loginStatus = false;
            SharedPreferences prefs = getSharedPreferences(getString(R.string.pref_name), 0); // 0 - for private mode
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("authkey", "");
            editor.commit();
        }
        Intent i = new Intent(this, LoginActivity.class);
        startActivityForResult(i, 101);
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            FragmentManager fm = getSupportFragmentManager();
            int n = fm.getBackStackEntryCount();
            if (n > 0) {
                fm.popBackStack();
            } else {
                boolean canGoBack = false;
                // The break stops at the first visible web page that can go back.
                for (int i = 0; i < menuTags.length; i++) {
                    WebFragment frag = (WebFragment) fm.findFragmentByTag(menuTags[i]);
                    if (frag != null) {
                        if (frag.isVisible()) {
                            if (frag.webView.canGoBack()) {
                                canGoBack = true;
                                frag.webView.goBack();
                                break;
                            }
                        }
                    }
                }
                if (!canGoBack) {
                    clearAuthKey = false;
                    showExitDialog();
                }
            }
        }
    }

    /**
     * Same 1 to 4 mapping as requestPermission. Below Android M, every id counts as granted; from
     * M on, an unknown id returns false.
     */
    public boolean hasPermission(int requestCode) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) { //Android Version Code at Marshmallow
            return true;
        }
        switch (requestCode) {
            case 1:
                return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            case 2:
                return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            case 3:
                return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
            case 4:
                return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("MainActivity", "--onRequestPermissionsResult");
        switch(requestCode){
            case 1:
                Log.d("MainActivity", "--REQUEST_LOC_PERMISSION: "+grantResults.length);
                if (grantResults.length > 0){
                    Log.d("MainActivity", "--grantResults[0]: "+grantResults[0]);
                    if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        Toast.makeText(getApplicationContext(), getString(R.string.message_location_denied), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case 3:
                boolean granted = false;
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    granted = true;
                if (granted) {
                    Log.d("MainActivity", "Request WRITE permission.");
                    requestPermission(2);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        Log.d("MainActivity", "--onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        Log.d("MainActivity", "--onPause()");
        super.onPause();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    @Override
    public void onStop() {
        Log.d("MainActivity", "--onStop()");
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        Log.d("MainActivity", "--onSaveInstanceState");
        savedInstanceState.putBoolean("com.jalnomex.simpegbatam.LOGIN_STATUS",loginStatus);
        savedInstanceState.putBoolean("com.jalnomex.simpegbatam.SPLASH_STATUS",splashStatus);
        savedInstanceState.putInt("com.jalnomex.simpegbatam.LASTDRAWER_SELECTED",lastDrawerSelected);
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean onSupportNavigateUp() {
        return super.onSupportNavigateUp();
    }

    /**
     * Adds a hide for every added page except the one named, in the caller's transaction, so a
     * single commit swaps the pages. fragName is compared with the literal tags the show methods
     * use.
     */
    public void hideOtherFragments(FragmentTransaction ft, String fragName)
    {
        if (homeFragment.isAdded() && fragName != "home")
        {
            ft.hide(homeFragment);
        }
        if (biodataFragment.isAdded() && fragName != "biodata")
        {
            ft.hide(biodataFragment);
        }
        if (layananFragment.isAdded() && fragName != "layanan")
        {
            ft.hide(layananFragment);
        }
        if (kalenderFragment.isAdded() && fragName != "kalender")
        {
            ft.hide(kalenderFragment);
        }
        if (bantuanFragment.isAdded() && fragName != "bantuan")
        {
            ft.hide(bantuanFragment);
        }
        if (aboutFragment.isAdded() && fragName != "about")
        {
            ft.hide(aboutFragment);
        }
        if (posisiFragment.isAdded() && fragName != "posisi")
        {
            ft.hide(posisiFragment);
        }
        if (kinerjaFragment.isAdded() && fragName != "kinerja")
        {
            ft.hide(kinerjaFragment);
        }
        if (presensiFragment.isAdded() && fragName != "presensi")
        {
            ft.hide(presensiFragment);
        }
    }
}
