/*
 * Shows each FeedbackPosItem as a row with its trimmed name and its quantity, reusing the recycled
 * row view when the list passes one in.
 */
package com.hp.HPPOSManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class FeedbackPosAdapter extends BaseAdapter {
    List<FeedbackPosItem> items;
    Context context;

    public FeedbackPosAdapter(Context context, List<FeedbackPosItem> items) {
        this.context = context;
        this.items = items;
    }

    //Return the size of the list.
    @Override
    public int getCount() {
        return items.size();
    }

    //Return the item in the specified position.
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    //It is responsible for resolving the problem of mapping the views with the model
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.feedback_adapter, parent, false);
        }
        TextView txtFeedbackQauntityPos = convertView.findViewById(R.id.txtFeedbackQuantityPos);
        TextView txtFeedbackNamePos = convertView.findViewById(R.id.txtFeedbackNamePos);

        // trim needs a non-null name; a name of "  Store 1 " shows as "Store 1".
        txtFeedbackNamePos.setText(items.get(position).getName().trim());
        // Concatenating with "" turns the int into text, so 7 shows "7". Passing the int straight
        // to setText would treat it as a string resource id.
        txtFeedbackQauntityPos.setText("" + items.get(position).getQuantity());
        return convertView;
    }
}
