/*
 * Binds a list of TrainingMaterial records to rows built from training_material_adapter, reusing a
 * row view when one is offered. The list is the caller's own, kept by reference. The caller must
 * call notifyDataSetChanged after changing it, for instance after sorting with a TrainingMaterial
 * comparator.
 */
package com.hp.HPPOSManager;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Lists training materials with a name, a one-line description, and a status marker shown only for
 * new materials.
 */
public class TrainingMaterialAdapter extends BaseAdapter {

    Context context;
    List<TrainingMaterial> materials;

    public TrainingMaterialAdapter(Context context, List<TrainingMaterial> materials) {
        this.context = context;
        this.materials = materials;
    }

    public TrainingMaterial getMaterial(int position){

        return materials.get(position);
    }

    @Override
    public int getCount() {
        return materials.size();
    }

    @Override
    public Object getItem(int position) {
        return getMaterial(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a material's id changes when the list is sorted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        if (view == null){
            // Inflates from the parent's context; the stored context isn't used in getView.
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.training_material_adapter, parent, false);
        }

        TextView materialName = (TextView) view.findViewById(R.id.MaterialName);
        materialName.setText(materials.get(position).getName());

        TextView materialDescription = (TextView)view.findViewById(R.id.categoryMaterialDescription);
        // The description is cut to one line ending in an ellipsis, whatever its length.
        materialDescription.setMaxLines(1);
        materialDescription.setEllipsize(TextUtils.TruncateAt.END);
        materialDescription.setText(materials.get(position).getDescription());

        TextView materialStatus = (TextView) view.findViewById(R.id.statusMaterial);
        // Both branches set visibility, because a recycled row may still show the marker from a
        // new material.
        if (materials.get(position).isSomeNew()){
            materialStatus.setVisibility(View.VISIBLE);
        } else {
            materialStatus.setVisibility(View.GONE);
        }

        return view;
    }
}
