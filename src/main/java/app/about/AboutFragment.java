/*
 * Shows the about screen and keeps the activity title set to this fragment's title. onCreate reads
 * the title from the arguments before any view exists, onCreateView inflates the layout, applies
 * the title and fills the version line from the installed package, and onHiddenChanged puts the
 * title back whenever the fragment is shown again.
 */
package app.about;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalnomex.simpegbatam.R;

/**
 * The about screen: app name, installed version and a short description. The title comes from the
 * "title" argument.
 */
public class AboutFragment extends Fragment {

    public String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments may be absent, and then title stays null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            title = bundle.getString("title");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_about, container, false);
        getActivity().setTitle(title);

        // Stays empty when the package lookup fails, so the version line still appears, just
        // without a number.
        String version = "";
        try {
            PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("AboutFragment", "package not found", e);
        }
        TextView versionText = rootView.findViewById(R.id.aboutVersion);
        versionText.setText(getString(R.string.about_version, version));
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // A fragment shown again after being hidden keeps its view, so onCreateView does not run
        // and the title must be reapplied here.
        if (!hidden) {
            getActivity().setTitle(title);
        }
    }
}
