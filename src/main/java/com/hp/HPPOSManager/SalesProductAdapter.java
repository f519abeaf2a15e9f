/*
 * Binds product rows that show the marketing name and SKU, plus a plus icon when
 * InventoryProductsRegister.productStates holds a state other than "0" for that SKU. Each position
 * is its own view type, so a view is only reused for the same position.
 */
package com.hp.HPPOSManager;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class SalesProductAdapter extends BaseAdapter{

	Context context;
	List<ProductItem2> items;
	/**
	 * Scratch flag for one getView call: the key scan sets it to 1, and it is reset to 0 before
	 * the icon is shown.
	 */
	int matched = 0;

	public SalesProductAdapter(Context context, List<ProductItem2> items) {
    	this.context = context;
    	this.items = items;
}
	
	
	public ProductItem2 getItemAt(int arg) {
    	return this.items.get(arg);
    }
	public int getCount() {
		return this.items.size();
	}
	public Object getItem(int pos) { 
		return this.getItemAt(pos);
	}
	public long getItemId(int pos) {
		// Every item reports id 0.
		return 0;
	}
	
	/**
	 * Paired with getViewTypeCount, which gives one type per item, for example types 0 to 4 for 5
	 * items.
	 */
	public int getItemViewType(int pos) {
		return pos;
    }
    public int getViewTypeCount() {
        if (getCount() > 0)
            return getCount();
        return super.getViewTypeCount();
    }
	
	public View getView(int position, View convertView, ViewGroup parent) {
    	
		if (convertView == null) {
			convertView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.sales_product_register_adapter, parent, false);
		}

		ImageView tempCheck = (ImageView) convertView.findViewById(R.id.sales_plus_product);
		TextView tempname = (TextView) convertView.findViewById(R.id.sales_marketing_name);
		TextView tempsku = (TextView) convertView.findViewById(R.id.sales_sku);
		tempname.setMaxLines(2);
		tempname.setEllipsize(TextUtils.TruncateAt.END);
		tempname.setText(String.valueOf(items.get(position).marketingName));

		tempsku.setText(String.valueOf(items.get(position).sku));

			// Show the plus icon when a non-zero state is stored for this product
			for (String key : InventoryProductsRegister.productStates.keySet()) {
				// Every entry in the map is printed on each bind, whether or not it matches.
				System.out.println("Key : " + key + " value : "
						+ InventoryProductsRegister.productStates.get(key));
				// The key must equal the SKU exactly. The stored state must also be exactly "0"
				// to count as zero.
				if (key.equals(items.get(position).getSku())
						&& !InventoryProductsRegister.productStates.get(key)
								.matches("0")) {
					matched = 1;

				}
			}

		// Resetting here lets the next call start from 0. For example, a state of "3" shows the
		// icon, while "0" or a missing key leaves it GONE.
		if (matched == 1){
			matched = 0;
			tempCheck.setVisibility(ImageView.VISIBLE);
		}else {
			tempCheck.setVisibility(ImageView.GONE);
		}

		return convertView;
    }
	
}
