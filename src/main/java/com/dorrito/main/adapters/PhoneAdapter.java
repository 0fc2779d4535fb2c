/*
 * Shows a list of phone number strings, one per row, each newly inflated from
 * adapter_listitem_phone with the string at its position as its text. getItem returns null and
 * getItemId returns 0 for every position, so callers read the number from listValues.
 */
package com.dorrito.main.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorrito.main.R;
import com.dorrito.main.helper.CRGTextView;

import java.util.ArrayList;

public class PhoneAdapter extends BaseAdapter
{
	ArrayList<String> listValues;
	
	LayoutInflater inflater;
	
	Context context;
	
	public PhoneAdapter(Context context, ArrayList<String> listValues)
	{
		this.context = context;
		
		this.listValues = listValues;
	}

	@Override
	public int getCount()
	{
		return listValues.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// A new row is inflated on every call, ignoring convertView; the parent supplies layout
		// params without attaching the row.
		View view = inflater.inflate(R.layout.adapter_listitem_phone, parent, false);
		
		try{
			CRGTextView phoneText = (CRGTextView) view.findViewById(R.id.textView_phoneNumber);
			
			phoneText.setText(listValues.get(position));
		}catch(Exception e){
			// On failure the error is printed and the row is returned without a number.
			e.printStackTrace();
		}
		return view;
	}

}
