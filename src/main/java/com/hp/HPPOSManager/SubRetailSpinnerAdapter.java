/*
 * Adapts a list of ShareOfShellCategory records as spinner entries, one name per row in the
 * supervisor_new_adviser_spinner layout. Each record's category id serves as its item id, so a
 * spinner selection yields that id directly.
 */
package com.hp.HPPOSManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class SubRetailSpinnerAdapter extends BaseAdapter {

    private Context context;
    List<ShareOfShellCategory> subRetails;

    public SubRetailSpinnerAdapter(Context context, List<ShareOfShellCategory> subRetails) {
        this.context = context;
        this.subRetails = subRetails;
    }

    public ShareOfShellCategory getSubRetail(int position){
        return subRetails.get(position);
    }

    @Override
    public int getCount() {
        return subRetails.size();
    }

    @Override
    public Object getItem(int position) {
        return getSubRetail(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is the record's category id rather than the position, so getSelectedItemId on
        // the spinner yields that id.
        return subRetails.get(position).getCategoryId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;

        // A view is inflated only when none is offered for reuse, and the name is set on every
        // call. BaseAdapter's default getDropDownView routes drop-down rows here as well.
        if (convertView == null){
            LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = layoutInflater.inflate(R.layout.supervisor_new_adviser_spinner, parent, false);
        }

        TextView name = (TextView) rowView.findViewById(R.id.spinner_item);
        name.setText(subRetails.get(position).getName());

        return rowView;
    }
}
