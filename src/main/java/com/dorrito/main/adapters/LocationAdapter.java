/*
 * Lists locations in order of distance. A row position indexes distancevalues, whose Float is the
 * key into the locationValuesShorted TreeMap, and the mapped list supplies the company line
 * (element 2) and the country line (element 3). The row count comes from the map, so
 * distancevalues must hold a mapped key for each position.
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
import java.util.TreeMap;

public class LocationAdapter extends BaseAdapter
{
	ArrayList<Float> distancevalues;
	
	ArrayList<String> companyValues;
	
	ArrayList<String> countryValues;
	
	LayoutInflater inflater;
	
	Context context;
	
	TreeMap<Float, ArrayList<String>> locationValuesShorted;
	
	public LocationAdapter(Context context, ArrayList<Float> values, TreeMap<Float, ArrayList<String>> locations)
	{
		this.distancevalues = values;
		
		this.locationValuesShorted = locations;
		
		this.context = context;
	}

	@Override
	public int getCount()
	{
		// A TreeMap keeps one entry per distinct Float, so two locations at the same distance
		// count once.
		return locationValuesShorted.size();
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
		
		// Inflates a new row on every call, ignoring convertView; passing the parent with attach
		// set to false gives the row its layout params without adding it.
		View view = inflater.inflate(R.layout.adapter_locations_listitem, parent, false);
		
		CRGTextView companyName = (CRGTextView) view.findViewById(R.id.textView_useraddress1);
		
		CRGTextView countryName = (CRGTextView) view.findViewById(R.id.textView_useraddress2);
		
		// For example, position 0 reads distancevalues.get(0), say 1.5f, and the map's list for
		// 1.5f gives element 2 here and element 3 below.
		companyName.setText((locationValuesShorted.get(distancevalues.get(position))).get(2));
		
		countryName.setText((locationValuesShorted.get(distancevalues.get(position)).get(3)));
		
		return view;
	}

}
