/*
 * Lists selected products from a sku-to-name map with a quantity field and a delete button per
 * row, and mirrors what is typed into the shared SalesProductsRegister.selectedProducts map as
 * "name|quantity". It also keeps the shared allFieldsFilled flag, true only when every row not
 * marked "00000" holds a non-empty quantity. Deleting writes "00000" into both maps, and the
 * redraw hides that row. Row order comes from the skus array fixed at construction, and one view
 * type per position means a recycled row always shows the same sku.
 */
package com.hp.HPPOSManager;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

public class SalesProductQuantityAdapter extends BaseAdapter {

    /**
     * The map passed in is kept by reference, so the delete button's put changes the caller's map
     * too; the initial empty HashMap is replaced at once.
     */
    HashMap<String, String> products = new HashMap<>();
    private String[] skus;

    public SalesProductQuantityAdapter(HashMap<String, String> products) {
        this.products = products;
        skus = this.products.keySet().toArray(new String[products.size()]);
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(skus[position]);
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
    public View getView(final int i, View view, ViewGroup viewGroup) {

        View v = view;

        final String sku = skus[i];
        final String product = getItem(i).toString();

        if (v == null) {
            if (product.equals("00000")){
                LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
                v = inflater.inflate(R.layout.sales_product_register_product, viewGroup, false);
            }
            else {
                LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
                v = inflater.inflate(R.layout.sales_product_register_product, viewGroup, false);
            }
        }

        ((TextView) v.findViewById(R.id.sales_marketing_name_product)).setMaxLines(2);
        ((TextView) v.findViewById(R.id.sales_marketing_name_product)).setEllipsize(TextUtils.TruncateAt.END);
        ((TextView) v.findViewById(R.id.sales_marketing_name_product)).setText(product);
        ((TextView) v.findViewById(R.id.sales_sku_product)).setText(sku);

        final Button deleteProduct = v.findViewById(R.id.sales_delete_product);
        final EditText quantityInput  =  (EditText) v.findViewById(R.id.quantity_sales);

        // A new adapter is built each time the search is left, so a new row shows the quantity
        // already typed for its product.
        String selected = SalesProductsRegister.selectedProducts.get(sku);
        if (quantityInput.getText().toString().isEmpty() && selected != null && selected.startsWith(product + "|")) {
            // Example: product "Laptop" with stored "Laptop|3" fills the field with "3". Only an
            // empty field is filled, so text already in a reused row is kept.
            quantityInput.setText(selected.substring(product.length() + 1));
        }

        // Reset first; it is set again below from the quantities of all rows.
        SalesProductsRegister.allFieldsFilled = false;

        if (quantityInput.getTag() instanceof TextWatcher) {
            // The previous watcher is kept in the tag so it can be removed here; without this a
            // reused row would gain one more watcher on every redraw, each writing to
            // selectedProducts.
            quantityInput.removeTextChangedListener((TextWatcher) quantityInput.getTag());
        }

        TextWatcher watcher = new TextWatcher()
        {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Before a change this reflects the old text and onTextChanged the new text;
                // afterTextChanged then settles the final value.
                SalesProductsRegister.allFieldsFilled = !quantityInput.getText().toString().matches("");
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                SalesProductsRegister.selectedProducts.put(sku, product + "|" + s.toString());

                // An emptied field stores "" for the sku, which allQuantitiesFilled counts as
                // unfilled because it lacks the "name|" prefix.
                if (quantityInput.getText().toString().matches("")){
                    SalesProductsRegister.selectedProducts.put(sku, "");
                    SalesProductsRegister.allFieldsFilled = false;
                }
                else {
                    SalesProductsRegister.allFieldsFilled = allQuantitiesFilled();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                SalesProductsRegister.allFieldsFilled = !quantityInput.getText().toString().matches("");
            }


        };
        quantityInput.setTag(watcher);
        quantityInput.addTextChangedListener(watcher);

        // The flag is true only when every listed row has a quantity.
        if (quantityInput.getText().toString().matches("")){
            SalesProductsRegister.allFieldsFilled = false;
        }
        else {
            SalesProductsRegister.allFieldsFilled = allQuantitiesFilled();
        }

        deleteProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the sku with "00000" rather than removing it, in selectedProducts and in
                // this list, whose row is then hidden. Other adapters check for that value.
                SalesProductsRegister.selectedProducts.put(sku, "00000");
                products.put(sku, "00000");
                notifyDataSetChanged();
            }
        });

        // Rows marked as deleted are hidden entirely
        if (product.equals("00000")){
            deleteProduct.setVisibility(View.GONE);
            quantityInput.setVisibility(View.GONE);
            ((TextView) v.findViewById(R.id.sales_marketing_name_product)).setVisibility(View.GONE);
            ((TextView) v.findViewById(R.id.sales_sku_product)).setVisibility(View.GONE);
            v.setVisibility(View.GONE);
        }
        else {
            v.setVisibility(View.VISIBLE);
        }

        return v;
    }

    private boolean allQuantitiesFilled() {
        // Rows marked "00000" are skipped. Any other sku fails when it has no entry, its entry
        // lacks the "name|" prefix, or nothing follows the bar: with name "Mouse", "Mouse|" has
        // length 6, equal to 5 + 1, so it fails, while "Mouse|2" passes.
        for (String s : skus) {
            String name = products.get(s);
            String selected = SalesProductsRegister.selectedProducts.get(s);
            if (!"00000".equals(name) && (selected == null || !selected.startsWith(name + "|")
                    || selected.length() == name.length() + 1)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int getViewTypeCount() {

        // At least one view type is reported even for an empty map, as ListView requires.
        return getCount() > 0 ? getCount() : super.getViewTypeCount();
    }
}
