/*
 * Adapts a list of MenuOption roles for a spinner, showing each option name in the same row layout
 * as the other spinner adapters. getView also serves the drop-down list, since getDropDownView
 * isn't overridden.
 */
package com.hp.HPPOSManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class RoleSpinnerAdapter extends BaseAdapter {

    private Context context;
    List<MenuOption> roles;

    public RoleSpinnerAdapter(Context context, List<MenuOption> roles) {
        this.context = context;
        this.roles = roles;
    }

    public MenuOption getRole(int position){
        return roles.get(position);
    }

    @Override
    public int getCount() {
        return roles.size();
    }

    @Override
    public Object getItem(int position) {
        return getRole(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is the option id, so the spinner's selected item id is the role's option id,
        // not its position.
        return roles.get(position).getOptionId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;

        if (convertView == null){
            LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = layoutInflater.inflate(R.layout.supervisor_new_adviser_spinner, parent, false);
        }

        TextView role = (TextView) rowView.findViewById(R.id.spinner_item);
        role.setText(roles.get(position).getOptionName());

        return rowView;
    }
}
