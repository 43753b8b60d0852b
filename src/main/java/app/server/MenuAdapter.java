/*
 * Supplies the home grid's tiles from a list of MenuItem, inflating the given layout only when no
 * recycled view is passed, then setting that tile's icon and title.
 */
package app.server;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnomex.simpegbatam.R;

import java.util.ArrayList;

import app.menu.MenuItem;

/**
 * Fills the home grid: each tile shows its MenuItem's icon and title in the given layout.
 */
public class MenuAdapter extends ArrayAdapter<MenuItem> {
    public final int resource;

    /**
     * The text view id goes to the base class, but getView never calls the base version, so the
     * layout must contain gridItemIcon and gridItemText.
     */
    public MenuAdapter(Context context, int resource, ArrayList<MenuItem> items, int textViewResourceId) {
        super(context, resource, textViewResourceId, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Passing parent without attaching gives the tile its layout parameters; the grid
            // attaches it itself.
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        MenuItem item = getItem(position);
        ImageView icon = view.findViewById(R.id.gridItemIcon);
        TextView text = view.findViewById(R.id.gridItemText);
        icon.setImageResource(item.icon);
        text.setText(item.title);
        return view;
    }
}
