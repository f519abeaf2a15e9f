/*
 * Shows product rows in a list. Each row has a marketing name, a SKU and an add icon that is
 * visible only for addable products; rows are read from the list by position, and a null list
 * counts as empty.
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

public class ProductListAdapter extends BaseAdapter
{
    List<ProductItem3> products;
    Context context;

    public ProductListAdapter(Context context, List<ProductItem3> products)
    {
        this.context = context;
        this.products = products;
    }

    public int getCount()
    {
        // A null list counts as empty, so the view shows no rows instead of throwing.
        if (this.products == null)
            return 0;
        else
            return this.products.size();
    }

    public Object getItem(int position)
    {
        return this.getProduct(position);
    }

    public long getItemId(int position)
    {
        // The position itself serves as the row id.
        return position;
    }

    public ProductItem3 getProduct(int position)
    {
        return this.products.get(position);
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        if (view == null)
        {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sales_product_register_adapter, null);
        }
        ImageView addProductBtn = (ImageView)view.findViewById(R.id.sales_plus_product);
        TextView marketingLabel = (TextView)view.findViewById(R.id.sales_marketing_name);
        TextView skuLabel = (TextView)view.findViewById(R.id.sales_sku);

        // String.valueOf turns a null name or SKU into the text null instead of throwing.
        marketingLabel.setText(String.valueOf(this.products.get(position).getMarketingName()));
        skuLabel.setText(String.valueOf(this.products.get(position).getSku()));
        // Set on every bind, so a recycled row never keeps the previous product's visibility.
        addProductBtn.setVisibility(this.products.get(position).isAddable() ? View.VISIBLE : View.GONE);
        return view;
    }
}
