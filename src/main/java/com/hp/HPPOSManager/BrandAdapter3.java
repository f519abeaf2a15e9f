/*
 * Feeds a list or spinner with NamedId entries. Each entry gets one esf_competition_adapter row,
 * and the row's brandId text holds the entry's name. The list is kept by reference and read on
 * every call, so the rows follow whatever the list holds when the view asks.
 */
package com.hp.HPPOSManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class BrandAdapter3 extends BaseAdapter {

    Context context;
    /**
     * Every method indexes this list by position, and a position at or past its size makes
     * List.get throw.
     */
    List<NamedId> brands;

    public BrandAdapter3(Context context, List<NamedId> brands) {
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
        // The id is just the position, so an id points at a different entry once the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row is reused without inflating again; overwriting the text below keeps a
        // reused row from showing a previous entry's name.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.esf_competition_adapter, parent, false);
        }

        TextView brand = convertView.findViewById(R.id.brandId);
        // The name is read through the list on each bind, so a name changed in the list shows on
        // the next refresh.
        brand.setText(brands.get(position).getName());

        return convertView;
    }
}
