/*
 * Shows each entry of a sku-to-name map as a row with the trimmed name and a delete button that
 * drops the sku from the shared SalesProductsRegister.selectedProducts map. Row order follows the
 * skus array, copied once from the map's key set in the constructor, so it follows HashMap
 * iteration order. Each position has its own view type, so a recycled row always belongs to the
 * same position.
 */
package com.hp.HPPOSManager;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;

public class SalesProductNameAdapter extends BaseAdapter {

    private HashMap<String, String> products = new HashMap<>();
    private String[] skus;

    public SalesProductNameAdapter(HashMap<String, String> products) {
        this.products = products;
        // Position i maps to skus[i], fixed at construction.
        skus = this.products.keySet().toArray(new String[products.size()]);
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(skus[position]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        View v = view;

        final String sku = skus[i];
        // Every value in the map must be non-null, since toString is called on it.
        final String product = getItem(i).toString();

        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            v = inflater.inflate(R.layout.sales_product_register_product, viewGroup, false);
        }

        ((TextView) v.findViewById(R.id.sales_marketing_name_product)).setText(product.trim());
        ((TextView) v.findViewById(R.id.sales_sku_product)).setText("");

        final Button deleteProduct = v.findViewById(R.id.sales_delete_product);

        deleteProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing when selectedProducts holds no entry for this sku. Entries that hold ""
                // are kept.
                if (SalesProductsRegister.selectedProducts.get(sku) != null
                        && !SalesProductsRegister.selectedProducts.get(sku).isEmpty()){
                    SalesProductsRegister.selectedProducts.remove(sku);
                }
                // The list is redrawn whether or not an entry was removed.
                notifyDataSetChanged();

            }
        });

        return v;
    }

    @Override
    public int getViewTypeCount() {

        // An empty map still reports one view type, the minimum ListView accepts.
        return getCount() > 0 ? getCount() : super.getViewTypeCount();
    }
}
