/*
 * Shows CompetitionBrand entries as rows inflated from esf_competition_adapter, the same row
 * layout the NamedId brand adapters use. The list is held by reference, and every call reads it by
 * position, so the rows track the caller's list after each refresh.
 */
package com.hp.HPPOSManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class CompetitionBrandAdapter extends BaseAdapter {

    Context context;
    /**
     * Only getName is read for display; the season fields and id stay on the objects for callers
     * that use getCompetitionBrand.
     */
    List<CompetitionBrand> brands;

    public CompetitionBrandAdapter(Context context, List<CompetitionBrand> brands) {
        this.context = context;
        this.brands = brands;
    }

    public CompetitionBrand getCompetitionBrand(int position) {
        return brands.get(position);
    }

    @Override
    public int getCount() {
        return brands.size();
    }

    @Override
    public Object getItem(int item) {
        return getCompetitionBrand(item);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it identifies a row only for the current ordering of the
        // list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The row is inflated only when there is no recycled view; passing the parent with false
        // keeps its layout params without attaching it.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.esf_competition_adapter, parent, false);
        }

        TextView brand = (TextView) convertView.findViewById(R.id.brandId);
        // The text is set on every bind, including for recycled rows, so a stale name never
        // remains.
        brand.setText(brands.get(position).getName());
        return convertView;
    }
}
