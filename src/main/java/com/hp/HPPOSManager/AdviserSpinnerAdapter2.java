/*
 * Adapts a list of OptionItem values for a spinner, showing each label in the
 * supervisor_new_adviser_spinner row layout. Because getDropDownView is not overridden,
 * BaseAdapter uses getView for the drop-down rows too.
 */
package com.hp.HPPOSManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class AdviserSpinnerAdapter2 extends BaseAdapter {

    private Context context;
    List<OptionItem> items;

    public AdviserSpinnerAdapter2(Context context, List<OptionItem> items) {
        this.context = context;
        this.items = items;
    }

    public OptionItem getOption(int position){
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getOption(position);
    }

    @Override
    public long getItemId(int position) {

        // Returns the option's own id rather than the position, so the spinner's selected item id
        // is that id.
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;

        // Inflates only when no view is offered for reuse; the label is reset on every call, so
        // reused rows never keep old text.
        if (convertView == null){
            LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = layoutInflater.inflate(R.layout.supervisor_new_adviser_spinner, parent, false);
        }

        TextView role = (TextView) rowView.findViewById(R.id.spinner_item);
        role.setText(items.get(position).getLabel());

        return rowView;
    }
}
