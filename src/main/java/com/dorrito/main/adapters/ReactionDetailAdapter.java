/*
 * Builds one list row per entry of a reaction map, and each row shows a text from keyValues beside
 * the reaction image of the shared Constants.parentObjectFavorite, so every row gets the same
 * picture. A tablet or mobile variant is chosen from the summed screen dimensions. When the
 * bundled asset named after the object's RXN number is listed by CRGApplication, that asset is
 * shown at once. A newer remote Parse file may then replace it. Otherwise the remote file is
 * displayed directly.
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
import com.dorrito.main.helper.CRGTextView;
import com.dorrito.main.helper.Constants;
import com.dorrito.main.helper.Utilities;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Map;

public class ReactionDetailAdapter extends BaseAdapter {

	Map<String, ArrayList<ParseObject>> reactions;
	LayoutInflater inflater;
	Context context;
	ArrayList<String> keyValues;
	Activity activity;

	public ReactionDetailAdapter(Context con,Activity activity,ArrayList<String> keyValues,Map<String, ArrayList<ParseObject>> valuesDic) {
		this.reactions = valuesDic;
		this.context = con;
		this.keyValues = keyValues;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// The count is the map size, but getView only reads keyValues by position, so keyValues
		// must hold at least that many entries. The lists inside the map are not read by this
		// adapter.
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

		View myView = inflater.inflate(R.layout.adapter_reactionsdetail_listitem, parent, false);
		
        final ImageView reactionImage = (ImageView) myView.findViewById(R.id.imageView_reactionCategory);
		CRGTextView pressureText = (CRGTextView) myView.findViewById(R.id.textView_pressureValue);
		
		pressureText.setText(keyValues.get(position));
		
		// The tablet layout is used when height plus width exceeds 1800. For example, 1200 and
		// 1920 sum to 3120 and pick tablet, while 720 and 1080 sum to exactly 1800 and pick
		// mobile.
		if (Utilities.getDeviceHeight(activity) + Utilities.getDevicewidth(activity)  > 1800) 
		{
			// This is tablet
			
			if(CRGApplication.getInstance().getImageFileName().contains(Constants.parentObjectFavorite.getInt("RXN")+"_Android_Tablet.png")){
				
				 // The bundled asset goes in first so the row shows an image straight away; the
				 // download below may overwrite it.
				 setLocalReactionTabImage(reactionImage);
				
				// The remote tablet file is fetched only when getRowIsUpdatedOrNot accepts the
				// object's update time as a string and the object has a file under the tablet key.
				if(Utilities.getRowIsUpdatedOrNot(Constants.parentObjectFavorite.getUpdatedAt().toString()) && Constants.parentObjectFavorite.getParseFile(Constants.reactionImagesTab) != null)
				{
					// loadImage does not bind the result to the view, so each callback sets the
					// image itself. Start, failure and cancel re-show the bundled asset, and
					// success puts the downloaded bitmap in its place.
					ImageLoader.getInstance().loadImage(Constants.parentObjectFavorite.getParseFile(Constants.reactionImagesTab).getUrl(), new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							setLocalReactionTabImage(reactionImage);
						}
						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							setLocalReactionTabImage(reactionImage);
						}
						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							reactionImage.setImageBitmap(loadedImage);	
						}
						
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							setLocalReactionTabImage(reactionImage);
						}
					});
				}
				
				
			}
				 
			else if (Constants.parentObjectFavorite.getParseFile(Constants.reactionImagesTab) != null) {
			// With no matching bundled asset, the remote file is bound straight to the view; if
			// there is no remote file either, the view keeps whatever the layout gives it.
			ImageLoader.getInstance().displayImage(Constants.parentObjectFavorite.getParseFile(Constants.reactionImagesTab).getUrl(), 
					reactionImage,CRGApplication.getInstance().getDefaultImageOptions());
			}
		
		} else 
			{ 
			// This is mobile

		if(CRGApplication.getInstance().getImageFileName().contains(Constants.parentObjectFavorite.getInt("RXN")+"_Android_Mobile.png") ){
            
				// The mobile branch follows the same rules as the tablet branch: show the asset
				// first, then possibly replace it with the mobile remote file.
				setLocalReactionMobileImage(reactionImage);
			 
				if(Utilities.getRowIsUpdatedOrNot(Constants.parentObjectFavorite.getUpdatedAt().toString()) &&   Constants.parentObjectFavorite.getParseFile(Constants.reactionImagesMobile) != null)
				{
	      // The callbacks mirror the tablet ones: start, failure and cancel show the local mobile
	      // asset, and only a completed load shows the downloaded bitmap.
	      ImageLoader.getInstance().loadImage(Constants.parentObjectFavorite.getParseFile(Constants.reactionImagesMobile).getUrl(), new ImageLoadingListener() {
		     @Override
	       public void onLoadingStarted(String imageUri, View view) {
				setLocalReactionMobileImage(reactionImage); 
				}
		         @Override
		public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
			setLocalReactionMobileImage(reactionImage); 
				}
				@Override
	public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
			         reactionImage.setImageBitmap(loadedImage);	
							}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					setLocalReactionMobileImage(reactionImage);
	}
	});
	}
	}
	else if (Constants.parentObjectFavorite.getParseFile(Constants.reactionImagesMobile) != null) {
		      // When no bundled asset is listed, the mobile remote file is displayed directly with
		      // the application's default options.
		      ImageLoader.getInstance().displayImage(Constants.parentObjectFavorite.getParseFile(Constants.reactionImagesMobile).getUrl(), 
					reactionImage,CRGApplication.getInstance().getDefaultImageOptions());
		     
	}   
}
		return myView;
	}
	
	/**
	 * The asset path is built from the shared object's RXN number. The file name must match the
	 * "<RXN>_Android_Mobile.png" pattern that getView checks, otherwise this branch is not taken.
	 */
	private void setLocalReactionMobileImage(ImageView view)
	{
		ImageLoader.getInstance().displayImage("assets://ReactionImages/Android Mobile/" + Constants.parentObjectFavorite.getInt("RXN") + "_Android_Mobile.png", view,CRGApplication.getInstance().getDefaultImageOptions());
	}
	
	/**
	 * This is the tablet counterpart; it uses the "<RXN>_Android_Tablet.png" name under the tablet
	 * asset folder.
	 */
	private void setLocalReactionTabImage(ImageView view)
	{
		ImageLoader.getInstance().displayImage("assets://ReactionImages/Android Tablet/" + Constants.parentObjectFavorite.getInt("RXN") + "_Android_Tablet.png",view,CRGApplication.getInstance().getDefaultImageOptions());
	}
}
