/*
 * Drives a swipe-menu expandable list of favourites. Group headers are strings, and each header
 * maps to a list of rows, where each row is a list of strings. Row layout, image source and swipe
 * permission depend on the group's position and header name. Position 0 shows "Articles" text.
 * Position 1 shows element 1 of each row, shaded by the "Active" status in element 5. Later groups
 * show reaction images taken from reactionImages by child position. Placeholder rows, whose
 * element 0 equals one of the empty-text constants, show as text and never swipe. A newly inflated
 * header view expands its group.
 */
package com.dorrito.main.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorrito.main.CRGApplication;
import com.dorrito.main.R;
import com.dorrito.main.helper.CRGTextView;
import com.dorrito.main.helper.Constants;
import com.dorrito.main.helper.Utilities;
import com.dorrito.main.swipemenu.helper.BaseSwipeMenuExpandableListAdapter;
import com.dorrito.main.swipemenu.helper.ContentViewWrapper;
import com.dorrito.main.swipemenu.helper.SwipeMenuExpandableListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Map;

public class FavouriteAdapter extends BaseSwipeMenuExpandableListAdapter
{
	Context context;
	
	ArrayList<String> favHeaderValues;
	
	/**
	 * Each inner list holds one favourite's fields. Index 0 feeds getChild and the placeholder
	 * checks, index 1 is the product label and index 5 is the status compared with "Active".
	 */
	Map<String, ArrayList<ArrayList<String>>> favoriteMap;
	
	LayoutInflater inflater;
	
	/**
	 * Read by child position in image groups, so it needs at least as many entries as such a group
	 * has children.
	 */
	ArrayList<ParseObject> reactionImages;
	
	/**
	 * A single holder shared by all rows and overwritten on each getChildViewAndReUsable call; it
	 * is only valid during that call.
	 */
	ViewHolderChild holderChild;
	
	public FavouriteAdapter(Context context, ArrayList<String> favHeaderValues, Map<String, ArrayList<ArrayList<String>>> favoriteMap, ArrayList<ParseObject> images)
	{
		super();
		this.context = context;
		this.favHeaderValues = favHeaderValues;
		this.favoriteMap = favoriteMap;
		this.reactionImages = images;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		// Returns element 0 of the row, which is the text shown for placeholder and article rows.
		return favoriteMap.get(favHeaderValues.get(groupPosition)).get(childPosition).get(0);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		return favoriteMap.get(favHeaderValues.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return favHeaderValues.get(groupPosition);
	}

	@Override
	public int getGroupCount()
	{
		return favHeaderValues.size();
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public boolean hasStableIds()
	{
		// Ids are plain positions and are not reported as stable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}
	
	@Override
	public boolean isGroupSwipable(int groupPosition)
	{
		return false;
	}
	
	@Override
	public boolean isChildSwipable(int groupPosition, int childPosition)
	{
		// The first rule decides: a placeholder row never swipes, whatever its group.
		if(favoriteMap.get(favHeaderValues.get(groupPosition)).get(childPosition).get(0).equalsIgnoreCase(Constants.reactionsEmptyText) || favoriteMap.get(favHeaderValues.get(groupPosition)).get(childPosition).get(0).equalsIgnoreCase(Constants.productsEmptyText) || favoriteMap.get(favHeaderValues.get(groupPosition)).get(childPosition).get(0).equalsIgnoreCase(Constants.articlesEmptyText))
		{
			return false;
		}
		else if(favHeaderValues.get(groupPosition).equalsIgnoreCase("Articles"))
		{
			// Article rows never swipe.
			return false;
		}
		else if(favHeaderValues.get(groupPosition).equalsIgnoreCase("Products"))
		{
			// A product row swipes only when element 5 equals "Active" ignoring case, so "active"
			// swipes and "Inactive" does not.
			if(favoriteMap.get(favHeaderValues.get(groupPosition)).get(childPosition).get(5).equalsIgnoreCase("Active"))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		
		// Any other group, such as reactions, allows swiping.
		return true;
	}
	
	@Override
	public int getChildType(int groupPosition, int childPosition)
	{
		// All children share one type.
		return 0;
	}

	@Override
	public int getGroupType(int groupPosition)
	{
		// Returns the position as the type, giving every group its own type value.
		return groupPosition;
	}

	@Override
	public ContentViewWrapper getGroupViewAndReUsable(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		// Tells the swipe list through ContentViewWrapper whether convertView was recycled; it
		// becomes false only when a new view is inflated.
		boolean reUseable = true;
		 
		if (convertView == null)
		{
			convertView = View.inflate(context, R.layout.favorite_header_item, null);
			
			convertView.setTag(new ViewHolder(convertView));
			
			reUseable = false;
			
			// Requires the parent to be a SwipeMenuExpandableListView. On first inflation the
			// group is expanded and the arrow is drawn in its expanded state to match.
			SwipeMenuExpandableListView se = (SwipeMenuExpandableListView) parent;
			se.expandGroup(groupPosition);
			isExpanded = true;
		}
		 
		ViewHolder holder = (ViewHolder) convertView.getTag();
		
		String headerVal = (String) getGroup(groupPosition);
		
		holder.tv_name.setText(headerVal);
		
		if(isExpanded)
		{
			// The arrow shows up when the group is expanded and down when it is collapsed.
			holder.imageview_expanded.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.up_arrow));
		}else{
			holder.imageview_expanded.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.down_arrow));
		}
		 
		return new ContentViewWrapper(convertView, reUseable);
	}
	 
