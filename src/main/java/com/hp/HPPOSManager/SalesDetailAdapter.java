/*
 * Binds sale detail items to list rows that show the product name followed by a colon, the SKU and
 * the quantity. The item's own id doubles as the row id.
 */
package com.hp.HPPOSManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class SalesDetailAdapter extends BaseAdapter
{
    private Context context;
    private List<SalesDetailItem> items;

    public SalesDetailAdapter(List<SalesDetailItem> list, Context context)
    {
        this.items = list;
        this.context = context;
    }

    public int getCount()
    {
        return items.size();
    }

    public Object getItem(int position)
    {
        return items.get(position);
    }

    public long getItemId(int position)
    {
        // Uses the detail id, so two items with the same id get the same row id.
        return items.get(position).id;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View gridView;

        if(convertView == null)
        {
            gridView = new View(context);
            gridView = inflater.inflate(R.layout.sales_detailed_adapter, null);
        }
        else
            gridView = convertView;

        TextView nameTxt = (TextView) gridView.findViewById(R.id.product_name);
        TextView quantityTxt = (TextView) gridView.findViewById(R.id.sales_quantity);
        TextView skuTxt = (TextView) gridView.findViewById(R.id.product_sku);

        nameTxt.setText(items.get(position).name + ": ");
        // A SKU of "0" is shown as blank; a null SKU throws NullPointerException here.
        skuTxt.setText(items.get(position).sku.equals("0") ? "" : items.get(position).sku);
        // valueOf turns the int into text; passing a bare int to setText would be read as a
        // resource id.
        quantityTxt.setText(String.valueOf(items.get(position).quantity));

        return gridView;
    }
}
