package com.hp.HPPOSManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class SalesHistoryAdapter extends BaseAdapter {

    private Context context;
    private List<ProductDetail> items;

    public SalesHistoryAdapter(Context context, List<ProductDetail> items) {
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
        // Ids come from saleId, not from the position.
        return items.get(position).saleId;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.sales_products_adapter, parent, false);
        }

        TextView sales_id = view.findViewById(R.id.sales_id);
        // date must contain a "T". For example, "xTy" is shown as "x y". Without a "T", index 1
        // does not exist and an ArrayIndexOutOfBoundsException is thrown. Parts after a second "T"
        // are dropped.
        String[] sales_date = items.get(position).date.split("T");

        sales_id.setText(sales_date[0] + " " + sales_date[1]);

        return view;
    }
}
