package com.hp.HPPOSManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Brand list of SalesActivity and PriceRegistrationActivity: shows each IdLabel label in the brandId
 * view of the esf_competition_adapter row, as BrandAdapter3 does for NamedId. The callers read the
 * id of the tapped brand from their own list.
 */
public class BrandAdapter2 extends BaseAdapter {

    Context context;
    List<IdLabel> brands;

    public BrandAdapter2(Context context, List<IdLabel> brands) {
        this.context = context;
        this.brands = brands;
    }

    @Override
    public int getCount() {
        return brands.size();
    }

    @Override
    public Object getItem(int position) {
        return brands.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Only the name is bound, so a recycled row can be reused as it is.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.esf_competition_adapter, parent, false);
        }

        TextView brand = convertView.findViewById(R.id.brandId);
        brand.setText(brands.get(position).getLabel());

        return convertView;
    }
}
