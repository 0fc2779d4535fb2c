/*
 * Shows product category rows of two kinds: a featured banner with the name when index 3 equals
 * "featuredProduct" (any case), otherwise an image row with the upper-cased name. listValues and
 * productImages are parallel by position, and the ParseFile at a regular row's position supplies
 * its remote image URL. Regular rows show a bundled asset named after the category when one is
 * listed. When Utilities.getRowIsUpdatedOrNot returns true for index 5, the remote image is also
 * fetched and replaces the asset only if the view still carries that URL as its tag. ViewHolder
 * caches the row's view lookups in the row's tag.
 */
package com.dorrito.main.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorrito.main.CRGApplication;
import com.dorrito.main.R;
import com.dorrito.main.helper.CRGTextView;
import com.dorrito.main.helper.Utilities;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.parse.ParseFile;

import java.util.ArrayList;

public class ProductsAdapter extends BaseAdapter {

	Context context;
	/**
	 * Scratch value for the current getView call, overwritten for every regular row.
	 */
	String imageName;
	ArrayList<ArrayList<String>> listValues; 
	LayoutInflater inflater;
	/**
	 * Read only for regular rows, so it needs an entry at each non-featured position; a missing
	 * entry throws inside getView's try and leaves that row partly filled.
	 */
	ArrayList<ParseFile> productImages;
	
	public ProductsAdapter(Context context,
			ArrayList<ArrayList<String>> listValues,
			ArrayList<ParseFile> images) {
		super();
		this.context = context;
		this.listValues = listValues;
		productImages = images;
	}

	@Override
	public int getCount() {
		return listValues.size();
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
		// A new holder is built for fresh rows; a recycled row replaces it with the holder stored
		// in its tag.
		ViewHolder holder = new ViewHolder();
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		 if (convertView == null) {
			 convertView = inflater.inflate(R.layout.adapter_products_listitem, parent, false);
			 holder.productsText = (CRGTextView) convertView.findViewById(R.id.textView_productsItem);
			 holder.productImage = (ImageView) convertView.findViewById(R.id.imageView_productsImage);
			 holder.rlFeaturedProduct = (RelativeLayout) convertView.findViewById(R.id.rl_featured_product);
			 holder.rlOtherProduct = (RelativeLayout) convertView.findViewById(R.id.rl_other_products);
			 holder.featuredText = (CRGTextView) convertView.findViewById(R.id.textView_featured_item);

			 convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }

		try {
			if (listValues.get(position).get(3).equalsIgnoreCase(
					"featuredProduct")) {
				holder.rlFeaturedProduct.setVisibility(View.VISIBLE);
				holder.rlOtherProduct.setVisibility(View.GONE);
				holder.featuredText.setText(listValues.get(position).get(0).toString());
			}else{
				holder.rlFeaturedProduct.setVisibility(View.GONE);
				holder.rlOtherProduct.setVisibility(View.VISIBLE);
				imageName = listValues.get(position).get(0);
				
				// The category "Catalytic Services" (any case) uses the asset name "PHARMA
				// SERVICES", so its bundled image is looked up as "PHARMA SERVICES.png".
				if(imageName.equalsIgnoreCase("Catalytic Services")){
					imageName = "PHARMA SERVICES";
				}			
				final String url = productImages.get(position).getUrl();
				// The view may be reused for another row while a download runs; the tag tells
				// the download's callbacks whether the view still shows this row.
				holder.productImage.setTag(url);
				if(CRGApplication.getInstance().getImageFileName().contains(
						imageName+ ".png")){
					setLocalProductTypeImage(holder.productImage,"assets://ProductType/"+imageName
							+ ".png");
					
					if(Utilities.getRowIsUpdatedOrNot(listValues.get(position).get(5))){
						final ViewHolder finalHolder = holder;
						final String localImage = "assets://ProductType/"+imageName + ".png";
						// In these callbacks imageUri is the remote URL passed to loadImage. A failed
						// or cancelled download leaves the bundled asset on screen.
						ImageLoader.getInstance().loadImage(url,new ImageLoadingListener() {
							
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								setLocalProductTypeImage(finalHolder.productImage,imageUri);
								
							}
							
							@Override
							public void onLoadingFailed(String imageUri, View view,	FailReason failReason) {
								if (url.equals(finalHolder.productImage.getTag())) {
									setLocalProductTypeImage(finalHolder.productImage,localImage);
								}
								
							}
							
							@Override
							public void onLoadingComplete(String imageUri, View view,	Bitmap loadedImage) {
								
								// Only sets the bitmap if the view's tag still matches this URL,
								// so a row recycled for another product is not overwritten.
								if (url.equals(finalHolder.productImage.getTag())) {
									finalHolder.productImage.setImageBitmap(loadedImage);
								}
								
							}
							
							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								if (url.equals(finalHolder.productImage.getTag())) {
									setLocalProductTypeImage(finalHolder.productImage,localImage);
								}
								
							}
						});
						
					}
					
				}else{
					// Without a bundled asset, displayImage loads the remote URL straight into the
					// view with the default options.
					ImageLoader.getInstance().displayImage(
							url,holder.productImage, CRGApplication.getInstance()
								.getDefaultImageOptions());
				}
				
				// The visible name is the raw index 0 upper-cased, not the substituted asset name.
				holder.productsText.setText(listValues.get(position).get(0).toString().toUpperCase());
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return convertView;
	}
	
	/**
	 * Routes asset and remote URIs alike through ImageLoader with the application's default
	 * display options.
	 */
	private void setLocalProductTypeImage(ImageView productImage, final String imageUri){
		ImageLoader.getInstance().displayImage(imageUri,productImage, CRGApplication.getInstance()
					.getDefaultImageOptions());
	}

	 /**
	  * Holds the views found once per inflated row so recycled rows skip the findViewById lookups.
	  */
	 private static class ViewHolder {
		 CRGTextView productsText, featuredText;
		 ImageView productImage;
		 RelativeLayout rlFeaturedProduct, rlOtherProduct;
	    }

}
