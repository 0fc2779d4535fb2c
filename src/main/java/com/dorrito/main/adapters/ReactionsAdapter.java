/*
 * Builds one list row per reaction ParseObject, showing only that reaction's image. Each row
 * chooses a tablet or mobile variant from the summed screen dimensions. When a bundled asset named
 * after the row's RXN number is listed by CRGApplication, it is shown first. A downloaded Parse
 * file may then replace it if the row counts as updated. Without a listed asset, the remote file
 * is displayed directly. The helper methods take the row position so that they read the same list
 * entry that getView chose.
 */
package com.dorrito.main.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dorrito.main.CRGApplication;
import com.dorrito.main.R;
import com.dorrito.main.helper.Constants;
import com.dorrito.main.helper.Utilities;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.parse.ParseObject;

import java.util.ArrayList;

public class ReactionsAdapter extends BaseAdapter {

	ArrayList<ParseObject> reactions;
	LayoutInflater inflater;
	Context context;
	Activity activity;
	
	public ReactionsAdapter(Context con,Activity activity,ArrayList<ParseObject> values) {
		this.reactions = values;
		this.context = con;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// Each list element becomes one row, so an empty list shows no rows.
		return reactions.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		View myView = inflater.inflate(R.layout.adapter_reactons_listitem, parent, false);

		final ImageView reactionImage = (ImageView) myView.findViewById(R.id.imageView_reactionsImage);
		
		// The device class is decided by height plus width: a sum above 1800 chooses tablet art.
		// For example, 800 plus 1280 gives 2080, which is tablet; 480 plus 800 gives 1280, which
		// is mobile.
		if (Utilities.getDeviceHeight(activity) + Utilities.getDevicewidth(activity)  > 1800) 
		{
			// This is tablet
			
			if(CRGApplication.getInstance().getImageFileName().contains(reactions.get(position).getInt("RXN")+"_Android_Tablet.png")){
				
				// The bundled tablet asset is displayed immediately, so the row is never blank
				// while the check below runs.
				setLocalReactionTabImage(position,reactionImage);
				
				// The download happens only when getRowIsUpdatedOrNot accepts this row's update
				// time string and the row holds a tablet file.
				if(Utilities.getRowIsUpdatedOrNot(reactions.get(position).getUpdatedAt().toString()) && reactions.get(position).getParseFile(Constants.reactionImagesTab) != null)
				{
					// Because loadImage leaves the view alone, the listener sets it. A completed
					// load shows the downloaded bitmap, and every other callback falls back to the
					// bundled asset for the same position.
					ImageLoader.getInstance().loadImage(reactions.get(position).getParseFile(Constants.reactionImagesTab).getUrl(), new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							setLocalReactionTabImage(position, reactionImage);
						}
						@Override
						public void onLoadingFailed(String imageUri, View view,	FailReason failReason) {
							setLocalReactionTabImage(position, reactionImage);	
						}
						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							reactionImage.setImageBitmap(loadedImage);	
						}
						
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							setLocalReactionTabImage(position, reactionImage);
						}
					});
				}
				
				
			}
				 
			else if (reactions.get(position).getParseFile(Constants.reactionImagesTab) != null) {
				
				// With no listed asset, the row's remote tablet file is bound directly to the
				// view; a row with neither keeps the layout's default image.
				ImageLoader.getInstance().displayImage(reactions.get(position).getParseFile(Constants.reactionImagesTab).getUrl(), 
						reactionImage,CRGApplication.getInstance().getDefaultImageOptions());
			}
		
		} else 
			{ 
			// This is mobile

		if(CRGApplication.getInstance().getImageFileName().contains(reactions.get(position).getInt("RXN")+"_Android_Mobile.png") ){
            
				// The mobile branch repeats the tablet logic with mobile asset names and the
				// mobile file key.
				setLocalReactionMobileImage(position, reactionImage); 
			 
				if(Utilities.getRowIsUpdatedOrNot(reactions.get(position).getUpdatedAt().toString()) &&   reactions.get(position).getParseFile(Constants.reactionImagesMobile) != null)
				{
                    
		      // This listener mirrors the tablet one: only onLoadingComplete shows the download,
		      // and the other callbacks re-show the mobile asset.
		      ImageLoader.getInstance().loadImage(reactions.get(position).getParseFile(Constants.reactionImagesMobile).getUrl(), new ImageLoadingListener() {
		
		       @Override
	       public void onLoadingStarted(String imageUri, View view) {
				setLocalReactionMobileImage(position,reactionImage); 
				}
		      
				@Override
				public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
				 setLocalReactionMobileImage(position, reactionImage); 		
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
			     reactionImage.setImageBitmap(loadedImage);	
							}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					setLocalReactionMobileImage(position,reactionImage);
				}
			});
	}
	}
	else if (reactions.get(position).getParseFile(Constants.reactionImagesMobile) != null) {
		      // The mobile remote file is displayed directly when no bundled asset name matches.
		      ImageLoader.getInstance().displayImage(reactions.get(position).getParseFile(Constants.reactionImagesMobile).getUrl(), 
					reactionImage,CRGApplication.getInstance().getDefaultImageOptions());
		     
	}   
}
		return myView;
	}
	
	/**
	 * The asset path is "ReactionImages/Android Mobile/<RXN>_Android_Mobile.png", using the RXN
	 * number of the row at position. It must stay in step with the name that getView looks for.
	 */
	private void setLocalReactionMobileImage(int position,ImageView view)
	{
		ImageLoader.getInstance().displayImage("assets://ReactionImages/Android Mobile/" + reactions.get(position).getInt("RXN") + "_Android_Mobile.png",
				view,CRGApplication.getInstance().getDefaultImageOptions());		
	}
	
	/**
	 * This is the tablet counterpart of the mobile helper, reading the same row's RXN number for
	 * the tablet asset folder and file name.
	 */
	private void setLocalReactionTabImage(int position,ImageView view)
	{
		ImageLoader.getInstance().displayImage("assets://ReactionImages/Android Tablet/" + reactions.get(position).getInt("RXN") + "_Android_Tablet.png", view,CRGApplication.getInstance().getDefaultImageOptions());
	}
}
