package com.hp.HPPOSManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Spinner adapter for points of sale held as TextPair (code, name), showing the name in the
 * shared spinner row layout.
 */
public class PosAdapter extends BaseAdapter {

    private Context context;
    List<TextPair> posList;

    public PosAdapter(Context context, List<TextPair> posList) {
        this.context = context;
        this.posList = posList;
    }

    public TextPair getPos(int position){
        return posList.get(position);
    }

    @Override
    public int getCount() {
        return posList.size();
    }

    @Override
    public Object getItem(int position) {
        return getPos(position);
    }

    @Override
    public long getItemId(int position) {
        // POS codes are text, so the position serves as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;

        if (convertView == null){
            LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = layoutInflater.inflate(R.layout.supervisor_new_adviser_spinner, parent, false);
        }

        TextView name = (TextView) rowView.findViewById(R.id.spinner_item);
        // Rebound on every call, because a recycled row still holds another point of sale's name.
        name.setText(posList.get(position).getSecond());

        return rowView;
    }
}
