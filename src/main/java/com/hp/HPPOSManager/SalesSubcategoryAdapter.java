/*
 * Each position is its own view type, so a row is built once per position, and its quantity
 * watcher is attached only when the row is first inflated. That watcher writes "name|quantity"
 * under the row's subcategory id into the shared SalesProductsRegister.selectedProducts map, then
 * recomputes the shared allFieldsFilled flag from every listed subcategory.
 */
package com.hp.HPPOSManager;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

/**
 * Rows are the brand's subcategories (NamedId) with a quantity field. Typed quantities go into
 * selectedProducts, keyed by the subcategory id.
 */
public class SalesSubcategoryAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    List<NamedId> items;

    public SalesSubcategoryAdapter(Context context, List<NamedId> items) {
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
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override

    public View getView(final int position, View view, ViewGroup viewGroup) {

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Recorded before view is replaced, so the watcher goes only on a freshly inflated row and
        // is never added twice.
        final boolean isNewView = view == null;
        if (view == null) {
            view = new View(context);
            view = inflater.inflate(R.layout.sales_product_register_subcategory, null);

        }

        Button addProduct =  view.findViewById(R.id.sales_plus_product);

        TextView categoryName =  view.findViewById(R.id.sales_marketing_name_product);

        final EditText quantity =  view.findViewById(R.id.quantity_sales);

        categoryName.setText(String.valueOf(items.get(position).name));

        // The watcher captures position; this stays correct because a recycled view is only handed
        // back for the same position.
        if (isNewView) quantity.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                SalesProductsRegister.allFieldsFilled = !quantity.getText().toString().matches("");
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Example: id 7 named "Ink" with "4" typed stores key "7" as "Ink|4"; clearing the
                // field stores "Ink|".
                SalesProductsRegister.selectedProducts.put(String.valueOf(items.get(position).id), items.get(position).name + "|" + s.toString());
                SalesProductsRegister.allFieldsFilled = allQuantitiesFilled();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                SalesProductsRegister.allFieldsFilled = !quantity.getText().toString().matches("");
            }


        });

        return view;
    }

    @Override
    public int getViewTypeCount() {

        return getCount() > 0 ? getCount() : super.getViewTypeCount();
    }

    private boolean allQuantitiesFilled() {
        for (NamedId item : items) {
            Object value = SalesProductsRegister.selectedProducts.get(String.valueOf(item.id));
            // Fails when any subcategory has no entry yet or its entry ends in a bar, as "Ink|"
            // does for an empty field.
            if (value == null || String.valueOf(value).endsWith("|")) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        // No row reports itself enabled, so the list does not treat rows as clickable or
        // selectable items.
        return false;
    }
}
