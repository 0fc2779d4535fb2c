/*
 * Lists products as single text rows showing one field chosen by selectedTabName, compared
 * ignoring case: "name" shows index 1, "number" shows index 0 and "cas" shows index 2. An empty
 * field is replaced by a placeholder such as "No Catalog Id". With any other tab name no branch
 * sets the text, so a row keeps its inflated or recycled text.
 */
package com.dorrito.main.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorrito.main.R;
import com.dorrito.main.helper.CRGTextView;
import com.dorrito.main.helper.Constants;

import java.util.ArrayList;

public class ProductListAdapter extends BaseAdapter {

	Context context;
	ArrayList<ArrayList<String>> listValues;
	LayoutInflater inflater;
	String selectedTabName;

	public ProductListAdapter(Context context,
			ArrayList<ArrayList<String>> values, String selectedtabname) {
		listValues = values;
		this.context = context;
		selectedTabName = selectedtabname;

	}

	@Override
	public int getCount() {
		return listValues.size();
	}

	@Override
	public Object getItem(int arg0) {
		return arg0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	/**
	 * Returns 1 when the product's index 3 value is in Constants.favoriteObjectId and 0 otherwise,
	 * including when that set is empty. Both values fall within the 3 view types declared above,
	 * and getView inflates the same layout for either type.
	 */
	@Override
	public int getItemViewType(int position) {
		int menuItem = 0;
		if (Constants.favoriteObjectId.size() > 0) {

			if (Constants.favoriteObjectId.contains(listValues.get(position)
					.get(3).toString())) {
				menuItem = 1;
			} else {
				menuItem = 0;
			}
		}
		return menuItem;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		CRGTextView favValuesText;

		// Recycled rows are reused as they are, which is why each branch below must set the text
		// for every row it handles.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_productslist_listitem,
					parent, false);
		}

		try {
			favValuesText = (CRGTextView) convertView
					.findViewById(R.id.textView_item);
			if (selectedTabName.equalsIgnoreCase("name")) {
				if (TextUtils.isEmpty(listValues.get(position).get(1))) {
					favValuesText.setText("No Description");
				} else {
					favValuesText.setText(listValues.get(position).get(1));
				}
			} else if (selectedTabName.equalsIgnoreCase("number")) {
				if (TextUtils.isEmpty(listValues.get(position).get(0))) {
					favValuesText.setText("No Catalog Id");
				} else {
					favValuesText.setText(listValues.get(position).get(0));
				}
			} else if (selectedTabName.equalsIgnoreCase("cas")) {
				// For CAS, the literal string "null" in any case also counts as empty, so "NULL"
				// shows "No CAS#".
				if (TextUtils.isEmpty(listValues.get(position).get(2))
						|| listValues.get(position).get(2)
								.equalsIgnoreCase("null")) {
					favValuesText.setText("No CAS#");
				} else {
					favValuesText.setText(listValues.get(position).get(2));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

}
