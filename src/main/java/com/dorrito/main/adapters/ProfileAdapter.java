/*
 * Shows a list of label/value rows, one row per title, with the value at the same index drawn from
 * the second list. Each row is inflated from list_item_profile. The value text is parsed as HTML
 * before it is displayed.
 */
package com.dorrito.main.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorrito.main.R;
import com.dorrito.main.helper.CRGTextView;

import java.util.ArrayList;

public class ProfileAdapter extends BaseAdapter {

	ArrayList<String> listTitle;
	ArrayList<String> listValues;
	LayoutInflater inflater;
	Context context;

	public ProfileAdapter(Context con, ArrayList<String> listTitle, ArrayList<String> listValues) {
		this.listTitle = listTitle;
		this.listValues = listValues;
		this.context = con;
	}

	@Override
	public int getCount() {
		// The row count comes only from the title list, so the values list needs at least as many
		// entries; if it is shorter, the exception in getView is caught and the row keeps its
		// title with no value.
		return listTitle.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View myView = inflater.inflate(R.layout.list_item_profile, parent, false);
		try {
			CRGTextView tvTitle = (CRGTextView) myView.findViewById(R.id.textView_label);
			CRGTextView tvValues = (CRGTextView) myView.findViewById(R.id.textView_value);
			// A row titled "email", in any letter case, caps its value at two lines and ends it
			// with an ellipsis.
			if ("email".equalsIgnoreCase(listTitle.get(position))) {
				tvValues.setMaxLines(2);
				tvValues.setEllipsize(TextUtils.TruncateAt.END);
			}

			tvTitle.setText(listTitle.get(position));
            // Html.fromHtml turns tags in the value into formatting, so markup is shown as styled
            // text rather than as raw characters.
            tvValues.setText(Html.fromHtml(listValues.get(position)));
		}catch (Exception e){
			e.printStackTrace();
		}

		return myView;

	}
}
