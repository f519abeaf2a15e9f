/*
 * Shows one row per brand, with the brand name and an editable count taken from the quantities
 * list at the same position. Counts are written back into that list when a box loses focus, so
 * whoever passed the list in reads the entered values from it. A count of -1 stands for an empty
 * box.
 */
package com.hp.HPPOSManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

public class ShareOfShellAdapter2 extends BaseAdapter {
    Context context;
    List<BrandShareItem> brands;
    /**
     * Must hold at least as many entries as brands, since each row indexes both lists by the same
     * position.
     */
    List<SosRecord> quantities;

    public ShareOfShellAdapter2(Context context,
                                List<BrandShareItem> brands, List<SosRecord> quantities) {
        this.context = context;
        this.brands = brands;
        this.quantities = quantities;
    }

    @Override
    public int getCount() {
        return brands.size();
    }

    public BrandShareItem getBrand(int position) {
        return brands.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getBrand(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the root's layout params from the XML are not applied.
            v = inflater.inflate(R.layout.brands_share_of_shell_adapter, null);
        }

        TextView item = (TextView) v.findViewById(R.id.itemSoS);
        item.setTypeface(androidx.core.content.res.ResourcesCompat.getFont(context, R.font.hpsimplified_bd));
        item.setText(brands.get(position).getBrandName());

        EditText quantity = (EditText) v.findViewById(R.id.quantitySos);

        // A stored -1 shows an empty box; a stored 12 shows "12".
        quantity.setText(quantities.get(position).getFaces() == -1 ? "" : ""
                + quantities.get(position).getFaces());

        // Set again on each bind, replacing a recycled row's listener, so edits go to this row's
        // position.
        quantity.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    EditText qty = (EditText) v;
                    // Non-numeric or oversized input, such as "99999999999", is ignored and the
                    // previous count kept. An empty box stores -1.
                    if (!qty.getText().toString().equals("")) {
                        try {
                            quantities.get(position)
                                    .setFaces(Integer.parseInt(qty.getText().toString()));
                        } catch (NumberFormatException e) {
                            return;
                        }

                        // Only a null status becomes "Edited"; a status that is already set is
                        // kept.
                        if(quantities.get(position).getStatus() == null){
                            quantities.get(position).setStatus("Edited");
                        }

                    } else {
                        quantities.get(position).setFaces(-1);
                    }
                }
            }

        });
        return v;
    }
}
