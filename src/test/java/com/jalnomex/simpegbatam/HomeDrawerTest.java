/*
 * Opens MainActivity with stored preferences and drives the home grid, the drawer menu and the
 * options menu. It checks which fragment becomes visible, the title, the one-time notice dialog
 * and the activities started for result. Each switch is followed by PosTestSupport.idle() before
 * visibility is checked.
 */
package com.jalnomex.simpegbatam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.jalnomex.simpegbatam.ui.message.MessageActivity;
import com.jalnomex.simpegbatam.ui.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import app.server.AppSettings;

/** The home grid and its notice, the drawer and options menu, the about screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeDrawerTest {

    /**
     * Builds a fresh tile view from the adapter and reads its label, so labels can be checked
     * without the grid being laid out.
     */
    private static String tile(GridView grid, int position) {
        View view = grid.getAdapter().getView(position, null, grid);
        return ((TextView) view.findViewById(R.id.gridItemText)).getText().toString();
    }

    @Test
    public void homeTilesOpenTheirPagesAndTheNoticeShowsOncePerId() throws Exception {
        // The notice with id 3 is stored before the activity opens, and the test expects it to
        // appear in a dialog.
        PosTestSupport.prefs().edit().putInt("appinfo.id", 3).putString("appinfo.text", "Presensi wajib").commit();
        MainActivity main = PosTestSupport.openMain().get();
        GridView grid = main.findViewById(R.id.homeGrid);
        // With the default group there are six tiles, and position 2 is Kinerja.
        assertEquals(6, grid.getAdapter().getCount());
        assertEquals("Kinerja", tile(grid, 2));

        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Presensi wajib", shadowOf(notice).getMessage().toString());
        // Dismissing the notice with the negative button records the shown id 3 under
        // appinfo.read.
        notice.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        PosTestSupport.idle();
        assertEquals(3, PosTestSupport.prefs().getInt("appinfo.read", 0));

        // Position 5 opens the Kalender page, which replaces the home fragment and sets the title.
        grid.performItemClick(null, 5, 5);
        PosTestSupport.idle();
        assertTrue(main.kalenderFragment.isVisible());
        assertFalse(main.homeFragment.isVisible());
        assertEquals("Kalender", main.getTitle().toString());
        grid.performItemClick(null, 2, 2);
        PosTestSupport.idle();
        assertTrue(main.kinerjaFragment.isVisible());
        assertFalse(main.kalenderFragment.isVisible());

        // the same id is not shown again
        PosTestSupport.openMain();
        // Because no new dialog appeared, the latest dialog is still the notice from the first
        // opening.
        assertSame(notice, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void group3HasNoKinerja() throws Exception {
        AppSettings.setEmployeeGroup(RuntimeEnvironment.getApplication(), 3);
        MainActivity main = PosTestSupport.openMain().get();
        GridView grid = main.findViewById(R.id.homeGrid);
        // Group 3 drops the Kinerja tile, leaving five, so position 2 becomes Presensi and the
        // drawer hides its Kinerja item.
        assertEquals(5, grid.getAdapter().getCount());
        assertEquals("Presensi", tile(grid, 2));
        grid.performItemClick(null, 2, 2);
        PosTestSupport.idle();
        assertTrue(main.presensiFragment.isVisible());
        assertFalse(main.navigationView.getMenu().findItem(R.id.nav_kinerja).isVisible());
    }

    @Test
    public void drawerAndOptionsMenuOpenTheirScreens() throws Exception {
        MainActivity main = PosTestSupport.openMain().get();
        Menu drawer = main.navigationView.getMenu();
        assertTrue(drawer.findItem(R.id.nav_kinerja).isVisible());
        drawer.performIdentifierAction(R.id.nav_bantuan, 0);
        PosTestSupport.idle();
        assertTrue(main.bantuanFragment.isVisible());
        assertEquals("Bantuan", main.getTitle().toString());
        // The selected drawer item is also shown as checked.
        assertTrue(drawer.findItem(R.id.nav_bantuan).isChecked());

        // the about screen
        drawer.performIdentifierAction(R.id.nav_tentang, 0);
        PosTestSupport.idle();
        assertTrue(main.aboutFragment.isVisible());
        // Selecting another drawer item hides the fragment that was shown before.
        assertFalse(main.bantuanFragment.isVisible());
        assertEquals("Tentang", main.getTitle().toString());
        assertEquals("Versi 1.6.0", ((TextView) main.findViewById(R.id.aboutVersion)).getText().toString());

        shadowOf(main).clickMenuItem(R.id.action_settings);
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingActivity.class.getName(), next.intent.getComponent().getClassName());
        // Settings opens for result with request code 103, and messages with 105.
        assertEquals(103, next.requestCode);
        shadowOf(main).clickMenuItem(R.id.action_messages);
        next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MessageActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(105, next.requestCode);
    }
}
