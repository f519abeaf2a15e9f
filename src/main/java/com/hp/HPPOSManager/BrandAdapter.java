package com.hp.HPPOSManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Lists ScoredItem labels with their quantities. A quantity of -1 draws the label in blue and
 * hides the quantity.
 */
public class BrandAdapter extends BaseAdapter {
    Context context;
    List<ScoredItem> items;
    int countryId;

    public BrandAdapter(Context context, List<ScoredItem> items) {
        this.context = context;
        this.items = items;
    }

    private void applyColor(TextView txtBrand, ScoredItem item) {
        // The cast truncates, so any quantity above -2 and up to -1 counts as -1; -1.9 becomes -1.
        if (((int) item.getQuantity()) != -1) {
            txtBrand.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.gray));
        } else {
            txtBrand.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.hp_blue));
        }
    }

    private void applyVisibility(TextView txtBrandQty, ScoredItem item) {
        if (((int) item.getQuantity()) != -1) {
            txtBrandQty.setVisibility(View.VISIBLE);
        } else {
            txtBrandQty.setVisibility(View.GONE);
        }
    }

    public ScoredItem getItemAt(int position) {
        return items.get(position);
    }

    //Return the items size
    @Override
    public int getCount() {
        return items.size();
    }

    //Return the items at specific position
    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    //Inflate or set the data in the view to be displayed in the list
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.esf_competition_adapter, parent, false);
            // The country is read only when a row is inflated; it defaults to 0.
            countryId = context.getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE).getInt("userCountryId", 0);
        }

        TextView brandIdTextView = view.findViewById(R.id.brandId);
        brandIdTextView.setText(items.get(position).getLabel());
        TextView brandQuantityIdTextView = view.findViewById(R.id.quantityBrand);
        // Countries 13 and 28 use a comma separator: a quantity of 2.5 shows "2,5" there and "2.5"
        // elsewhere, and 3.0 shows "3".
        if (countryId == 13 || countryId == 28) {
            brandQuantityIdTextView.setText(String.valueOf(items.get(position).getQuantity()).replaceAll("\\.0$", "").replace(".", ","));
        } else {
            brandQuantityIdTextView.setText(String.valueOf(items.get(position).getQuantity()).replaceAll("\\.0$", "").replace(".", "."));
        }
        applyColor(brandIdTextView, items.get(position));
        applyVisibility(brandQuantityIdTextView, items.get(position));
        return view;
    }
}
