/*
 * Shows VisualExecutionProduct entries as sales_product_register_adapter rows. Each row holds the
 * product's name and SKU, plus a plus icon that is visible only for enabled products. A null list
 * counts as empty, so the view asks for no rows until a list is supplied.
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

public class SalesProductAdapter3 extends BaseAdapter {

    Context context;
    List<VisualExecutionProduct> products;

    public SalesProductAdapter3(Context context, List<VisualExecutionProduct> products) {
        this.context = context;
        this.products = products;
    }

    public VisualExecutionProduct getSalesProduct(int position) {
        return products.get(position);
    }

    @Override
    public int getCount() {

        // A null list gives a count of 0, so getView and getItem are not asked for rows.
        if (products == null)
            return 0;

        return products.size();
    }

    @Override
    public Object getItem(int item) {
        return getSalesProduct(item);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // The row is inflated with no parent, so the XML root's layout params are not applied.
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sales_product_register_adapter, null);
        }

        ImageView plus = (ImageView) convertView.findViewById(R.id.sales_plus_product);

        TextView name = (TextView) convertView.findViewById(R.id.sales_marketing_name);
        TextView sku = (TextView) convertView.findViewById(R.id.sales_sku);
        // String.valueOf turns a null name or SKU into the text "null" rather than an empty field.
        name.setText(String.valueOf(products.get(position).getName()));
        sku.setText(String.valueOf(products.get(position).getSku()));

        // The icon is shown for enabled products and removed from layout for the rest; both cases
        // are set so recycled rows stay correct.
        plus.setVisibility((products.get(position).isEnabled()) ? View.VISIBLE : View.GONE);

        return convertView;
    }
}
