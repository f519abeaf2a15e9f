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

/**
 * List adapter for the price list of PriceRegistrationProducts. Tapping a row opens the edit
 * screen; a confirmed delete opens the delete screen. Both screens are started from the list
 * activity, so returning to it reloads the list in its onResume.
 */
public class PriceListAdapter extends BaseAdapter {

    private Context context;
    List<PriceRegistrationItem> items;

    /**
     * Keeps the caller's list by reference, whereas setItems copies it.
     */
    public PriceListAdapter(Context c, List<PriceRegistrationItem> items) {
        this.context = c;
        this.items = items;
    }

    /**
     * Shows the given items, e.g. the search results, in place of the current ones.
     */
    public void setItems(List<PriceRegistrationItem> items) {
        this.items = new ArrayList<>();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.price_list_adapter, parent, false);
        }

        // The listeners capture the item, not the position, so they stay right after setItems.
        final PriceRegistrationItem item = items.get(position);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The keys and types are the ones PriceRegistrationEditProduct reads; the prices
                // must be plain decimal text, since that screen parses them.
                Intent intent = new Intent(context, PriceRegistrationEditProduct.class);
                intent.putExtra("brandID", PriceRegistrationProducts.brandId);
                intent.putExtra("sku", item.getSku());
                intent.putExtra("product", item.getProductName());
                intent.putExtra("price", item.getPrice());
                intent.putExtra("priceP", item.getPriceP());
                intent.putExtra("pricePR", item.getPricePR());
                intent.putExtra("priceReference", item.getPriceReference());
                intent.putExtra("posCode", PriceRegistrationProducts.posCode);
                intent.putExtra("saved", item.isSaved());
                intent.putExtra("appId", item.getAppId());
                context.startActivity(intent);
            }
        });

        TextView txtProductName = (TextView) view.findViewById(R.id.price_list_product_name);
        TextView txtSku = (TextView) view.findViewById(R.id.price_list_sku);
        TextView txtPrice = (TextView) view.findViewById(R.id.price_list_price);
        Button btnDelete = (Button) view.findViewById(R.id.price_list_delete);

        // Long names show at most two lines, ending with an ellipsis.
        txtProductName.setMaxLines(2);
        txtProductName.setEllipsize(TextUtils.TruncateAt.END);
        txtProductName.setText(item.getProductName());
        txtSku.setText(item.getSku());
        txtPrice.setText(item.getPrice());

        // Only a price registered on the server can be deleted; local products have none yet.
        btnDelete.setVisibility(item.isSaved() ? View.VISIBLE : View.GONE);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogInterface.OnClickListener deleteElem = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // The delete is registered for the activity of the current visit, the
                            // same one the edit screen saves for.
                            Intent intent = new Intent(context, PriceRegistrationDelete.class);
                            intent.putExtra("sku", item.getSku());
                            intent.putExtra("appointmentID", PriceRegistrationProducts.appointmentId);
                            context.startActivity(intent);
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
