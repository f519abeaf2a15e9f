package com.hp.HPPOSManager;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Product list of PriceRegistrationAddProduct: marketing name, SKU and the subretail price of each
 * ProductItem. Tapping a row hands the product to the register screen that opened the list,
 * through its static fields, and closes the list; that screen reads them again in onResume.
 */
public class SalesProductAdapter2 extends BaseAdapter {

    Context context;
    List<ProductItem> products;

    public SalesProductAdapter2(Context context, List<ProductItem> products) {
        this.context = context;
        this.products = products;
    }

    /**
     * Shows the given products instead of the current ones; used by the search filter.
     */
    public void setProducts(List<ProductItem> products) {
        this.products = new ArrayList<ProductItem>();
        this.products.addAll(products);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.price_registration_add_product_adapter, parent, false);
        }

        final ProductItem product = products.get(position);

        TextView name = convertView.findViewById(R.id.pr_add_product_name);
        TextView sku = convertView.findViewById(R.id.pr_add_product_sku);
        TextView price = convertView.findViewById(R.id.pr_add_product_price);
        name.setMaxLines(2);
        name.setEllipsize(TextUtils.TruncateAt.END);
        name.setText(String.valueOf(product.getMarketingName()));
        sku.setText(String.valueOf(product.getSku()));
        // Already formatted for the country by PriceRegistrationAddProduct; "0" when the SKU has
        // no price for the subretail.
        price.setText(product.price);

        // The listener is set on every bind, so a recycled row always selects its current product.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = (Activity) context;
                // Both register screens open the list with startActivityForResult, so the caller
                // is known. The register screens call isEmpty() on productName, so it is never
                // left null.
                ComponentName caller = activity.getCallingActivity();
                String productName = product.getMarketingName() == null ? "" : product.getMarketingName();
                if (caller != null && caller.getClassName().equals(PriceRegistrationRegister.class.getName())) {
                    PriceRegistrationRegister.sku = product.getSku();
                    PriceRegistrationRegister.productName = productName;
                } else {
                    PriceRegistrationRegisterBrazil.sku = product.getSku();
                    PriceRegistrationRegisterBrazil.productName = productName;
                    // The local price stays the reference price unless the server sends one for
                    // the SKU when the register screen resumes.
                    PriceRegistrationRegisterBrazil.referencePrice = product.price;
                }
                // No result is set: PriceRegistrationRegisterBrazil treats RESULT_OK as a photo
                // taken by the camera.
                activity.finish();
            }
        });

        return convertView;
    }
}
