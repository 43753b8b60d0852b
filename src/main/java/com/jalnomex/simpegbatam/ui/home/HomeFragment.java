/*
 * Builds the home screen's grid of menu shortcuts and routes each tap to the matching drawer entry
 * of MainActivity. The title comes from the fragment arguments in onCreate and is reapplied to the
 * activity whenever the fragment is shown again. onCreateView fills the list and records in static
 * index fields where each entry landed, and the click listener compares the tapped position
 * against those fields. onViewCreated separately shows a notice text stored in preferences until
 * it is marked read.
 */
package com.jalnomex.simpegbatam.ui.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.jalnomex.simpegbatam.MainActivity;
import com.jalnomex.simpegbatam.R;

import java.util.ArrayList;

import app.server.MenuAdapter;
import app.server.AppSettings;

import app.menu.MenuItem;

import app.home.AppInfoListener;

public class HomeFragment extends Fragment {

    /**
     * Taken from the "title" argument; it stays null when no arguments were given.
     */
    public String title;
    public GridView gridView;
    public ArrayList menuItems = new ArrayList();

    /**
     * Static grid positions of the entries, rewritten by every onCreateView; the initializers here
     * hold only until the first build.
     */
    public static int layananIndex = 1;
    public static int kinerjaIndex = 2;
    public static int presensiIndex = 3;
    public static int posisiIndex = 4;
    public static int kalenderIndex = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.title = bundle.getString("title");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Context context = getActivity().getApplicationContext();
        SharedPreferences sp = context.getSharedPreferences(
                context.getString(R.string.pref_name), Context.MODE_PRIVATE);
        // The notice is read only while the stored read marker differs from the notice id. Both
        // default to 0, so with nothing stored no text is shown.
        int read = sp.getInt("appinfo.read", 0);
        int id = sp.getInt("appinfo.id", 0);
        String appInfoText = "";
        if (read != id) {
            appInfoText = sp.getString("appinfo.text", "");
        }

        Log.d("HomeFragment", "appInfoText="+appInfoText);

        // An empty stored text also suppresses the dialog, even when the markers differ.
        if (appInfoText.length() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setTitle(getString(R.string.app_title));
            builder.setMessage(appInfoText);
            builder.setNegativeButton(getString(R.string.ok), new AppInfoListener(this, context));
            builder.setCancelable(true);
            builder.show();
        }

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        getActivity().setTitle(this.title);

        // The employee group decides whether the kinerja entry exists, and so shifts every later
        // index.
        int groupType = AppSettings.getEmployeeGroup(getActivity().getApplicationContext());

        gridView = rootView.findViewById(R.id.homeGrid);

        menuItems.add(new MenuItem(getString(R.string.menu_biodata), R.drawable.ic_menu_biodata));

        menuItems.add(new MenuItem(getString(R.string.menu_layanan), R.drawable.ic_menu_layanan));
        layananIndex = 1;

        // Next free grid position after biodata (0) and layanan (1).
        int index = 2;

        // group 3 has no kinerja menu
        if (groupType == 3) {
            kinerjaIndex = -1;
        } else {
            menuItems.add(new MenuItem(getString(R.string.menu_kinerja), R.drawable.ic_menu_kinerja));
            kinerjaIndex = index;
            index++;
        }

        // Example: for group 3, presensi, posisi and kalender land on 2, 3 and 4. For any other
        // group, kinerja takes 2 and these land on 3, 4 and 5.
        menuItems.add(new MenuItem(getString(R.string.menu_presensi), R.drawable.ic_menu_fingerprint));
        presensiIndex = index;
        index++;

        menuItems.add(new MenuItem(getString(R.string.menu_posisi), R.drawable.ic_menu_posisi));
        posisiIndex = index;
        index++;

        menuItems.add(new MenuItem(getString(R.string.menu_kalender), R.drawable.ic_menu_kalender));
        kalenderIndex = index;
        index++;

        MenuAdapter adapter =
                new MenuAdapter(getContext(), R.layout.home_grid_items, menuItems, 0);
        gridView.setAdapter(adapter);

        // Positions are compared with the static indices rather than fixed numbers, so the same
        // code routes correctly with or without the kinerja entry. A kinerjaIndex of -1 never
        // equals a grid position.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        Log.d("HomeFragment", String.format("position = %d", position));
                        Log.d("HomeFragment", String.format("id = %d", id));

                        MainActivity mainActivity = (MainActivity)getActivity();

                        // Biodata is always first, so position 0 is matched directly.
                        if (position == 0) {
                            mainActivity.selectDrawerItem(R.id.nav_biodata, true, true);
                        } else if (position == layananIndex) {
                            mainActivity.selectDrawerItem(R.id.nav_layanan, true, true);
                        } else if (position == kinerjaIndex) {
                            mainActivity.selectDrawerItem(R.id.nav_kinerja, true, true);
                        } else if (position == presensiIndex) {
                            mainActivity.selectDrawerItem(R.id.nav_presensi, true, true);
                        } else if (position == posisiIndex) {
                            mainActivity.selectDrawerItem(R.id.nav_posisi, true, false);
                        } else if (position == kalenderIndex) {
                            mainActivity.selectDrawerItem(R.id.nav_kalender, true, true);
                        } else if (position == 6) {
                            mainActivity.selectDrawerItem(R.id.nav_tentang, true, false);
                        }
                    }
                }
        );
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden){
        Log.v("HomeFragment", "--onHiddenChanged");
        if(!hidden){
            getActivity().setTitle(this.title);
        }
    }
}