	@Override
	public ContentViewWrapper getChildViewAndReUsable(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		boolean reUseable = true;
		 
		String childVal;

		if (convertView == null)
		{
			convertView = View.inflate(context, R.layout.favorite_child_item, null);
			
			// The ViewHolderChild constructor also tags the view with itself, so both calls store
			// the same object.
			convertView.setTag(new ViewHolderChild(convertView));
			
			reUseable = false;
		}
		
		holderChild = (ViewHolderChild) convertView.getTag();

		// Fallback so that a recycled view without a holder still gets one.
		if (holderChild == null)
		{
			 holderChild = new ViewHolderChild(convertView);
		}
		
		final ImageView reaction = (ImageView) convertView.findViewById(R.id.imageView_reactionImage);
		
		CRGTextView childText = (CRGTextView) convertView.findViewById(R.id.textView_fav_child);
		
		// Rows are laid out by group position, not by header name. Position 0 is filled only when
		// its header is "Articles", position 1 as text rows, and every later group as reaction
		// images.
		if (groupPosition == 0)
		{
			if (favHeaderValues.get(groupPosition).equalsIgnoreCase("Articles"))
			{
				reaction.setVisibility(View.GONE);
				childText.setVisibility(View.VISIBLE);
				
				holderChild.tv_name.setText(getChild(groupPosition, childPosition).toString());
			}
		}
		else if (groupPosition == 1)
		{
			// A reused view may come from a reaction row, where the text was hidden.
			reaction.setVisibility(View.GONE);
			childText.setVisibility(View.VISIBLE);
			// Defaults to element 0, which placeholder rows keep as their text.
			childVal = (String)getChild(groupPosition,childPosition);
			
			// A row other than a placeholder shows element 1 instead, on white when element 5 is
			// "Active" and on dark gray otherwise. Placeholders keep their background unchanged.
			if (groupPosition == 1 && !favoriteMap.get(favHeaderValues.get(groupPosition)).get(childPosition).get(0).equalsIgnoreCase(Constants.reactionsEmptyText) && !favoriteMap.get(favHeaderValues.get(groupPosition)).get(childPosition).get(0).equalsIgnoreCase(Constants.productsEmptyText))
			{
				childVal = favoriteMap.get(favHeaderValues.get(groupPosition)).get(childPosition).get(1);
				
				// favHeaderValues.get(1) is this group, since groupPosition is 1 in this branch.
				if(favoriteMap.get(favHeaderValues.get(1)).get(childPosition).get(5).equalsIgnoreCase("Active"))
				{
					holderChild.tv_name.setBackgroundColor(Color.WHITE);
				}
				else
				{
					holderChild.tv_name.setBackgroundColor(Color.DKGRAY);
				}
			}

			holderChild.tv_name.setText(childVal);
		}
		else
		{
			try{
				// In image groups, only reactionsEmptyText marks a placeholder row.
				if (!favoriteMap.get(favHeaderValues.get(groupPosition)).get(childPosition).get(0).equalsIgnoreCase(Constants.reactionsEmptyText))
				{
					childText.setVisibility(View.GONE);
					reaction.setVisibility(View.VISIBLE);
					
					// The local asset is used when the names contain "<RXN>_Android_Mobile.png",
					// where RXN is the int field of the reaction object at this child position.
					if (CRGApplication.getInstance().getImageFileName().contains(reactionImages.get(childPosition).getInt("RXN") + "_Android_Mobile.png"))
					{
						setLocalReactionMobileImage(childPosition, reaction);
						
						// The remote refresh uses the shared Constants.parentObjectFavorite
						// object's mobile image rather than the row's object. It needs that object
						// to be non-null, updated according to Utilities, and holding a file.
						if(Constants.parentObjectFavorite != null && Utilities.getRowIsUpdatedOrNot(Constants.parentObjectFavorite.getUpdatedAt().toString()) && Constants.parentObjectFavorite.getParseFile(Constants.reactionImagesMobile) != null)
						{
							// The callbacks write straight to the captured view: start, failure
							// and cancel show the local asset, and completion shows the downloaded
							// bitmap.
							ImageLoader.getInstance().loadImage(Constants.parentObjectFavorite.getParseFile(Constants.reactionImagesMobile).getUrl(), new ImageLoadingListener(){
								
								@Override
								public void onLoadingStarted(String imageUri, View view){
									setLocalReactionMobileImage(childPosition,reaction);
								}
								
								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason){
									setLocalReactionMobileImage(childPosition, reaction);
								}
								
								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage){
									reaction.setImageBitmap(loadedImage);
								}
								
								@Override
								public void onLoadingCancelled(String imageUri, View view){
									setLocalReactionMobileImage(childPosition, reaction);
								}
							});
						}
					}
					else if(reactionImages.get(childPosition).getParseFile(Constants.reactionImagesTab)!=null)
					{
						// With no local asset, the reaction's tablet image file is displayed
						// through the loader with default options.
						ImageLoader.getInstance().displayImage(reactionImages.get(childPosition).getParseFile(Constants.reactionImagesTab).getUrl(), reaction, CRGApplication.getInstance().getDefaultImageOptions());
					}
				}
				else
				{
					// A placeholder in an image group hides the image and shows element 0 as text.
					reaction.setVisibility(View.GONE);
					childText.setVisibility(View.VISIBLE);
					
					holderChild.tv_name.setText(getChild(groupPosition, childPosition).toString());
				}
			}
			catch(Exception e)
			{
				// Any exception while filling the row is printed, and the view is returned as far
				// as it was filled.
				e.printStackTrace();
			}
		}
		
		
		return new ContentViewWrapper(convertView, reUseable);
	}

	private void setLocalReactionMobileImage(int childPosition, ImageView reaction)
	{
		// The asset path uses the "Android Mobile" folder and the same file name that
		// getChildViewAndReUsable checks.
		ImageLoader.getInstance().displayImage("assets://ReactionImages/Android Mobile/" + reactionImages.get(childPosition).getInt("RXN") + "_Android_Mobile.png", reaction, CRGApplication.getInstance().getDefaultImageOptions());
	}
	 
	class ViewHolderChild
	{
		CRGTextView tv_name;

		ImageView reactionImage;

		public ViewHolderChild(View view)
		{
			tv_name = (CRGTextView) view.findViewById(R.id.textView_fav_child);
			
			reactionImage = (ImageView) view.findViewById(R.id.imageView_reactionImage);
			
			// Tags the view with this holder, so getTag returns it on reuse.
			view.setTag(this);
		}
	}
	
	class ViewHolder
	{
		CRGTextView tv_name;
		
		ImageView imageview_expanded;
		
		public ViewHolder(View view)
		{
			tv_name = (CRGTextView) view.findViewById(R.id.textView_fav_header);
			
			imageview_expanded = (ImageView) view.findViewById(R.id.imageView_expanded);
			
			// Tags the header view with this holder, which getGroupViewAndReUsable reads back.
			view.setTag(this);
		}
	}

}
