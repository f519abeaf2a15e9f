/*
 * Binds each inventory entry to a list row showing its marketing name, SKU and three quantity
 * fields, and writes each quantity edit to the T_INVENTORY_listInventoryActivity table. getView
 * builds the row, detaches the watchers an earlier call left on the fields, fills them, then
 * attaches new watchers that it also keeps in each field's tag so the next call can remove them.
 * The watchers share the dbHelper and database fields. The exhibition and Bod watchers record in
 * rowFilled whether their field holds text, which isEmpty reads. The delete button hands the entry
 * to InventoryProductsRegisterDelete and finishes the hosting screen.
 */
package com.hp.HPPOSManager;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class InventoryProductsAdapter extends BaseAdapter {


    /**
     * Fetched again from the context on every getView call, so it is never stale but is also not
     * cached.
     */
    LayoutInflater inflater;
    List<InventoryEntry> products;
    private Context context;

    /**
     * Each quantity edit replaces this handle and dbHelper with fresh ones, and all rows' watchers
     * share both fields.
     */
    SQLiteDatabase database;
    DatabaseHelper dbHelper;
    /**
     * One flag per row position telling whether a watched quantity field holds non-blank text;
     * only the exhibition and Bod watchers change it.
     */
    private ArrayList <Boolean> rowFilled;

    String sku;

    /**
     * Sizes rowFilled from InventoryProductsRegister.savedInventory rather than from products,
     * with every flag false; setRowFilled pads it later if a row position lies beyond that size.
     */
    public InventoryProductsAdapter(Context context, List<InventoryEntry> products) {
        this.context = context;
        this.products = products;
        rowFilled = new ArrayList<Boolean>();
        for (int i = 0; i < InventoryProductsRegister.savedInventory.size(); i++)
        {
            rowFilled.add(false);
        }
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int arg0) {
        return products.get(arg0);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every position gets its own view type, so a recycled view is handed back only for the same
     * position and a row never shows another row's fields.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // An adapter must report at least one view type, so an empty list falls back to the base
        // count instead of zero.
        return getCount() > 0 ? getCount() : super.getViewTypeCount();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates only when the list has no recycled view for this position; otherwise the old
        // row's views and their tags are reused.
        if (view == null) {
            view = inflater.inflate(R.layout.inventory_product_register_adapter,
                    null);
        }

        final TextView marketingNameView = (TextView) view.findViewById(R.id.inventory_marketing_name_product);
        final TextView skuView = (TextView) view.findViewById(R.id.inventory_sku_product);
        marketingNameView.setMaxLines(2);
        marketingNameView.setEllipsize(TextUtils.TruncateAt.END);
        marketingNameView.setText(products.get(position).marketingName);
        skuView.setText(products.get(position).sku);

        final Button deleteProductBtn = (Button) view.findViewById(R.id.inventory_delete_product);
        final EditText quantityBodEt = (EditText) view.findViewById(R.id.quantity_Bod_edit);
        final EditText quantityExhibitionEt = (EditText) view.findViewById(R.id.quantity_exhibition_edit);
        final EditText quantityDoaEt = (EditText) view.findViewById(R.id.quantity_doa_edit);



        // Drop the watchers left on a reused view before its text is set again.
        removeOldWatcher(quantityBodEt);
        removeOldWatcher(quantityExhibitionEt);
        removeOldWatcher(quantityDoaEt);

        // 8888 marks a quantity that has not been entered
        if (products.get(position).bodQuantity != 8888) {
            quantityBodEt.setText(String.valueOf(products.get(position).bodQuantity));
        }
        if (products.get(position).exhibitionQuantity != 8888) {
            quantityExhibitionEt.setText(String.valueOf(products.get(position).exhibitionQuantity));
        }

        if (products.get(position).doaQuantity != 8888) {
            quantityDoaEt.setText(String.valueOf(products.get(position).doaQuantity));

        }

        sku = products.get(position).sku;

        // The watcher is stored in the tag so removeOldWatcher can find and detach it on the next
        // getView for this row.
        quantityDoaEt.setTag(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Each change to the DOA field writes its whole current text as QUANTITY of the
                // SKU's INVENTORY_TYPE 3 row; clearing the field stores the empty text rather than
                // 8888, and rowFilled is left untouched.
                dbHelper = new DatabaseHelper(context);

                try {
                    dbHelper.refreshDatabase();
                } catch(IOException e){
                    System.out.println(e.toString());
                }
                try {
                    database = dbHelper.getWritableDatabase();
                }catch(Exception e){
                    System.out.println(e.toString());
                }

                try {
                    dbHelper.refreshDatabase();
                } catch(IOException e) {
                    System.out.println(e.toString());
                }
                try{
                    database = dbHelper.getWritableDatabase();
                }catch(Exception e){
                    System.out.println(e.toString());
                }


                // Any failure is printed and swallowed, so the stored quantity stays as it was
                // with no sign in the UI.
                try {

                    dbHelper.openDatabase();

                    // The text and SKU go in as bound arguments, so quotes typed into the field
                    // cannot alter the statement.
                    database.execSQL("UPDATE T_INVENTORY_listInventoryActivity set QUANTITY=? WHERE INVENTORY_TYPE=3 and "
                                    + "SKU=?",
                            new Object[]{s.toString(), products.get(position).sku});
                    dbHelper.close();

                } catch (Exception e){

                    System.out.println(e.toString());

                }


            }
        });
        // Attached only after the text above is set, so filling the field from the entry does not
        // trigger a database write.
        quantityDoaEt.addTextChangedListener((TextWatcher) quantityDoaEt.getTag());

        quantityExhibitionEt.setTag(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Text made only of spaces counts as empty, so "  " clears the flag.
                if(s.toString().trim().length() > 0) {
                    // Replaces the flag at position, growing the list first when needed.
                    setRowFilled(position, true);
                }
                else{
                    setRowFilled(position, false);
                }


                dbHelper = new DatabaseHelper(context);

                try {
                    dbHelper.refreshDatabase();
                } catch(IOException e){
                    System.out.println(e.toString());
                }
                try {
                    database = dbHelper.getWritableDatabase();
                }catch(Exception e){
                    System.out.println(e.toString());
                }

                try {
                    dbHelper.refreshDatabase();
                } catch(IOException e) {
                    System.out.println(e.toString());
                }
                try{
                    database = dbHelper.getWritableDatabase();
                }catch(Exception e){
                    System.out.println(e.toString());
                }


                try {

                    dbHelper.openDatabase();

                    // Same flow as the DOA watcher, but it targets the SKU's INVENTORY_TYPE 2 row.
                    database.execSQL("UPDATE T_INVENTORY_listInventoryActivity set QUANTITY=? WHERE INVENTORY_TYPE=2 and "
                                    + "SKU=?",
                            new Object[]{s.toString(), products.get(position).sku});
                    dbHelper.close();

                } catch (Exception e){

                    System.out.println(e.toString());

                }


            }
        });
        quantityExhibitionEt.addTextChangedListener((TextWatcher) quantityExhibitionEt.getTag());

        quantityBodEt.setTag(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // s is the text before the edit, so this runs only when the field was empty just
                // before the change. It clears the row's flag and stores 8888 for the SKU's type 1
                // row, and afterTextChanged then overwrites that with the new text.
                if (quantityBodEt.getText().length() == 0) {
                    if (s.toString().trim().length() > 0) {
                        setRowFilled(position, true);
                    } else {
                        setRowFilled(position, false);
                    }


                    dbHelper = new DatabaseHelper(context);

                    try {
                        dbHelper.refreshDatabase();
                    } catch (IOException e) {
                        System.out.println(e.toString());
                    }
                    try {
                        database = dbHelper.getWritableDatabase();
                    } catch (Exception e) {
                        System.out.println(e.toString());
                    }

                    try {
                        dbHelper.refreshDatabase();
                    } catch (IOException e) {
                        System.out.println(e.toString());
                    }
                    try {
                        database = dbHelper.getWritableDatabase();
                    } catch (Exception e) {
                        System.out.println(e.toString());
                    }


                    try {

                        dbHelper.openDatabase();

                        database.execSQL("UPDATE T_INVENTORY_listInventoryActivity set QUANTITY=? WHERE INVENTORY_TYPE=1 and "
                                        + "SKU=?",
                                new Object[]{"8888", products.get(position).sku});
                        dbHelper.close();

                    } catch (Exception e) {

                        System.out.println(e.toString());

                    }

                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {


                // Records whether the Bod field now holds non-blank text, then writes that text to
                // the SKU's INVENTORY_TYPE 1 row.
                if(s.toString().trim().length() > 0) {
                        setRowFilled(position, true);
                    }
                else{
                    setRowFilled(position, false);
                }


                dbHelper = new DatabaseHelper(context);

                try {
                    dbHelper.refreshDatabase();
                } catch(IOException e){
                    System.out.println(e.toString());
                }
                try {
                    database = dbHelper.getWritableDatabase();
                }catch(Exception e){
                    System.out.println(e.toString());
                }

                try {
                    dbHelper.refreshDatabase();
                } catch(IOException e) {
                    System.out.println(e.toString());
                }
                try{
                    database = dbHelper.getWritableDatabase();
                }catch(Exception e){
                    System.out.println(e.toString());
                }


                try {

                    dbHelper.openDatabase();

                    database.execSQL("UPDATE T_INVENTORY_listInventoryActivity set QUANTITY=? WHERE INVENTORY_TYPE=1 and "
                                    + "SKU=?",
                            new Object[]{s.toString(), products.get(position).sku});
                    dbHelper.close();

                } catch (Exception e){

                    System.out.println(e.toString());

                }



            }
        });
        quantityBodEt.addTextChangedListener((TextWatcher) quantityBodEt.getTag());

        deleteProductBtn.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Passes the entry's SKU, its appointment id as a string, its POS code and the
            // register's current sub-retail id to the delete screen.
            Intent intent = new Intent(context, InventoryProductsRegisterDelete.class);
            intent.putExtra("sku", products.get(position).sku);
            intent.putExtra("AppointmentID", String.valueOf(products.get(position).appointmentId));
            intent.putExtra("posCode", products.get(position).posCode);
            intent.putExtra("idSubretail", InventoryProductsRegister.subretailId);
            context.startActivity(intent);




            // Marks the SKU as "0" in the register's shared state map, then finishes the host
            // screen. The cast requires the context to be an InventoryProductsRegister, or a
            // ClassCastException follows.
            InventoryProductsRegister.productStates.put(products.get(position).sku, "0");
            ((InventoryProductsRegister) context).finish();

        }
    });

        // Rows marked 9999 are hidden
        if (products.get(position).status == 9999) {
            marketingNameView.setVisibility(view.GONE);
            skuView.setVisibility(view.GONE);
            quantityBodEt.setVisibility(view.GONE);
            quantityExhibitionEt.setVisibility(view.GONE);
            quantityDoaEt.setVisibility(view.GONE);
            deleteProductBtn.setVisibility(view.GONE);
            // Hides the row view itself as well as its children, so the hidden entry takes no
            // visible place in the list.
            view.setVisibility(view.GONE);
        }


        return view;
    }

    @Override
    public boolean isEmpty() {
        // Returns false at the first row whose flag is false, so true means every tracked row is
        // filled; an empty rowFilled also gives true. Example: flags [true, false] return false.
        for (int i = 0; i < this.rowFilled.size(); i++) {
            if (this.rowFilled.get(i) == false) {

                return false;
            }
        }

        return true;
    }

    private static void removeOldWatcher(EditText editText) {
        // A freshly inflated field has no tag yet, so nothing is removed the first time it is
        // bound.
        if (editText.getTag() instanceof TextWatcher) {
            editText.removeTextChangedListener((TextWatcher) editText.getTag());
        }
    }

    private void setRowFilled(int position, boolean filled) {
        // Example: with size 3 and position 5, false is added at indices 3, 4 and 5, and then
        // index 5 is set.
        while (rowFilled.size() <= position) {
            rowFilled.add(false);
        }
        rowFilled.set(position, filled);
    }


}
