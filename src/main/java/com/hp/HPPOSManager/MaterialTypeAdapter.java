/*
 * Inflates training_material_type_adapter rows, or reuses recycled ones. It writes each item's
 * label into typeMaterial and toggles statusTypeMaterial from isSomeNew. Count, items and ids all
 * come straight from the held list by position.
 */
package com.hp.HPPOSManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Lists SelectableItem entries by label, with a status marker for ones with new content. The list is
 * kept by reference, so the caller's later changes show up once the adapter is refreshed.
 */
public class MaterialTypeAdapter extends BaseAdapter {

    Context context;
    List<SelectableItem> materialTypes;

    public MaterialTypeAdapter(Context context, List<SelectableItem> materialTypes) {
        this.context = context;
        this.materialTypes = materialTypes;
    }

    public SelectableItem getMaterialType(int position) {
        return materialTypes.get(position);
    }

    @Override
    public int getCount() {
        return materialTypes.size();
    }

    @Override
    public Object getItem(int item) {
        return getMaterialType(item);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id stays valid only while the list order does.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // The row is inflated against the parent without attaching it, which lets the list
            // view add it with the parent's layout params.
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.training_material_type_adapter, parent, false);
        }

        TextView typeMaterial = (TextView) convertView.findViewById(R.id.typeMaterial);
        typeMaterial.setText(materialTypes.get(position).getLabel());
        TextView statusTypeMaterial = (TextView) convertView.findViewById(R.id.statusTypeMaterial);
        // Visibility is set on both branches because a recycled row may still be showing the
        // marker from another item.
        if (materialTypes.get(position).isSomeNew())
            statusTypeMaterial.setVisibility(View.VISIBLE);
        else
            statusTypeMaterial.setVisibility(View.GONE);

        return convertView;
    }
}
