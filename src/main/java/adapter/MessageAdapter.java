package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import model.Message;

/**
 * Inbox rows showing each message's title. The row id is the message id, which the inbox's click
 * handler looks the message up by.
 */
public class MessageAdapter extends ArrayAdapter<Message> {
    private final int textViewResourceId;

    public MessageAdapter(Context context, int resource, int textViewResourceId, List<Message> messages) {
        super(context, resource, textViewResourceId, messages);
        this.textViewResourceId = textViewResourceId;
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView text = view.findViewById(textViewResourceId);
        text.setText(getItem(position).title);
        return view;
    }
}
