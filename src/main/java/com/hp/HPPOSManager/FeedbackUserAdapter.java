package com.hp.HPPOSManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Read-only feedback list with no delete action.
 */
public class FeedbackUserAdapter extends BaseAdapter {
    List<FeedbackItem> items;
    Context context;

    public FeedbackUserAdapter(Context context, List<FeedbackItem> items) {
        this.context = context;
        this.items = items;
    }

    //Get the number of feedback items to display
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    //Inflate the results and assign the place for each control based on the position
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.feedback_user_adapter, parent, false);
        }
        TextView txtSubtitulo = convertView.findViewById(R.id.txtFeedbackUserTitle);
        // The title is trimmed and must not be null. The activity is shown as is, so a null
        // activity shows empty text.
        txtSubtitulo.setText(items.get(position).getTitle().trim());
        TextView txtDetalle = convertView.findViewById(R.id.txtFeedbackUserActivity);
        txtDetalle.setText(items.get(position).getActivity());
        return convertView;
    }
}
