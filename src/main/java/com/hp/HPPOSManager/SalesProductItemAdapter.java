/*
 * Shows VisualExecutionSubcategory entries in the same sales_product_register_adapter row that the
 * product adapter uses. The subcategory name goes in the name field, the SKU field is left empty,
 * and the plus icon is visible only for selected items. A null list counts as empty.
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

public class SalesProductItemAdapter extends BaseAdapter {

    Context context;
    List<VisualExecutionSubcategory> items;

    public SalesProductItemAdapter(Context context, List<VisualExecutionSubcategory> items) {
        this.context = context;
        this.items = items;
    }

    public VisualExecutionSubcategory getSalesProductItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        // A null list reports 0 rows, so no position is requested.
        if (items == null)
            return 0;
        return items.size();
    }

    @Override
    public Object getItem(int item) {
        return getSalesProductItem(item);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // The row is inflated with no parent, so it does not get the parent's layout params.
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sales_product_register_adapter, null);
        }

        ImageView plus = (ImageView) convertView.findViewById(R.id.sales_plus_product);

        TextView name = (TextView) convertView.findViewById(R.id.sales_marketing_name);
        TextView sku = (TextView) convertView.findViewById(R.id.sales_sku);
        // String.valueOf shows a null subcategory name as the text "null".
        name.setText(String.valueOf(items.get(position).getSubcategoryName()));
        // Cleared on each bind because the shared row layout has a SKU field and a recycled row
        // may still hold text there.
        sku.setText("");

        // The plus icon follows isSelected. Both visibilities are set, so a recycled row never
        // keeps another item's icon.
        plus.setVisibility((items.get(position).isSelected()) ? View.VISIBLE : View.GONE);

        return convertView;
    }
}
