/*
 * Binds a list of inventory entries to rows that each show a product name, a SKU and three
 * quantity fields, and keeps those fields in step with the table
 * T_INVENTORY_listInventoryActivity, where the fields are stored as inventory types 1, 2 and 3.
 * The constructor writes each entry's known quantities to the table unless a row for that SKU and
 * type is already there. getView reads the stored quantities back into the fields and attaches
 * watchers that rewrite a field's row on every edit. The bod and exhibition watchers also record
 * in checkedFlags whether their field holds text, and isEmpty reports on those flags. Every
 * database step opens a fresh DatabaseHelper and stores it, with its handle, in the shared
 * dbHelper and database fields.
 */
package com.hp.HPPOSManager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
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

import androidx.appcompat.app.AlertDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class InventoryProductAdapter extends BaseAdapter{

	private Context context;
	List<InventoryEntry> items;

	/**
	 * One flag per position: true when the bod or exhibition field last edited at that position
	 * held non-blank text. The doa field never changes it, and replaceItems leaves it as it is.
	 */
	private ArrayList<Boolean> checkedFlags;

	LayoutInflater inflater;
	/**
	 * Both fields are replaced by every database step, whether it is run from the constructor,
	 * getView or a text watcher.
	 */
	DatabaseHelper dbHelper;
	SQLiteDatabase database;
	String lastSku;
	/**
	 * The count last returned by getViewTypeCount, which getItemViewType checks positions against.
	 */
	private int viewTypeCount;
	/**
	 * Makes sure notifyDataSetChanged is requested only the first time a hidden row is bound, not
	 * on every later bind.
	 */
	private boolean hiddenRefreshed;


	public InventoryProductAdapter(Context context, List<InventoryEntry> items) {
		this.context = context;
		this.items = items;
		checkedFlags = new ArrayList<Boolean>();

		// 8888 marks a quantity that has no value
		for (int i = 0; i < items.size(); i++){
			checkedFlags.add(false);
			// For example, an entry with bodQuantity 5, exhibitionQuantity 8888 and doaQuantity 0
			// leads to saveQuantity(1, i, 5) and saveQuantity(3, i, 0), and no type 2 row.
			if (items.get(i).bodQuantity != 8888){
				saveQuantity(1,i,items.get(i).bodQuantity);
			}
			if (items.get(i).exhibitionQuantity != 8888){
				saveQuantity(2,i,items.get(i).exhibitionQuantity);
			}
			if (items.get(i).doaQuantity != 8888){
				saveQuantity(3,i,items.get(i).doaQuantity);
			}
		}
	}
	/**
	 * Inserts the quantity only when no row exists yet for this type and SKU, so a value that is
	 * already stored wins over the entry's value. The check ignores appointment and POS code. Any
	 * failure is printed and then swallowed.
	 */
	private void saveQuantity(int qType, int posicion,int cantidad){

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

			// COUNT returns exactly one row, so the loop decides found once: it is true when at
			// least one row matches.
			Cursor cursor = database.rawQuery("SELECT COUNT(SKU) FROM T_INVENTORY_listInventoryActivity WHERE INVENTORY_TYPE=? and SKU=?",
					new String[]{String.valueOf(qType),items.get(posicion).sku});
			boolean found = false;
			while(cursor.moveToNext()){
				if(cursor.getInt(0) > 0){
					found = true;
				}else{
					found = false;
				}
			}
			cursor.close();
			if(!found){
				database.execSQL(
						"INSERT INTO T_INVENTORY_listInventoryActivity (ID_APPOINTMENT, POS_CODE, QUANTITY, SKU, INVENTORY_TYPE, MARKETING_NAME) VALUES (?, ?, ?, ?, ?, ?)",
						new Object[]{items.get(posicion).appointmentId, items.get(posicion).posCode, String.valueOf(cantidad), items.get(posicion).sku, String.valueOf(qType), items.get(posicion).marketingName});
			}
			dbHelper.close();
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	/**
	 * Copies into a new list, so later changes to the caller's list do not reach the adapter.
	 * Nothing is written to the database here.
	 */
	public void replaceItems(List<InventoryEntry> items){
		this.items = new ArrayList<InventoryEntry>();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	public int getCount() {return items.size();}
	public Object getItem(int position) {
		return items.get(position);
	}
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Each position is its own view type, so a recycled view is only handed back to the row at the
	 * same position. Positions beyond the count last reported by getViewTypeCount are not recycled.
	 */
	public int getItemViewType(int position) {
		return position < viewTypeCount ? position : IGNORE_ITEM_VIEW_TYPE;
	}
	/**
	 * Gives one view type per item and caches the count. For example, 4 items give types 0 to 3.
	 * If the list later grows to 6 before the ListView asks again, positions 4 and 5 get
	 * IGNORE_ITEM_VIEW_TYPE. With no items it falls back to the BaseAdapter value.
	 */
	public int getViewTypeCount() {
		if (getCount() > 0)
			return viewTypeCount = getCount();
		return viewTypeCount = super.getViewTypeCount();
	}

	/**
	 * Detaches the watcher kept in the field's tag before storing the new one. This way a reused
	 * EditText only writes to the SKU of the position it is bound to now, instead of also to every
	 * position it showed before.
	 */
	private TextWatcher tagWatcher(EditText edit, TextWatcher watcher) {
		if (edit.getTag() instanceof TextWatcher) {
			edit.removeTextChangedListener((TextWatcher) edit.getTag());
		}
		edit.setTag(watcher);
		return watcher;
	}

	/**
	 * Pads the list with false so that a position beyond its size, as after a longer replaceItems
	 * list, does not throw.
	 */
	private void setFlag(int position, boolean checked) {
		while (checkedFlags.size() <= position) {
			checkedFlags.add(false);
		}
		checkedFlags.set(position, checked);
	}
	public View getView(final int position, View convertView, ViewGroup parent) {
		InventoryEntry result = null;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			// Inflating with a null parent means the root's layout_* attributes in the XML are not
			// applied.
			convertView = this.inflater.inflate(R.layout.inventory_product_register_adapter, null);
		}
		TextView marketingNameView = (TextView) convertView.findViewById(R.id.inventory_marketing_name_product);
		TextView skuView = (TextView) convertView.findViewById(R.id.inventory_sku_product);
		marketingNameView.setMaxLines(2);
		marketingNameView.setEllipsize(TextUtils.TruncateAt.END);
		marketingNameView.setText(this.items.get(position).marketingName);
		skuView.setText(this.items.get(position).sku);

		Button deleteButton = (Button) convertView.findViewById(R.id.inventory_delete_product);
		final EditText bodQuantityInput = (EditText) convertView.findViewById(R.id.quantity_Bod_edit);
		final EditText exhibitionQuantityInput = (EditText) convertView.findViewById(R.id.quantity_exhibition_edit);
		final EditText doaQuantityInput = (EditText) convertView.findViewById(R.id.quantity_doa_edit);
		// The delete button is hidden and collapsed to zero width. Server rows still get a click
		// handler further down.
		deleteButton.setVisibility(Button.INVISIBLE);
		ViewGroup.LayoutParams params = deleteButton.getLayoutParams();
		params.width=0;
		deleteButton.setLayoutParams(params);
		
		this.lastSku = this.items.get(position).sku;
		// The watchers are attached before any text is restored below. Each setText therefore
		// fires them, which rewrites the same value to the table and, for the bod and exhibition
		// fields, updates checkedFlags.
		doaQuantityInput.addTextChangedListener(tagWatcher(doaQuantityInput, new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable val) {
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
					// Removes the type 3 row for this SKU under any appointment or POS code, then
					// inserts the current text. If the text is blank, no row is left, and the
					// field comes back empty on the next bind.
					database.execSQL("DELETE FROM T_INVENTORY_listInventoryActivity WHERE INVENTORY_TYPE=3 and SKU=?",
							new Object[]{items.get(position).sku});


					// Text made only of spaces counts as blank. Other text is stored as typed,
					// untrimmed.
					if(val.toString().trim().length() > 0){
						database.execSQL(
								"INSERT INTO T_INVENTORY_listInventoryActivity (ID_APPOINTMENT, POS_CODE, QUANTITY, SKU, INVENTORY_TYPE, MARKETING_NAME) VALUES (?, ?, ?, ?, ?, ?)",
								new Object[]{items.get(position).appointmentId, items.get(position).posCode, val.toString(), items.get(position).sku, String.valueOf(3), items.get(position).marketingName});
					}
					dbHelper.close();
				} catch (Exception e) {
					System.out.println(e.toString());
				}
			}
		}));

		exhibitionQuantityInput.addTextChangedListener(tagWatcher(exhibitionQuantityInput, new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable val) {
				// Same flow as the doa watcher, but for type 2, and it also records in
				// checkedFlags whether the field holds text.
				if(val.toString().trim().length() > 0){
					setFlag(position, true);
				} else{
					setFlag(position, false);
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
					database.execSQL("DELETE FROM T_INVENTORY_listInventoryActivity WHERE INVENTORY_TYPE=2 and SKU=?",
							new Object[]{items.get(position).sku});
					if(val.toString().trim().length() > 0){
						database.execSQL(
								"INSERT INTO T_INVENTORY_listInventoryActivity (ID_APPOINTMENT, POS_CODE, QUANTITY, SKU, INVENTORY_TYPE, MARKETING_NAME) VALUES (?, ?, ?, ?, ?, ?)",
								new Object[]{items.get(position).appointmentId, items.get(position).posCode, val.toString(), items.get(position).sku, String.valueOf(2), items.get(position).marketingName});
					}

					dbHelper.close();
				} catch (Exception e) {
					System.out.println(e.toString());
				}

			}
		}));

		bodQuantityInput.addTextChangedListener(tagWatcher(bodQuantityInput, new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable val) {
				// Type 1 counterpart of the exhibition watcher, with the same flag update.
				if(val.toString().trim().length() > 0){
					setFlag(position, true);
				}else{
					setFlag(position, false);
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
					database.execSQL("DELETE FROM T_INVENTORY_listInventoryActivity WHERE INVENTORY_TYPE=1 and SKU=?",
							new Object[]{items.get(position).sku});
					if(val.toString().trim().length() > 0){
						database.execSQL(
								"INSERT INTO T_INVENTORY_listInventoryActivity (ID_APPOINTMENT, POS_CODE, QUANTITY, SKU, INVENTORY_TYPE, MARKETING_NAME) VALUES (?, ?, ?, ?, ?, ?)",
								new Object[]{items.get(position).appointmentId, items.get(position).posCode, val.toString(), items.get(position).sku, String.valueOf(1), items.get(position).marketingName});
					}

					dbHelper.close();
				} catch (Exception e) {
					System.out.println(e.toString());
				}
			}
		}));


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
			Cursor cursor = database.rawQuery("SELECT Q1.QUANTITY AS Q1, Q2.QUANTITY AS Q2, Q3.QUANTITY AS Q3 " +
					"FROM " +
					"(SELECT DISTINCT ID_APPOINTMENT, POS_CODE, SKU, MARKETING_NAME FROM T_INVENTORY_listInventoryActivity WHERE QUANTITY <>9999) AS I " +
					"LEFT JOIN (SELECT DISTINCT ID_APPOINTMENT, POS_CODE, SKU, QUANTITY " +
					"FROM T_INVENTORY_listInventoryActivity " +
					"WHERE INVENTORY_TYPE = 1 AND QUANTITY <>9999) AS Q1 ON Q1.SKU = I.SKU " +			
					"LEFT JOIN (SELECT DISTINCT ID_APPOINTMENT, POS_CODE, SKU, QUANTITY " +
					"FROM T_INVENTORY_listInventoryActivity " +
					"WHERE INVENTORY_TYPE = 2 AND QUANTITY <>9999) AS Q2 ON Q2.SKU = I.SKU " +
					"LEFT JOIN (SELECT DISTINCT ID_APPOINTMENT, POS_CODE, SKU, QUANTITY " +
					"FROM T_INVENTORY_listInventoryActivity " +
					"WHERE INVENTORY_TYPE = 3 AND QUANTITY <>9999) AS Q3 ON Q3.SKU = I.SKU " +
					"WHERE I.ID_APPOINTMENT = ? " +
					"AND I.POS_CODE = ? " +
					"AND I.SKU = ?",
					new String[]{String.valueOf(this.items.get(position).appointmentId), this.items.get(position).posCode,this.items.get(position).sku});
			while(cursor.moveToNext()){

				String bodText = cursor.getString(0);
				String exhibitionText = cursor.getString(1);
				String doaText = cursor.getString(2);

				result = new InventoryEntry();
				// NULL becomes 8888, the same "no value" marker the constructor checks for.
				if(bodText == null){
					result.setBodQuantity(8888);
				}else{
					result.setBodQuantity(cursor.getInt(0));
				}

				if(exhibitionText == null){
					result.setExhibitionQuantity(8888);
				}else{
					result.setExhibitionQuantity(cursor.getInt(1));
				}

				if(doaText == null){
					result.setDoaQuantity(8888);
				}else{
					result.setDoaQuantity(cursor.getInt(2));
				}
			}
			cursor.close();
			dbHelper.close();
		} catch (Exception e) {
			System.out.println(e.toString());
		}

		// Only fields that have a stored value are set. A field holding 8888 keeps the text its
		// view already had.
		if(result != null){ //RECUPERAR DATOS
			if(result.bodQuantity != 8888){
				bodQuantityInput.setText(String.valueOf(result.bodQuantity));
			}
			if(result.exhibitionQuantity != 8888){
				exhibitionQuantityInput.setText(String.valueOf(result.exhibitionQuantity));
			}
			if(result.doaQuantity != 8888){
				doaQuantityInput.setText(String.valueOf(result.doaQuantity));

			}
		}
		else{ 
			// With nothing stored, server entries show their own quantities and get a delete
			// confirmation. Other entries are cleared, and the clearing fires the watchers, which
			// remove the rows and set the flag to false.
			if (items.get(position).fromServer == true){  
				if(this.items.get(position).bodQuantity != 8888){
					bodQuantityInput.setText(String.valueOf(this.items.get(position).bodQuantity));	
				}
				if(this.items.get(position).exhibitionQuantity != 8888){
					exhibitionQuantityInput.setText(String.valueOf(this.items.get(position).exhibitionQuantity));	
				}
				if(this.items.get(position).doaQuantity != 8888){
					doaQuantityInput.setText(String.valueOf(this.items.get(position).doaQuantity));					
				}

				// Only the positive button starts InventoryActivityDelete. The appointment ID
				// comes from InventoryBrazilActivity rather than the entry, and quantities are
				// sent as strings, so a missing one arrives as "8888".
				deleteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						DialogInterface.OnClickListener dialogClickListener = new  DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which){
								case DialogInterface.BUTTON_POSITIVE:
									Intent intent = new Intent(context, InventoryActivityDelete.class);
									intent.putExtra("name", items.get(position).marketingName);
									intent.putExtra("sku",items.get(position).sku);
									intent.putExtra("appointmentID",InventoryBrazilActivity.appointmentId);
									intent.putExtra("posCode",items.get(position).posCode);
									intent.putExtra("q1",String.valueOf(items.get(position).bodQuantity));
									intent.putExtra("q2",String.valueOf(items.get(position).exhibitionQuantity));
									intent.putExtra("q3",String.valueOf(items.get(position).doaQuantity));
									context.startActivity(intent);
									break;
								}
							}
						};
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setMessage(context.getResources().getString(R.string.inventory_register_delete_dialog)).setPositiveButton(context.getResources().getString(R.string.yes), dialogClickListener)
						.setNegativeButton(context.getResources().getString(R.string.no), dialogClickListener).show();
					}
				});
			}else {
				bodQuantityInput.setText("");
				exhibitionQuantityInput.setText("");
				doaQuantityInput.setText("");
			}
		}
		// 9999 marks a row that is hidden
		if(items.get(position).status == 9999){
			if (!hiddenRefreshed) {
				hiddenRefreshed = true;
				notifyDataSetChanged();
			}
			marketingNameView.setVisibility(View.GONE);
			skuView.setVisibility(View.GONE);
			bodQuantityInput.setVisibility(View.GONE);
			exhibitionQuantityInput.setVisibility(View.GONE);
			doaQuantityInput.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			convertView.setVisibility(View.GONE);
		}

		return convertView;
	}
	// True only when every flag is set
	public boolean isEmpty() {
		for (int i = 0; i < checkedFlags.size(); i++){
			if(checkedFlags.get(i) == false) {
				return false;
			}
		}
		return true;
	}
}
