/*
 * Shows NamedId entries as single-text rows in a list or spinner. Each row is inflated from
 * esf_competition_adapter, or reused when recycled, and its brandId view gets the entry's name.
 * The list is held by reference, so count and contents come from the caller's list at the time of
 * each call.
 */
package com.hp.HPPOSManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class BrandListAdapter extends BaseAdapter {

    Context context;
    /**
     * Read by position in getCount, getItem and getView; positions outside its range throw from
     * List.get.
     */
    List<NamedId> brands;

    public BrandListAdapter(Context context, List<NamedId> brands) {
        this.context = context;
        this.brands = brands;
    }

    public NamedId getBrand(int position) {
        return brands.get(position);
    }

    @Override
    public int getCount() {
        return brands.size();
    }

    @Override
    public Object getItem(int item) {
        return getBrand(item);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, which makes ids change if entries are inserted, removed or
        // moved.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The row is inflated against the parent without attaching it, so the parent's layout
        // params apply and the list view does the attaching.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.esf_competition_adapter, parent, false);
        }

        TextView brand = convertView.findViewById(R.id.brandId);
        // The text is always overwritten, so a recycled row never keeps a name from another
        // position.
        brand.setText(brands.get(position).getName());
        return convertView;
    }
}
