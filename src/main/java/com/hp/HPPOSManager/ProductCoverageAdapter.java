/*
 * Shows a list of coverage items as checkbox rows, one row per item in the list passed in. Each
 * row takes its label and checked state from its item. A click writes the new state back into that
 * same item, so the caller's list holds the selections.
 */
package com.hp.HPPOSManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import java.util.List;

public class ProductCoverageAdapter extends BaseAdapter  {
	
	Context context;
	List<CoverageItem> items;
	 
	public ProductCoverageAdapter(Context context, List<CoverageItem> items){
		this.context = context;
		this.items = items;
	}

	public CoverageItem itemAt(int position){
		return items.get(position);
	}

	@Override
	public int getCount() {		
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		
		return itemAt(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}
	
	@Override 
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
			convertView = mInflater.inflate(R.layout.product_coverage_register_adapter, parent, false);
		}
		
		CheckBox check = (CheckBox)convertView.findViewById(R.id.subCategoryCheck);
		
		check.setText(this.items.get(position).getName());
		
		check.setOnClickListener(new View.OnClickListener() {
		  @Override
		  public void onClick(View v) {
			  
			  // Click listeners fire after the checkbox has toggled itself, so isChecked already
			  // reports the new state.
			  if(check.isChecked())
				  items.get(position).setSelected(true);				
			  else
				  items.get(position).setSelected(false);			  			
			  
		  }
		});
		
		// This must run on every call, because a recycled convertView still shows the state of the
		// row it last displayed.
		check.setChecked(this.items.get(position).isSelected());
		return convertView;
	}
}
