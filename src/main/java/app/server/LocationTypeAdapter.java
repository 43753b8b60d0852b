package app.server;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import model.LocationType;

/**
 * Event picker rows showing each type's name. The row layout is a single TextView. The row id is
 * the type id, which ItemClickListener sends as the event id. The last argument is the picker's
 * mode as the caller passes it (1 for the event picker); every mode shows the same rows.
 */
public class LocationTypeAdapter extends ArrayAdapter<LocationType> {

    public LocationTypeAdapter(Context context, int resource, List<LocationType> types, int mode) {
        super(context, resource, types);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getName());
        return view;
    }
}
