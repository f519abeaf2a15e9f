/*
 * Lists products (ProductItem2) with marketing name and sku, and shows a plus icon on each row
 * whose sku is a key in the shared SalesProductsRegister.selectedProducts map with a value other
 * than "00000". Each position is its own view type, so a row view is only handed back for the
 * position it was built for. The instance field matched carries the result of the key scan to the
 * visibility step within one getView call.
 */
package com.hp.HPPOSManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class SalesMarketingAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    List<ProductItem2> items;

    /**
     * Set to 1 by the scan and put back to 0 once the icon is shown, so the next row starts clear.
     */
    int matched = 0;

    public SalesMarketingAdapter(Context context, List<ProductItem2> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * One view type per position; with getViewTypeCount returning the count, every position has a
     * view type below that count.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override

    public View getView(int position, View view, ViewGroup viewGroup) {

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (view == null) {
            view = new View(context);
            view = inflater.inflate(R.layout.sales_product_register_adapter, null);

        }

        ImageView productIcon =  view.findViewById(R.id.sales_plus_product);

        TextView TextViewMarketingName =  view.findViewById(R.id.sales_marketing_name);
        TextView sku =  view.findViewById(R.id.sales_sku);

        TextViewMarketingName.setText(String.valueOf(items.get(position).marketingName));
        sku.setText(String.valueOf(items.get(position).sku));

        // Show the icon when the product has been selected and not marked as deleted
        for(String k : SalesProductsRegister.selectedProducts.keySet()) {
            System.out.println("Key : " + k + " value : " + SalesProductsRegister.selectedProducts.get(k));
            // The key k must equal the whole sku exactly.
            if (items.get(position).sku.equals(k)) {
                // matches with "00000" works as an exact comparison because the pattern has no
                // special characters; "00000" is the value SalesProductQuantityAdapter writes for
                // a deleted product.
                if (!SalesProductsRegister.selectedProducts.get(k).matches("00000")){
                    matched = 1;
                }
            }
        }

        if (matched == 1){
            productIcon.setVisibility(View.VISIBLE);
            matched = 0;
        }else {
            productIcon.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public int getViewTypeCount() {

        // ListView needs at least one view type, so an empty list falls back to the BaseAdapter
        // default of 1.
        return getCount() > 0 ? getCount() : super.getViewTypeCount();
    }


}
