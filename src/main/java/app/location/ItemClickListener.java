package app.location;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

public class ItemClickListener implements AdapterView.OnItemClickListener {
    public final PositionFragment chooser;
    public final Dialog dialog;

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        dialog.dismiss();
        // The row id (arg3) is passed rather than the position, narrowed to int, so ids beyond int
        // range would wrap.
        chooser.submitCheck(0, (int)arg3);
    }

    public ItemClickListener(PositionFragment chooser, Dialog dialog) {
        this.chooser = chooser;
        this.dialog = dialog;
    }
}
