/*
 * Lists products with name, SKU and an enable checkbox. Toggling the checkbox shows a dialog
 * naming the product, flips its enabled flag in the list at once and starts UpdateProductTask.
 * That task sends the new state to a web service and flips the flag back if the call throws. The
 * task reads the sku and active fields and the static selectedSubRetailId when it is executed, so
 * the listener sets sku and active just before creating and running it.
 */
package com.hp.HPPOSManager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ksoap2.serialization.SoapPrimitive;

public class ProductManagementAdapter extends BaseAdapter {

    private Context context;
    List<NamedFlag> products;

    /**
     * Logged-in user id, read from shared preferences only when a row is inflated.
     */
    int userId;
    /**
     * sku and active carry the toggled row's values into UpdateProductTask; sku and productName
     * are also overwritten on every bind.
     */
    String sku;
    String productName;
    Boolean active;
    Date requestDate;

    public ProductManagementAdapter(Context context, List<NamedFlag> products) {
        this.context = context;
        this.products = products;
    }

    public NamedFlag getProduct(int position){
        return products.get(position);
    }

    /**
     * Copies into a new ArrayList and redraws; the constructor instead keeps the caller's list by
     * reference.
     */
    public void setProducts(List<NamedFlag> products) {
        this.products = new ArrayList<NamedFlag>();
        this.products.addAll(products);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return getProduct(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        if (getCount() > 0) return getCount();

        return super.getViewTypeCount();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View rowView = null;
        rowView = convertView;

        if (convertView == null){


            LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = layoutInflater.inflate(R.layout.supervisor_product_management_adapter, parent, false);

            userId = context.getSharedPreferences("com.hp.HPPOSManager.UserPreferences", context.MODE_PRIVATE).getInt("userId", 0);
        }

        TextView product_name = (TextView) rowView.findViewById(R.id.product_name_spm);
        TextView product_code = (TextView) rowView.findViewById(R.id.product_sku_spm);
        CheckBox activate    = (CheckBox) rowView.findViewById(R.id.activate_product);
        // Clears the listener before setChecked below. Otherwise restoring a recycled row's state
        // would fire the listener left from the row it last showed and send an update for that
        // product.
        activate.setOnCheckedChangeListener(null);
        // Names are cut to two lines with a trailing ellipsis.
        product_name.setMaxLines(2);
        product_name.setEllipsize(TextUtils.TruncateAt.END);
        product_name.setText(products.get(position).getMarketingName());
        product_code.setText(products.get(position).getSku());


        sku = products.get(position).getSku();
        productName = products.get(position).getMarketingName();

        if (products.get(position).getEnabled()){
            activate.setChecked(true);
        }
        else{
            activate.setChecked(false);
        }

        final View row = rowView;

        activate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // sku is reset here because binding other rows since this one may have overwritten
                // the shared field.
                sku = products.get(position).getSku();
                if (b){
                    AlertDialog alertDialog = new AlertDialog.Builder(row.getContext()).create();
                    alertDialog.setTitle(R.string.supervisor_product_management_title_activation);
                    alertDialog.setMessage(products.get(position).getSku() +" | "+products.get(position).getMarketingName());
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    // setChecked with the value the box already holds doesn't notify listeners
                    // again, so this doesn't re-enter onCheckedChanged.
                    activate.setChecked(true);
                    alertDialog.show();

                    // active must be set before the task is constructed, as the constructor
                    // captures it as requestedActive and onPreExecute sends it.
                    active = true;
                    products.get(position).setEnabled(true);
                    // The model is updated before the call returns; the task restores it on
                    // failure.
                    new UpdateProductTask(products.get(position)).execute();

                }
                else{
                    if(!b){

                        AlertDialog alertDialog = new AlertDialog.Builder(row.getContext()).create();
                        alertDialog.setTitle(R.string.supervisor_product_management_title_deactivation);
                        alertDialog.setMessage(products.get(position).getSku() +" | "+products.get(position).getMarketingName());
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        activate.setChecked(false);
                        alertDialog.show();

                        active = false;
                        products.get(position).setEnabled(false);
                        new UpdateProductTask(products.get(position)).execute();
                    }
                }
            }
        });

        return rowView;
    }

    //Asynctask to update the product activation
    private class UpdateProductTask extends AsyncTask<Void, Void, Void>
    {
        //SoapRequest to send the request to the server
        SoapRequest request;

        private final NamedFlag product;
        private final boolean requestedActive;
        private Exception error;

        /**
         * Captures the product and the current active value, so a failure reverts exactly this
         * product to the opposite state.
         */
        UpdateProductTask(NamedFlag product)
        {
            this.product = product;
            this.requestedActive = active;
        }

        /**
         * Runs on the UI thread inside execute. It reads userId, sku, active and
         * SupervisorProductManagementActivity.selectedSubRetailId as they are at that moment.
         */
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            //Set the request date
            requestDate = new Date();

            request = new SoapRequest(WebServiceName.WEB_SERVICE_UPDATE_PRODUCTS_MANAGEMENT_BY_SUBRETAIL.toString(), SoapActionName.WEB_SERVICE_UPDATE_PRODUCTS_MANAGEMENT_BY_SUBRETAIL.toString());
            request.addProperty("idUser", userId);
            request.addProperty("sku", sku);
            request.addProperty("idSubRetail", SupervisorProductManagementActivity.selectedSubRetailId);
            request.addProperty("active", active);
            // Date and time are joined with T in place of the space.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            request.addProperty("date", df.format(requestDate).replace(" ","T"));

        }

        @Override
        protected Void doInBackground(Void... params)
        {
            //Call the web service
            try
            {
                    request.callPrimitive();

            }
            //If there is an exception show a message in the LogCat
            catch(Exception ex)
            {
                // Kept for onPostExecute, which runs on the UI thread and can touch the list and
                // show a toast.
                error = ex;
                System.out.println(ex.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            //Handle the result from web service

                    super.onPostExecute(aVoid);

                    // On failure the product's flag goes back to the opposite of the requested
                    // state, and the redraw moves the checkbox back. For example, unticking a
                    // product whose call then throws leaves it enabled again.
                    if (error != null)
                    {
                        product.setEnabled(!requestedActive);
                        notifyDataSetChanged();
                        Toast.makeText(context, error.toString(), Toast.LENGTH_LONG).show();
                    }

                    //Get the returned primitive
                    SoapPrimitive response = request.getPrimitiveResponse();

                    //Check if the primitive is empty
                    if (response != null)
                    {
                        // The response is parsed as an int only as a check; the value is dropped
                        // and a parse failure is printed.
                        try
                        {
                            Integer.parseInt(response.toString());
                        }
                        catch (Exception e)
                        {
                            System.out.println(e.toString());
                        }

                    }

        }

    }
}
