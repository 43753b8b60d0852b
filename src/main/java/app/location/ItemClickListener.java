package app.location;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

public class ItemClickListener implements AdapterView.OnItemClickListener {
    public final PositionFragment chooser;
    public final Dialog dialog;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dialog.dismiss();
        // The row id is passed rather than the position, narrowed to int, so ids beyond int
        // range would wrap.
        chooser.submitCheck(0, (int)id);
    }

    public ItemClickListener(PositionFragment chooser, Dialog dialog) {
        this.chooser = chooser;
        this.dialog = dialog;
    }
}
