/*
 * Shows training material categories as rows with an icon chosen by category id, the category name
 * and a status label. Which rows show the label comes from selectedMap, a map from category id to
 * a flag that the caller passes in and this adapter only reads.
 */
package com.hp.HPPOSManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class MaterialCategoryAdapter extends BaseAdapter {

    List<MaterialCategory> categories;
    HashMap<Integer,Boolean> selectedMap;

    /**
     * The Context argument isn't stored; views are inflated from the parent's context in getView.
     */
    public MaterialCategoryAdapter(Context context, List<MaterialCategory> categories, HashMap<Integer,Boolean> selectedMap) {
        this.categories = categories;
        this.selectedMap = selectedMap;

    }

    /**
     * Maps category ids 3 to 8 to fixed drawables. Any other id leaves the ImageView unchanged, so
     * it shows the layout's image or, on a reused row, the icon last set on it.
     */
    private void setCategoryImage(ImageView icon, int position){
        int resImage = 0;
        switch (categories.get(position).getId()){
            case 3:{
                resImage = R.drawable.laptop_rgb_blue_nt;
                break;
            }
            case 4:{
                resImage = R.drawable.desktop_mobile_workstation_rgb_blue_nt;
                break;
            }
            case 5:{
                resImage = R.drawable.print_rgb_blue_nt;
                break;
            }
            case 6:{
                resImage = R.drawable.vibrant_ink_rgb_nt;
                break;
            }
            case 7:{
                resImage = R.drawable.monitor_rgb_blue_nt;
                break;
            }
            case 8:{
                resImage = R.drawable.keyboard_and_mouse_rgb_blue_nt;
                break;
            }
        }
        if (resImage!=0){
            icon.setImageResource(resImage);
        }
    }

    public MaterialCategory getCategory(int position){

        return categories.get(position);
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return getCategory(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View categoryView;
        if (convertView == null){

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            categoryView = inflater.inflate(R.layout.training_material_categories_adapter, parent, false);

        } else {
            categoryView = convertView;
        }

        ImageView icoCategory = (ImageView) categoryView.findViewById(R.id.imgCategoryMaterial);
        setCategoryImage(icoCategory, position);

        TextView categoryName = (TextView) categoryView.findViewById(R.id.categoryMaterialName);
        categoryName.setText(categories.get(position).getName());

        TextView categoryActive = (TextView) categoryView.findViewById(R.id.statusCategoryMaterial);

        // selectedMap.get returns a Boolean that is unboxed here, so every category id needs an
        // entry; a missing id gives null and a NullPointerException.
        if (selectedMap.get(categories.get(position).getId())){
            categoryActive.setVisibility(View.VISIBLE);
        } else {
            categoryActive.setVisibility(View.GONE);
        }

        return categoryView;
    }
}
