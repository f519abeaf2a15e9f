/*
 * Shows inventory products as rows with a name, a SKU and three quantities, and sends the user to
 * an edit or delete screen for a row. Tapping a row starts InventoryActivityEdit. The delete
 * button asks for confirmation and, on Yes, starts InventoryActivityDelete with the same extras.
 * Both read the product at click time and take the appointment id from
 * InventoryActivity.appointmentId. The adapter never removes rows itself, so a caller refreshes it
 * through updateProducts.
 */
package com.hp.HPPOSManager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

public class InventoryAdapter extends BaseAdapter {

    private Context context;
    /**
     * Read by position in getView and in the click listeners; updateProducts replaces it with a
     * new list.
     */
    List<InventoryProduct> products;

    public InventoryAdapter(Context c, List<InventoryProduct> products) {
        this.context = c;
        this.products = products;
    }

    public void updateProducts(List<InventoryProduct> products) {
        // Copies into a fresh list so that later changes to the caller's list do not reach the
        // adapter until the next update; the product objects themselves are shared.
        this.products = new ArrayList<>();
        this.products.addAll(products);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * All rows share one view type; getView rebinds every field and listener on each call.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Returns the row count when there are rows, so 8 products give 8, while an empty list
        // falls back to BaseAdapter's 1.
        return getCount() > 0 ? getCount() : super.getViewTypeCount();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (view == null) {
            // Inflated without a parent; reused views are rebound in full below, so nothing from a
            // previous row remains.
            view = layoutInflater.inflate(R.layout.inventory_activity_adapter, null);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Position and products are read at click time, so after updateProducts a tap
                // reads the new list at the same index.
                Intent intent = new Intent(context, InventoryActivityEdit.class);
                intent.putExtra("name", products.get(position).getProductName());
                intent.putExtra("sku", products.get(position).getSku());
                intent.putExtra("appointmentID", InventoryActivity.appointmentId);
                intent.putExtra("posCode", products.get(position).getPosCode());
                // The counts go as strings under q1, q2 and q3 for Bod, Exhibition and Doa, the
                // same keys the delete path uses.
                intent.putExtra("q1", String.valueOf(products.get(position).getQuantityBod()));
                intent.putExtra("q2", String.valueOf(products.get(position).getQuantityExhibition()));
                intent.putExtra("q3", String.valueOf(products.get(position).getQuantityDoa()));
                context.startActivity(intent);
            }
        });

        TextView txtMarketingName = (TextView) view.findViewById(R.id.inventory_marketing_name_product);
        TextView txtSku = (TextView) view.findViewById(R.id.inventory_sku_product);
        TextView quantityBodView = (TextView) view.findViewById(R.id.quantity_bod);
        TextView quantityExhibitionView = (TextView) view.findViewById(R.id.quantity_exhibition);
        TextView quantityDoaView = (TextView) view.findViewById(R.id.quantity_doa);
        Button deleteButton = (Button) view.findViewById(R.id.inventory_delete_product);

        // A long marketing name is cut to two lines that end in an ellipsis.
        txtMarketingName.setMaxLines(2);
        txtMarketingName.setEllipsize(TextUtils.TruncateAt.END);
        txtMarketingName.setText(products.get(position).productName);

        txtSku.setText(products.get(position).sku);
        quantityBodView.setText(String.valueOf(products.get(position).quantityBod));
        quantityExhibitionView.setText(String.valueOf(products.get(position).quantityExhibition));
        quantityDoaView.setText(String.valueOf(products.get(position).quantityDoa));

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogInterface.OnClickListener deleteElem = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Only Yes starts the delete screen; the list is left unchanged
                                // here, and removing the row is left to the screen and a later
                                // updateProducts.
                                Intent intent = new Intent(context, InventoryActivityDelete.class);
                                intent.putExtra("name", products.get(position).getProductName());
                                intent.putExtra("sku", products.get(position).getSku());
                                intent.putExtra("appointmentID", InventoryActivity.appointmentId);
                                intent.putExtra("posCode", products.get(position).getPosCode());
                                intent.putExtra("q1", String.valueOf(products.get(position).getQuantityBod()));
                                intent.putExtra("q2", String.valueOf(products.get(position).getQuantityExhibition()));
                                intent.putExtra("q3", String.valueOf(products.get(position).getQuantityDoa()));
                                context.startActivity(intent);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };
                new AlertDialog.Builder(context)
                        .setMessage(context.getResources().getString(R.string.inventory_register_delete_dialog))
                        .setPositiveButton(context.getResources().getString(R.string.yes), deleteElem)
                        .setNegativeButton(context.getResources().getString(R.string.no), deleteElem)
                        .show();
            }
        });

        return view;
    }
}
