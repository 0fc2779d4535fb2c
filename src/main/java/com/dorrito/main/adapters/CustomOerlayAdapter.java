/*
 * Supplies the contents of a Google Maps marker info window. Every marker gets a freshly inflated
 * map_customoverlay layout showing the single title passed to the constructor, whichever marker
 * was tapped.
 */
package com.dorrito.main.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.dorrito.main.R;
import com.dorrito.main.helper.CRGTextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class CustomOerlayAdapter implements GoogleMap.InfoWindowAdapter
{
	Context context;

	String mapTitleValue;

	public CustomOerlayAdapter(Context context, String mapTitle)
	{
		this.context = context;
		mapTitleValue = mapTitle;
	}

	LayoutInflater inflater;

	private View itemview;

	@Override
	public View getInfoContents(Marker marker)
	{
		// Inflates a new view on every call and stores it in itemview; the marker argument is not
		// read.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		itemview = inflater.inflate(R.layout.map_customoverlay, null);
		try {
			CRGTextView mapTitle = (CRGTextView) itemview.findViewById(R.id.textView_mapTitle);
			mapTitle.setText(mapTitleValue);
		}catch(Exception e){
			// If the title view cannot be found or set, the error is printed and the view is
			// returned untitled.
			e.printStackTrace();
		}
		return itemview;
	}

	@Override
	public View getInfoWindow(Marker marker)
	{
		// null keeps Maps' default frame for every window; it then calls getInfoContents.
		return null;
	}
}
