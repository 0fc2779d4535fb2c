/*
 * Feeds an expandable list in which each group is a ParseObject and its children are found in a
 * map keyed by that group's reaction_chemistry string. A group row shows that string and a
 * category image. The image comes from a bundled asset when the application's image file names
 * contain "<name>.png", and otherwise from the object's remote category image file. A child row
 * shows its own reaction_chemistry string and a one-based "group.child" number. Group ids and
 * child ids are simply positions.
 */
package com.dorrito.main.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;

import com.dorrito.main.CRGApplication;
import com.dorrito.main.R;
import com.dorrito.main.helper.CRGButton;
import com.dorrito.main.helper.CRGTextView;
import com.dorrito.main.helper.Constants;
import com.dorrito.main.helper.Utilities;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Map;

public class CatalyticAdapter extends BaseExpandableListAdapter
{
	private Activity context;
	/**
	 * Children are keyed by the group object's reaction_chemistry string. A group whose string has
	 * no entry makes get return null, so getChild and getChildrenCount throw NullPointerException.
	 */
	private Map<String, ArrayList<ParseObject>> reactionsCollections;
	private ArrayList<ParseObject> groupValues;

	public CatalyticAdapter(Activity context, ArrayList<ParseObject> groupValues, Map<String, ArrayList<ParseObject>> reactionsCollections)
	{
		this.context = context;
		this.reactionsCollections = reactionsCollections;
		this.groupValues = groupValues;
	}

	public Object getChild(int groupPosition, int childPosition)
	{
		// Resolves the group's key, picks the child ParseObject and returns only its
		// reaction_chemistry string, which getChildView casts to String.
		return reactionsCollections.get(groupValues.get(groupPosition).getString(Constants.reaction_chemistry)).get(childPosition).getString(Constants.reaction_chemistry);
	}

	public long getChildId(int groupPosition, int childPosition)
	{
		// The child id is the position within its group, so the same ids repeat across groups.
		return childPosition;
	}

	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		final String child = (String) getChild(groupPosition, childPosition);
		LayoutInflater inflater = context.getLayoutInflater();

		// Inflates only when no recycled view is offered; a recycled view has both texts
		// overwritten below.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.adapter_catalyst_item, null);

		CRGTextView item = (CRGTextView) convertView.findViewById(R.id.textView_itemText);

		CRGButton childItemButton = (CRGButton) convertView.findViewById(R.id.button_itemImage);

		item.setText(child);

		// Positions are shown from one, so group 0 with child 2 reads "1.3".
		childItemButton.setText((groupPosition + 1) + ("." + (childPosition + 1)));

		return convertView;
	}

	public int getChildrenCount(int groupPosition)
	{
		// Must use the same lookup as getChild so that the count matches the children it can
		// return.
		return reactionsCollections.get(groupValues.get(groupPosition).getString(Constants.reaction_chemistry)).size();

	}

	public Object getGroup(int groupPosition)
	{
		return groupValues.get(groupPosition);
	}

	public int getGroupCount()
	{
		return groupValues.size();
	}

	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(R.layout.adapter_catalyst_group, null);
		}
		try
		{
			CRGTextView item = (CRGTextView) convertView.findViewById(R.id.textView_category);

			final ImageView itemImage = (ImageView) convertView.findViewById(R.id.imageView_reactionimage);
			// The view may be reused for another group while a download runs; the tag tells the
			// download's callbacks whether the view still shows this group.
			itemImage.setTag(groupPosition);

			item.setText(groupValues.get(groupPosition).getString(Constants.reaction_chemistry));

			// When "<reaction_chemistry>.png" is among the application's image file names, the
			// bundled asset is used first; otherwise the remote file is displayed if the object
			// has one.
			if (CRGApplication.getInstance().getImageFileName().contains(groupValues.get(groupPosition).getString(Constants.reaction_chemistry) + ".png"))
			{
				setLocalCategoryImage(groupPosition, itemImage);

				// The remote image is fetched to replace the asset only when Utilities judges the
				// row updated from the text of its updatedAt date and a category image file is
				// present.
				if (Utilities.getRowIsUpdatedOrNot(groupValues.get(groupPosition).getUpdatedAt().toString()) && groupValues.get(groupPosition).getParseFile(Constants.reaction_categoryImage) != null)
				{
					// loadImage does not bind the image to a view, so the listener writes into
					// itemImage itself; the tag checks keep a late callback from painting a view
					// that now shows another group.
					ImageLoader.getInstance().loadImage(groupValues.get(groupPosition).getParseFile(Constants.reaction_categoryImage).getUrl(), new ImageLoadingListener()
					{

						@Override
						public void onLoadingStarted(String imageUri, View view)
						{
							// At start the asset is shown again without a tag check, so the view
							// is never left empty while the download runs.
							setLocalCategoryImage(groupPosition, itemImage);

						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason)
						{
							if (itemImage.getTag().equals(groupPosition))
							{
								setLocalCategoryImage(groupPosition, itemImage);
							}

						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
						{
							if (itemImage.getTag().equals(groupPosition))
							{
								// The downloaded bitmap replaces the asset only when the tag still
								// equals this group's position.
								itemImage.setImageBitmap(loadedImage);
							}

						}

						@Override
						public void onLoadingCancelled(String imageUri, View view)
						{
							if (itemImage.getTag().equals(groupPosition))
							{
								setLocalCategoryImage(groupPosition, itemImage);
							}
						}
					});
				}
			}
			else if (groupValues.get(groupPosition).getParseFile(Constants.reaction_categoryImage) != null)
			{
				// With no local asset, displayImage binds the download directly to the view using
				// the application's default options.
				ImageLoader.getInstance().displayImage(groupValues.get(groupPosition).getParseFile(Constants.reaction_categoryImage).getUrl(), itemImage, CRGApplication.getInstance().getDefaultImageOptions());
			}
		}
		catch (Exception e)
		{
			// Any failure while filling the row is printed, and the view is returned as far as it
			// was filled.
			e.printStackTrace();
		}
		return convertView;
	}

	private void setLocalCategoryImage(int groupPosition, final ImageView itemImage)
	{
		ImageLoader.getInstance().displayImage("assets://CategoryImages/" + groupValues.get(groupPosition).getString(Constants.reaction_chemistry) + ".png", itemImage, CRGApplication.getInstance().getDefaultImageOptions());
	}

	public boolean hasStableIds()
	{
		// Reports stable ids, which here are plain group and child positions.
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}
}
