/*
 * Shows one reaction's solution details as swipeable pages, one per catalyst, along with a
 * reaction image, a favorite toggle and a mail enquiry. onCreate reads the shared rows in
 * Constants.reaction_solutionScreen and the reaction in Constants.parentObjectFavorite. From them
 * it builds parallel label and value lists for the reaction's category and fills two per-catalyst
 * lists, which ReactionInfoAdapter turns into pages. The favorite button calls fovoriteReactionId
 * or deleteReactionFavorite, and their Parse callbacks restore the button and update the shared
 * Constants.favoriteObjectId collection. A page's enquiry button leads to showMailIntent, which
 * reads product records from the local datastore and starts a send intent with a prefilled body.
 */
package com.dorrito.main.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dorrito.main.CRGApplication;
import com.dorrito.main.R;
import com.dorrito.main.adapters.ProfileAdapter;
import com.dorrito.main.helper.CRGButton;
import com.dorrito.main.helper.CRGTextView;
import com.dorrito.main.helper.CheckNetworkAvailability;
import com.dorrito.main.helper.CirclePageIndicator;
import com.dorrito.main.helper.Constants;
import com.dorrito.main.helper.PageIndicator;
import com.dorrito.main.helper.Utilities;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class contains catalyst switches list and product names by calling respective adapters
 */
public class SolutionsActivity extends BaseActivity {

	CRGTextView reactionName;
	/**
	 * category is the top-level chemistry name that picks which fields are shown, while
	 * reactionCategory is the text placed in reactionName and may hold a "parent >> child" path.
	 */
	String category,reactionObjectId,reactionCategory,solutionObjectId;
	PageIndicator mIndicator;
	/**
	 * productsContent holds the row labels shared by every page, and productValues holds the
	 * matching reaction values. After checkNullCondition and the insert of the product-name label,
	 * productsContent is one entry longer than productValues, because each page row puts its
	 * catalyst name in front of the values.
	 */
	ArrayList<String> productsContent,productValues;
	/**
	 * One entry per shown catalyst, in page order, each holding catalyst id, dot combination and
	 * catalyst name. The product info button copies the entry for its page into
	 * Constants.reactionIds.
	 */
	ArrayList<ArrayList<String>>reactionCatalystValues;
	/**
	 * One entry per page, made of the catalyst name followed by productValues. Index i here and
	 * index i in reactionCatalystValues describe the same catalyst, because both lists are
	 * appended in the same step.
	 */
	ArrayList<ArrayList<String>>reactionInfoDetails;
	ViewPager reactionsInfo;
	ImageView reactionImage;
	Activity activity;
	ImageButton favoriteButton;
	/**
	 * While pg_favorite is visible, a favorite request is in flight. The click handler ignores
	 * taps until a callback hides the bar again.
	 */
	ProgressBar pg_favorite,pg_sendmail;
	Context context;
	ProgressDialog pd;
	ImageButton homeButton,backButton;
	boolean isFront;
       
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reactionsinfo);
		// The application context serves the network, login and home-intent calls, while activity
		// is kept for dialogs, which need an activity context.
		context=getApplicationContext();
		activity=this;
		pd=new ProgressDialog(this);
		homeButton=(ImageButton)findViewById(R.id.image_home);
		backButton=(ImageButton)findViewById(R.id.image_leftarrow);
		favoriteButton=(ImageButton)findViewById(R.id.productFav);
		productsContent=new ArrayList<String>();
		productValues=new ArrayList<String>();
		reactionsInfo = (ViewPager) findViewById(R.id.pager_reactionInfo);
		reactionInfoDetails=new ArrayList<ArrayList<String>>();
		reactionCatalystValues=new ArrayList<ArrayList<String>>();
		reactionImage=(ImageView)findViewById(R.id.imageView_reactionImages);
		reactionName=(CRGTextView)findViewById(R.id.textView_reactionName);
	    pg_favorite=(ProgressBar)findViewById(R.id.progressBar_favorite);
	    pg_sendmail=(ProgressBar)findViewById(R.id.progressBar_sendmail);
		
	    // Only the scroll state is logged, so changing pages has no other effect here.
	    reactionsInfo.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
			
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				System.out.println("selected page is"+arg0);

				
			}
		});
		// With no solution rows nothing is built and the pager gets no adapter. The favorite and
		// navigation buttons below are wired either way.
		if(Constants.reaction_solutionScreen.size()>0)
		{
		try{
		// Catalyst names, catalyst ids and dot combinations are comma-separated strings taken from
		// row 0 only. They are split later and matched by index.
		final String catalyst=Constants.reaction_solutionScreen.get(0).getString(Constants.reaction_catalyst);
		final String catalystIds=Constants.reaction_solutionScreen.get(0).getString(Constants.reaction_catalystId);
		final String dotCombination=Constants.reaction_solutionScreen.get(0).getString(Constants.reaction_dotCombination);
		final String reactionTemp=Constants.reaction_solutionScreen.get(0).getString(Constants.reactionTemp);
		final String reactionbase=Constants.reaction_solutionScreen.get(0).getString(Constants.reactionBase);
		final String reactionComments=Constants.reaction_solutionScreen.get(0).getString(Constants.reactionComments);
		String reactionSolvents="";
		// Solvents are gathered from every row, with rows joined by a blank line and an additives
		// line added when a row has additives. For example, row 0 with solvent A and additive X
		// plus row 1 with solvent B gives "A<br><b><i>Additives: </i></b>X<br><br>B".
		for (int j = 0; j < Constants.reaction_solutionScreen.size(); j++) {
			if(j==0)
			{if(!TextUtils.isEmpty(Constants.reaction_solutionScreen.get(j).getString(Constants.reactionAdditives))){
				reactionSolvents=Constants.reaction_solutionScreen.get(j).getString(Constants.reactionSolevnts)+"<br>"+"<b>"+"<i>"+"Additives: "+"</i>"+"</b>"+Constants.reaction_solutionScreen.get(j).getString(Constants.reactionAdditives);
			}
			else{
				reactionSolvents=Constants.reaction_solutionScreen.get(j).getString(Constants.reactionSolevnts);
			}}
			
			
				else{
			
				if(!TextUtils.isEmpty(Constants.reaction_solutionScreen.get(j).getString(Constants.reactionAdditives))){
					reactionSolvents=reactionSolvents+"<br><br>"+Constants.reaction_solutionScreen.get(j).getString(Constants.reactionSolevnts)+"<br>"+"<b>"+"<i>"+"Additives: "+"</i>"+"</b>"+Constants.reaction_solutionScreen.get(j).getString(Constants.reactionAdditives);
				}
				else{
					reactionSolvents=reactionSolvents+"<br><br>"+Constants.reaction_solutionScreen.get(j).getString(Constants.reactionSolevnts);
				}}
		}
		final String reactionPressure=Constants.reaction_solutionScreen.get(0).getString(Constants.reactionPressure);
		final String reactionArylhalide=Constants.reaction_solutionScreen.get(0).getString(Constants.reactionarylHalide);
		Constants.reaction_solutionScreen.get(0).getString(Constants.reactionAdditives);
		// The sum of the device's height and width in pixels decides which image set is used.
		int heightPixels= Utilities.getDeviceHeight(activity);
         int widthPixels=Utilities.getDevicewidth(activity);
       
        // A 480x800 screen sums to 1280 and takes the mobile branch, while 1200x1920 sums to 3120
        // and takes the tablet branch.
        if((heightPixels+widthPixels)>1800){
			//tablet size
        	if(CRGApplication.getInstance().getImageFileName().contains(Constants.parentObjectFavorite.getInt("RXN")+ "_Android_Tablet.png")){
    			ImageLoader.getInstance().displayImage("assets://ReactionImages/Android Tablet/" +Constants.parentObjectFavorite.getInt("RXN")+ "_Android_Tablet.png",
    	                reactionImage, CRGApplication.getInstance().getDefaultImageOptions());
    			if(Utilities.getRowIsUpdatedOrNot(Constants.parentObjectFavorite.getUpdatedAt().toString())){
    				if(Constants.parentObjectFavorite.getParseFile(Constants.reactionImagesTab)!= null)
    				{
    					// loadImage does not bind to the view, so the listener sets the bitmap
    					// itself. While loading, and on failure or cancel, the bundled asset stays
    					// on screen.
    					ImageLoader.getInstance().loadImage(Constants.parentObjectFavorite.getParseFile(Constants.reactionImagesTab).getUrl(), new ImageLoadingListener() {
							
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								ImageLoader.getInstance().displayImage("assets://ReactionImages/Android Tablet/" +Constants.parentObjectFavorite.getInt("RXN")+ "_Android_Tablet.png",
						                reactionImage, CRGApplication.getInstance().getDefaultImageOptions());
								
							}
							
							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
								ImageLoader.getInstance().displayImage("assets://ReactionImages/Android Tablet/" +Constants.parentObjectFavorite.getInt("RXN")+ "_Android_Tablet.png",
						                reactionImage, CRGApplication.getInstance().getDefaultImageOptions());
								
							}
							
							@Override
							public void onLoadingComplete(String imageUri, View view,
									Bitmap loadedImage) {
								reactionImage.setImageBitmap(loadedImage);
							}
							
							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								ImageLoader.getInstance().displayImage("assets://ReactionImages/Android Tablet/" +Constants.parentObjectFavorite.getInt("RXN")+ "_Android_Tablet.png",
						                reactionImage, CRGApplication.getInstance().getDefaultImageOptions());
							}
						}); 
    				}
    			}
    			
    		}
    		else{
    			// With no bundled asset, the remote tablet image is shown directly. If that file
    			// is also absent, the image view keeps its layout default.
    			if(Constants.parentObjectFavorite.getParseFile(Constants.reactionImagesTab) != null){
    				ImageLoader.getInstance().displayImage(Constants.parentObjectFavorite.getParseFile(Constants.reactionImagesTab).getUrl(),
        	                reactionImage, CRGApplication.getInstance().getDefaultImageOptions());	
    			}
    			
    		}

		}
		else{
			//mobile size
			if(CRGApplication.getInstance().getImageFileName().contains(Constants.parentObjectFavorite.getInt("RXN")+ "_Android_Mobile.png")){
    			ImageLoader.getInstance().displayImage("assets://ReactionImages/Android Mobile/" +Constants.parentObjectFavorite.getInt("RXN")+ "_Android_Mobile.png",
    	                reactionImage, CRGApplication.getInstance().getDefaultImageOptions());
    			if(Utilities.getRowIsUpdatedOrNot(Constants.parentObjectFavorite.getUpdatedAt().toString())){
    				if(Constants.parentObjectFavorite.getParseFile(Constants.reactionImagesMobile)!= null)
    				{
    					ImageLoader.getInstance().loadImage(Constants.parentObjectFavorite.getParseFile(Constants.reactionImagesMobile).getUrl(), new ImageLoadingListener() {
							
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								ImageLoader.getInstance().displayImage("assets://ReactionImages/Android Mobile/" +Constants.parentObjectFavorite.getInt("RXN")+ "_Android_Mobile.png",
						                reactionImage, CRGApplication.getInstance().getDefaultImageOptions());
								
							}
							
							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
								ImageLoader.getInstance().displayImage("assets://ReactionImages/Android Mobile/" +Constants.parentObjectFavorite.getInt("RXN")+ "_Android_Mobile.png",
						                reactionImage, CRGApplication.getInstance().getDefaultImageOptions());
								
							}
							
							@Override
							public void onLoadingComplete(String imageUri, View view,
									Bitmap loadedImage) {
								reactionImage.setImageBitmap(loadedImage);
							}
							
							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								ImageLoader.getInstance().displayImage("assets://ReactionImages/Android Mobile/" +Constants.parentObjectFavorite.getInt("RXN")+ "_Android_Mobile.png",
						                reactionImage, CRGApplication.getInstance().getDefaultImageOptions());
							}
						}); 
    				}
    			}

    		}
    		else{
    			if(Constants.parentObjectFavorite.getParseFile(Constants.reactionImagesMobile)!= null)
            	{
            	ImageLoader.getInstance().displayImage(Constants.parentObjectFavorite.getParseFile(Constants.reactionImagesMobile).getUrl(),
                        reactionImage, CRGApplication.getInstance().getDefaultImageOptions());
            	}
    		}
		}
		
		// Records a page view keyed by the reaction's RXN number.
		CRGApplication.getInstance().trackEvent("Catalytic Reaction Guide", "Page_View", String.valueOf(Constants.parentObjectFavorite.getInt("RXN")));
		if(Constants.parentObjectFavorite!=null){
		reactionCategory=Constants.parentObjectFavorite.getString(Constants.reaction_chemistry);
		// When the reaction has a parent, the label becomes "parent >> child" and category takes
		// the parent's chemistry. For example, a parent "Cross Coupling" with child "Suzuki" shows
		// "Cross Coupling >> Suzuki" and branches on "Cross Coupling".
		ParseObject parentReaction=Constants.parentObjectFavorite.getParseObject(Constants.reaction_parent);
		if(parentReaction!=null){
			reactionCategory=parentReaction.getString(Constants.reaction_chemistry)+ " >> "+reactionCategory;
			reactionName.setText(reactionCategory);
			category=parentReaction.getString(Constants.reaction_chemistry);
		}
		else{
		reactionName.setText(reactionCategory);
		category=reactionCategory;}
		}
		
		// Each category branch chooses its own labels and value order. The label list and the
		// value list must stay the same length and in the same order until checkNullCondition
		// pairs them by index.
		if(category.equalsIgnoreCase("Hydrogenation")||category.equalsIgnoreCase("Dehydrogenation")||category.equalsIgnoreCase("Selective Oxidation")){
			System.out.println("entering for respective");
			productsContent.clear();
			productsContent.add(Constants.reaction_pdtName);
			productsContent.add(Constants.pdt_reactiontemp);
			productsContent.add(Constants.pdt_Pressure);
			productsContent.add(Constants.pdt_solvents);
			productsContent.add(Constants.pdt_comments);
			productValues.clear();
			// The empty value for the product-name label is always dropped by checkNullCondition,
			// and the label is then put back at index 0 to head the catalyst name column.
			productValues.add("");
			productValues.add(reactionTemp);
			productValues.add(reactionPressure);
			productValues.add(reactionSolvents);
			productValues.add(reactionComments);
			// For example, temperature "80 C", empty pressure, solvents "THF" and empty comments
			// leave labels [pdtName, temp, solvents] and values ["80 C", "THF"], so the page row
			// becomes ["Pd/C", "80 C", "THF"].
			checkNullCondition(productsContent,productValues);
			productsContent.add(0,Constants.reaction_pdtName);
			System.out.println("product content are"+productsContent.toString());
			System.out.println("product content are"+productValues.toString());
			
			// String.split drops trailing empty parts, so "A,B," yields two names. The loop runs
			// over the dot combinations, and an index with no name or an empty name is skipped;
			// for example, "A,,B" against three combinations builds pages for indices 0 and 2
			// only.
			final String[] splitCaatalyst=catalyst.split(",");
			final String[] spliCatalystIds=catalystIds.split(",");
			final String[] splitdotCombination=dotCombination.split(",");
			for (int i = 0; i < splitdotCombination.length; i++) {
			if(i<splitCaatalyst.length&&!splitCaatalyst[i].equalsIgnoreCase("")){
			ArrayList<String>catatlystReactions=new ArrayList<String>();
			ArrayList<String>products=new ArrayList<String>();
			catatlystReactions.add(splitCaatalyst[i]);
			catatlystReactions.addAll(productValues);
			// The order id, dot combination, then name is the order the product info button copies
			// into Constants.reactionIds.
			products.add(spliCatalystIds[i]);
			products.add(splitdotCombination[i]);
			products.add(splitCaatalyst[i]);
			reactionInfoDetails.add(catatlystReactions);
			reactionCatalystValues.add(products);
			}
			}
			}
			else if(category.equalsIgnoreCase("Cross Coupling")||category.equalsIgnoreCase("Carbonylation")||category.equalsIgnoreCase("Hydrosilyation")||category.equalsIgnoreCase("Hydroformylation")||category.equalsIgnoreCase("Carboiodination"))
			{
				// These categories show aryl halide and base and leave out pressure. Otherwise the
				// catalyst rows are built exactly as in the first branch.
				productsContent.clear();
				productsContent.add(Constants.reaction_pdtName);
				productsContent.add(Constants.pdt_arylHalide);
				productsContent.add(Constants.pdt_reactiontemp);
				productsContent.add(Constants.reaction_base);
				productsContent.add(Constants.pdt_solvents);
				productsContent.add(Constants.pdt_comments);
				productValues.clear();
				productValues.add("");
				productValues.add(reactionArylhalide);
				productValues.add(reactionTemp);
				productValues.add(reactionbase);
				productValues.add(reactionSolvents);
				productValues.add(reactionComments);
				System.out.println("productvalues before null"+productValues.toString());
				checkNullCondition(productsContent,productValues);
				productsContent.add(0,Constants.reaction_pdtName);
				final String[] splitCaatalyst=catalyst.split(",");
				final String[] spliCatalystIds=catalystIds.split(",");
				final String[] splitdotCombination=dotCombination.split(",");
				System.out.println("productvalues after null"+productValues.toString());
				for (int i = 0; i < splitdotCombination.length; i++) {
					if(i<splitCaatalyst.length&&!splitCaatalyst[i].equalsIgnoreCase("")){
						ArrayList<String>catatlystReactions=new ArrayList<String>();
						ArrayList<String>products=new ArrayList<String>();
						catatlystReactions.add(splitCaatalyst[i]);
						catatlystReactions.addAll(productValues);
						products.add(spliCatalystIds[i]);
						products.add(splitdotCombination[i]);
						products.add(splitCaatalyst[i]);
						reactionInfoDetails.add(catatlystReactions);
						reactionCatalystValues.add(products);
						}
					
				}
				
			}
			else if(category.equalsIgnoreCase("Asymmetric Catalysis")){
				// Asymmetric catalysis shows pressure before temperature and has no comments row.
				productsContent.clear();
				productsContent.add(Constants.reaction_pdtName);
				productsContent.add(Constants.pdt_Pressure);
				productsContent.add(Constants.pdt_reactiontemp);
				productsContent.add(Constants.pdt_solvents);
				productValues.clear();
				productValues.add("");
				productValues.add(reactionPressure);
				productValues.add(reactionTemp);
				productValues.add(reactionSolvents);
				checkNullCondition(productsContent,productValues);
				productsContent.add(0,Constants.reaction_pdtName);
				final String[] splitCaatalyst=catalyst.split(",");
				final String[] spliCatalystIds=catalystIds.split(",");
				final String[] splitdotCombination=dotCombination.split(",");
				System.out.println("catalyst combination bvalues"+catalyst);
				System.out.println("catalyst ids combination bvalues"+catalystIds);
				System.out.println("dot combination bvalues"+dotCombination);
				for (int i = 0; i < splitdotCombination.length; i++) {
					if(i<splitCaatalyst.length&&!splitCaatalyst[i].equalsIgnoreCase("")){
						ArrayList<String>catatlystReactions=new ArrayList<String>();
						ArrayList<String>products=new ArrayList<String>();
						catatlystReactions.add(splitCaatalyst[i]);
						catatlystReactions.addAll(productValues);
						products.add(spliCatalystIds[i]);
						products.add(splitdotCombination[i]);
						products.add(splitCaatalyst[i]);
						reactionInfoDetails.add(catatlystReactions);
						reactionCatalystValues.add(products);
						}
					
				}
				

			}else{
			// Any other category uses the same fields and order as the hydrogenation group.
			productsContent.clear();
			productsContent.add(Constants.reaction_pdtName);
			productsContent.add(Constants.pdt_reactiontemp);
			productsContent.add(Constants.pdt_Pressure);
			productsContent.add(Constants.pdt_solvents);
			productsContent.add(Constants.pdt_comments);
			productValues.clear();
			productValues.add("");
			productValues.add(reactionTemp);
			productValues.add(reactionPressure);
			productValues.add(reactionSolvents);
			productValues.add(reactionComments);
			checkNullCondition(productsContent,productValues);
			productsContent.add(0,Constants.reaction_pdtName);
			
			
			final String[] splitCaatalyst=catalyst.split(",");
			final String[] spliCatalystIds=catalystIds.split(",");
			final String[] splitdotCombination=dotCombination.split(",");
			for (int i = 0; i < splitdotCombination.length; i++) {
				if(i<splitCaatalyst.length&&!splitCaatalyst[i].equalsIgnoreCase("")){
					ArrayList<String>catatlystReactions=new ArrayList<String>();
					ArrayList<String>products=new ArrayList<String>();
					catatlystReactions.add(splitCaatalyst[i]);
					catatlystReactions.addAll(productValues);
					products.add(spliCatalystIds[i]);
					products.add(splitdotCombination[i]);
					products.add(splitCaatalyst[i]);
					reactionInfoDetails.add(catatlystReactions);
					reactionCatalystValues.add(products);
					}
				
			}
			}
			
			mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
		    
			reactionsInfo.setCurrentItem(0);
			System.out.println("reaction info are"+reactionCatalystValues.toString());
		
		// The adapter receives the row lists and reads productsContent from the activity, so all
		// pages share one label column.
		reactionsInfo.setAdapter(new ReactionInfoAdapter(activity,reactionInfoDetails,reactionCatalystValues));
		// The circle indicator follows the pager once the adapter is set.
		mIndicator.setViewPager(reactionsInfo);
		
		}
		catch(Exception e)
		{
			// Any exception while building pages is printed. Whatever ran before it stays in
			// effect, and later steps such as the adapter may be left unset.
			e.printStackTrace();
		}
		}
		
		/**
        *  Checking null condition for adding to favorite  icon
        */
		
		if(Constants.parentObjectFavorite!=null){
			// The icon shows whether this reaction's object id is in the shared favorites
			// collection.
			if(Constants.favoriteObjectId.contains(Constants.parentObjectFavorite.getObjectId())){
				System.out.println("entering for fav image");
				favoriteButton.setImageResource(R.drawable.icon_favorites);
			}
			else{
				favoriteButton.setImageResource(R.drawable.icon_favourite_add);
			}
		}
		/**
        *  Favorite icon click: add to or remove from favorites
        */
		favoriteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Taps while a request is running are ignored.
				if(pg_favorite.getVisibility()==View.GONE){
				// An id that is already a favorite leads to removal, and any other id leads to
				// adding.
				if(Constants.favoriteObjectId.contains(Constants.parentObjectFavorite.getObjectId()))
				{
					if(CheckNetworkAvailability.checkNow(context)){
						if(Utilities.getLoginStatus(context)){
							if(Utilities.getProfileStatus(context)){
						// Removal needs network, a login and a completed profile. Confirming shows
						// the progress bar and dims the button, and deleteReactionFavorite
						// restores both when it finishes.
						Utilities.showDialogYesNo(activity, Constants.favDeleteTitle, Constants.removeFavmsg, Constants.yesText, Constants.noText, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
				    			 dialog.cancel();
								  pg_favorite.setVisibility(View.VISIBLE);
				    			favoriteButton.setAlpha(50);
				    			deleteReactionFavorite();
							}
						}, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();	
							}
						});}
							else{
								// A user who is logged in but has no completed profile is sent to
								// ProfileEditActivity.
								Utilities.showDialogYesNo(activity, null, "Please Signin to remove from Favourites", Constants.signinText,Constants.closeText, new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();	
										Intent loginIntent=new Intent(getApplicationContext(),ProfileEditActivity.class);
										startActivity(loginIntent);
									}
								}, new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();	
									}
								});
							}
						
					}
					else{
						// A user who is not logged in is sent to LoginActivity.
						Utilities.showDialogYesNo(activity, null, "Please Signin to remove from Favourites", Constants.signinText,Constants.closeText, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();	
								Intent loginIntent=new Intent(getApplicationContext(),LoginActivity.class);
								startActivity(loginIntent);
							}
							}, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();	
							}
							});
						}
					}
					else{
						// Offline taps only get the offline notice, closed by the shared dismiss
						// listener.
						Utilities.showDialogYes(activity, Constants.noInternetText,Constants.offlineMsg, Constants.okText, listener);	
					}}
				else{
				 // Adding a favorite goes through the same network, login and profile checks as
				 // removal.
				 if(CheckNetworkAvailability.checkNow(context)){		 
					 if(Utilities.getLoginStatus(context)){
						 if(Utilities.getProfileStatus(context)){
				    Utilities.showDialogYesNo(activity, Constants.favAddTitle, Constants.addFavmsg, Constants.yesText, Constants.noText, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
				    		
				    		dialog.cancel();
				    	pg_favorite.setVisibility(View.VISIBLE);
				    	favoriteButton.setAlpha(50);
				    	// The reaction's object id is passed to the cloud function. The icon only
				    	// changes once the callback returns a result.
				    	fovoriteReactionId(Constants.parentObjectFavorite.getObjectId());
						}
					}, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();	
						}
					});
					 }
						 else{
							 Utilities.showDialogYesNo(activity, null, "Please Signin to add Favourites", Constants.signinText,Constants.closeText, new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();	
										Intent loginIntent=new Intent(getApplicationContext(),ProfileEditActivity.class);
										startActivity(loginIntent);
									}
								}, new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();	
									}
								});
						 }
				 }
					else{
						 Utilities.showDialogYesNo(activity, null, "Please Signin to add Favourites", Constants.signinText,Constants.closeText, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();	
									Intent loginIntent=new Intent(getApplicationContext(),LoginActivity.class);
									startActivity(loginIntent);
								}
							}, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();	
								}
							});
					}
			     }
					else{
						Utilities.showDialogYes(activity, Constants.noInternetText,Constants.offlineMsg, Constants.okText, listener);	
					}
			
				}}
				
				
			}
		});
		
		/**
	        * Left arrow  Clicklistener of container activity
	        */
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		/**
        * Home icon Clicklistener of container activity
        */
		homeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// FLAG_ACTIVITY_CLEAR_TOP brings back an existing MainActivity and drops the
				// activities above it, and this screen is finished as well.
				Intent intent = new Intent(context, MainActivity.class);   
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
				startActivity(intent);
				finish();}
		});
	
    }
    /**
     * Builds one pager page per catalyst row. Each page holds a label and value list, a product
     * info button for that catalyst, and an enquiry button that covers every catalyst on the
     * screen.
     */
    public class ReactionInfoAdapter extends PagerAdapter {

		/**
		 * listValues holds the displayed rows (name plus values), and Values holds the matching
		 * id, dot combination and name triples. Both are indexed by page position.
		 */
		ArrayList<ArrayList<String>> listValues,Values;
		Activity act;
		private LayoutInflater inflater;
		public ReactionInfoAdapter(Activity act, ArrayList<ArrayList<String>> values, ArrayList<ArrayList<String>> pdtValues) {
			this.act=act;
			listValues = values;
			Values=pdtValues;
			
			inflater = act.getLayoutInflater(); 
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object to remove is the page view returned by instantiateItem.
			container.removeView((View) object);
		}

		
		@Override
		public int getCount() {
			// One page per catalyst row, so an empty row list gives an empty pager.
			return listValues.size();
		}
		

		@Override
		public Object instantiateItem(ViewGroup view, final int position) {
			// The layout is inflated without attaching, because the view is added to the container
			// at the end of instantiateItem.
			View imageLayout = inflater.inflate(R.layout.adapter_reactioninfo_viewpagerlistitem, view, false);
			ListView infoList=(ListView)imageLayout.findViewById(R.id.listView_reactionsinfolist);
			final CRGButton productInfoButton=(CRGButton)imageLayout.findViewById(R.id.button_products);
			final CRGButton enquiryButton=(CRGButton)imageLayout.findViewById(R.id.button_enquire_all);
		
			// The outer productsContent supplies the labels and this page's row supplies the
			// values. Index 0 pairs the product-name label with the catalyst name.
			infoList.setAdapter(new ProfileAdapter(act,productsContent,listValues.get(position)));
			/**
	        *  Button onClick for opening product info of the respective catalyst
	        */
			productInfoButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
				
					String reactionDetail=String.valueOf(Constants.parentObjectFavorite.getInt("RXN"))+"-"+reactionCatalystValues.get(position).get(0);
					CRGApplication.getInstance().trackEvent("Catalytic Reaction Guide", "ProductInformation_Tapped", reactionDetail);
					
						// Constants.reactionIds is cleared and refilled with this page's id, dot
						// combination and name, which is how ProductInfoActivity receives the
						// selected catalyst.
						Constants.reactionIds.clear();
		         		Constants.reactionIds.add(Values.get(position).get(0));
		         		Constants.reactionIds.add(Values.get(position).get(1));
		         		Constants.reactionIds.add(Values.get(position).get(2));
						Intent intent=new Intent(act,ProductInfoActivity.class);
						startActivity(intent);
					
				}
			});
			System.out.println("values are"+Values.toString());
			// This event fires whenever the pager creates the page, which a ViewPager also does
			// for neighbouring pages before they are shown.
			String reactionDetail=String.valueOf(Constants.parentObjectFavorite.getInt("RXN"))+"-"+reactionCatalystValues.get(position).get(0);
			CRGApplication.getInstance().trackEvent("Catalytic Reaction Guide", "Detail_View", reactionDetail);
			
			enquiryButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(Utilities.getLoginStatus(context)){
						if(Utilities.getProfileStatus(context))  {
							CRGApplication.getInstance().trackEvent("Catalytic Reaction Guide", "EnquireAllProducts_Tapped", String.valueOf(Constants.parentObjectFavorite.getInt("RXN")));
							// The whole triple list is passed, so the enquiry covers every
							// catalyst on the screen, not just this page.
							showMailIntent(Values);
						}
						else{
							Utilities.showDialogYesNo(activity, null, "Please sign in to enquire all products", Constants.signinText,Constants.closeText, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();	
									Intent loginIntent=new Intent(getApplicationContext(),ProfileEditActivity.class);
									startActivity(loginIntent);
								}
							}, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();	
								}
							});
						}
					}
					else{
						Utilities.showDialogYesNo(activity, null, "Please sign in to enquire all products", Constants.signinText,Constants.closeText, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();	
								Intent loginIntent=new Intent(getApplicationContext(),LoginActivity.class);
								startActivity(loginIntent);
							}
						}, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();	
							}
						});
					}
				}
			});
			// The page view is added to the container and also returned as the key object.
			view.addView(imageLayout, 0);
			return imageLayout;
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself, so a page matches its key by equality.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, and restoreState ignores what it receives.
			return null;
		}
	
	}
    
	/**
     * Checking null condition for each product field and avoid adding of product field if value is empty or null.
     */
    private void checkNullCondition(ArrayList<String> productsContent2, ArrayList<String> productValues2) {

    	// Keeps only the label and value pairs whose value is non-empty, matching them by index.
    	// For example, values ["", "80 C", ""] with labels [name, temp, pressure] leave [temp] and
    	// ["80 C"].
    	ArrayList<String>productsTitle=new ArrayList<String>();
    	ArrayList<String>productsActualValues=new ArrayList<String>();
		for (int i = 0; i < productValues2.size(); i++) {
			
			if(!TextUtils.isEmpty(productValues2.get(i)))
			{
				productsTitle.add(productsContent2.get(i));
				productsActualValues.add(productValues2.get(i));
			}
		}
		
		// Results are collected in new lists before the fields are cleared, because the arguments
		// are the same list objects as productsContent and productValues.
		productsContent.clear();
		productsContent.addAll(productsTitle);
		productValues.clear();
		productValues.addAll(productsActualValues);
	}
    /**
     * Forming mail body with profile details and product details and start sending mail
     */
    private void showMailIntent(ArrayList<ArrayList<String>> values) {
    	// The bar is hidden again on every exit path of the query callback.
    	pg_sendmail.setVisibility(View.VISIBLE);
    	/**
         * Split combined catalyst ids into single product ids
         */
    	ArrayList<String>productId=new ArrayList<String>();
    	ArrayList<String>productIdTemp=new ArrayList<String>();
    	for (int i = 0; i < values.size(); i++) {
			// Element 0 of each triple is the catalyst id.
			productId.add(values.get(i).get(0));
		}
    	for (int i = 0; i < productId.size(); i++) {
			// Combined ids are split on "+" or "/" and each part is trimmed. For example, "A1 +
			// B2" gives "A1" and "B2", while an id without either sign is kept whole.
			if(productId.get(i).contains("+")||productId.get(i).contains("/")){
				final String[] splitCatalystIdArray=productId.get(i).split("[+/]");
					for (int j = 0; j < splitCatalystIdArray.length; j++) {
						if(!splitCatalystIdArray[j].isEmpty()){
							productIdTemp.add(splitCatalystIdArray[j].trim());
						}
					}		
				}
				else{
					productIdTemp.add(productId.get(i));
				}
    		
		}
    	System.out.println("product ids are"+productIdTemp.toString());
    	/**
         * query for product details from the local datastore
         */
    	ParseQuery<ParseObject> productValQuery = ParseQuery.getQuery("Products");
		productValQuery.fromLocalDatastore();
		productValQuery.whereContainedIn(Constants.productCatalogId, productIdTemp);
		productValQuery.whereEqualTo(Constants.status,Constants.statusState);
		productValQuery.findInBackground(new FindCallback<ParseObject>() {
			
			@Override
			public void done(List<ParseObject> productList, ParseException exp) {
				// A failed query or an empty result only hides the progress bar, so no mail is
				// started.
				if((exp==null)&&(productList!=null)&&(productList.size()>0))
				{
    	final StringBuilder messageBody=new StringBuilder();
		/**
		 * Fetching of logged in user details.
		 */
    	try{
    	// The profile fields come from the current user's profile object, and fetchIfNeeded loads
    	// it when it holds no data yet.
    	ParseUser currentUser = ParseUser.getCurrentUser();
		ParseObject userObject = currentUser.getParseObject(Constants.userProfile);					  
    	String firstName=userObject.fetchIfNeeded().getString("firstName");
    	String lastname=userObject.fetchIfNeeded().getString("lastName");
    	String email=userObject.fetchIfNeeded().getString("email");
    	String phoneNumber=userObject.fetchIfNeeded().getString("phoneNumber");
    	String companyName=userObject.fetchIfNeeded().getString("companyName");
    	String areaCode=userObject.fetchIfNeeded().getString("areaCode");
    	String street=userObject.fetchIfNeeded().getString("street");
    	String city=userObject.fetchIfNeeded().getString("city");
    	String country=userObject.fetchIfNeeded().getString("country");
    	
    	/**
    	 * Move to list ,to avoid address values, if address values are empty or null.
    	 */
    	messageBody.append("<p><br><br><br>Profile Details:<br>");
    	// Each profile line is added only when its value is non-empty.
    	if(!firstName.isEmpty()){
    		messageBody.append("First Name:"+firstName+"<br>");}
    		if(!lastname.isEmpty()){
    		messageBody.append("Last Name:"+lastname+"<br>");}
    		if(!companyName.isEmpty()){
    		messageBody.append("Company Name:"+companyName+"<br>");}
    		if(!email.isEmpty()){
    		messageBody.append("Email:"+email+"<br>");}
    		if(!phoneNumber.isEmpty()){
    		messageBody.append("Phone:"+phoneNumber+"<br>");}
    		
    		ArrayList<String>addressArray=new ArrayList<String>();
    		if(!street.isEmpty()){
    			addressArray.add(street);
        		}
        		if(!city.isEmpty()){
        			addressArray.add(city);
        		}
        		if(!areaCode.isEmpty()){
        			addressArray.add(areaCode);
        		}
        		if(!country.isEmpty()){
        			addressArray.add(country);
        		}
    		// Address parts are joined with commas in street, city, area code, country order, and
    		// any part that is empty is left out. For example, only city "Pune" and country
    		// "India" give "Address:Pune,India".
    		if(addressArray.size()>0){
    		messageBody.append("Address:"+TextUtils.join(",", addressArray)+"<br>"+"</p>");}
    		messageBody.append("Product Details:");
    		
    		/**
        	 * Add each product value only if that values are not null or empty.
        	 */
		for (int i = 0; i < productList.size(); i++) {
			// Each product gets a paragraph with name, catalogue id and CAS number, and each of
			// these lines is added only when its value is non-empty.
			if(!productList.get(i).getString(Constants.productbtnShortname).isEmpty()){
			messageBody.append("<p>Product Name:"+productList.get(i).getString(Constants.productbtnShortname)+"<br>");}
			if(!productList.get(i).getString(Constants.productCatalogId).isEmpty()){
			messageBody.append("Catalogue Name:"+productList.get(i).getString(Constants.productCatalogId)+"<br>");}
			if(!productList.get(i).getString(Constants.productCAS).isEmpty()){
			messageBody.append("Product Cas#:"+productList.get(i).getString(Constants.productCAS)+"<br>"+"</p>");}
		}
    	  // The bar is hidden before the send intent starts, so it is gone when the user returns.
    	  pg_sendmail.setVisibility(View.GONE);
		try {
			/**
	    	* Configure intent for sending the mail to sample email id
	    	**/
		 final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

		 emailIntent.setType("plain/html");
		 emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Enquire about all products");
		 emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{Constants.samplemailId});
		 // The HTML body is converted with Html.fromHtml, so the mail text carries the line breaks
		 // and paragraphs built above.
		 emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(messageBody.toString()));
		 
		 // Among the activities that accept the intent, the last one whose package ends in ".gm"
		 // or whose name contains "gmail" is chosen explicitly. If none matches, the intent stays
		 // implicit and the system resolves it.
		 PackageManager pm = getPackageManager();
	        List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);
	        ResolveInfo best = null;
	        for(final ResolveInfo info : matches)
	            if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail"))
	                best = info;
	        if (best != null)
	        	emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
	    
	        startActivity(emailIntent);
	        
		} catch (Exception e) {
			
			// If starting the mail activity throws, a short toast with the no-client message is
			// shown instead.
			Toast.makeText(SolutionsActivity.this,getResources().getString(R.string.no_gmail_client), Toast.LENGTH_SHORT).show();
		}
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		// A failure while reading the profile or building the body hides the bar without
    		// starting a mail.
    		pg_sendmail.setVisibility(View.GONE);
    	}
    	}else{
    		pg_sendmail.setVisibility(View.GONE);
    	}
    	}
		});
    	
		
	}
    /**
     * Save object id with respected object to favorite class
     * @param id
     */
    
    public void fovoriteReactionId(final String id)
    {
    	try{
   
    		// The cloud function receives the reaction's object id under Constants.reactionId.
    		Map<String, String> map = new HashMap<String, String>();
    		map.put(Constants.reactionId, id);
    		ParseCloud.callFunctionInBackground(Constants.favoriteMethod, map, new FunctionCallback<Object>() {
    			public void done(Object arg0, ParseException arg1) {

    				// Success is judged only by a non-null result. On success the id joins the
    				// shared favorites collection, the button is restored and switched to the
    				// favorite icon, and the returned object is pinned locally.
    				if(arg0!=null)
    				{
    					System.out.println("id is"+arg0);
    		            Constants.favoriteObjectId.add(id);
    		            // The button and progress bar are restored even when the result arrives
    		            // while the screen is in the background, so that it is ready when the user
    		            // comes back.
                        favoriteButton.setAlpha(255);
                        pg_favorite.setVisibility(View.GONE);
		    			favoriteButton.setImageResource(R.drawable.icon_favorites);
		    			ParseObject favoriObject=(ParseObject)(arg0);
		    			favoriObject.pinInBackground();
    				}
    				else{
    					// With no result, the button is restored, and the error dialog appears
    					// only while the screen is in front.
    					pg_favorite.setVisibility(View.GONE);
    	    			favoriteButton.setAlpha(255);
    		            if(isFront){
    	    			Utilities.showDialogYes(Utilities.getDialogContext(activity), "Error", Constants.parseError, "OK", listener);}
    				}

    			}
    		});
    	}catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    }
    /**
	 * Delete reaction id which was saved in favorite class
	 */
    public void deleteReactionFavorite()
    {
    	try{
    		// The reaction is captured now, so the callbacks still use this reaction if the shared
    		// field changes while the query runs.
    		final ParseObject reaction = Constants.parentObjectFavorite;
			ParseQuery<ParseObject> pQuery = ParseQuery.getQuery("Favourites");
				// Looks for the current user's favourite row that points at this reaction, and
				// only the first match is handled.
				pQuery.whereEqualTo(Constants.user, ParseUser.getCurrentUser());
				pQuery.whereEqualTo(Constants.favReaction, reaction);
				pQuery.getFirstInBackground(new GetCallback<ParseObject>() {

				
				public void done(final ParseObject object, ParseException exp) {
					if(object!=null)
					{ Log.i("Object found", "Object not null");
						// deleteEventually lets Parse keep and retry the delete, and this callback
						// runs once the delete completes or fails.
						object.deleteEventually(new DeleteCallback() {
							
							@Override
							public void done(ParseException arg0) {
								if(arg0==null){
									object.unpinInBackground();
									// After a confirmed delete, the local pin and the shared id
									// are removed and the icon reverts to the add state.
									if(Constants.favoriteObjectId.contains(reaction.getObjectId())){
										Constants.favoriteObjectId.remove(reaction.getObjectId());
									}
				    				System.out.println("size before delete"+Constants.favoriteObjectId.size());
									    favoriteButton.setAlpha(255);
									    pg_favorite.setVisibility(View.GONE);
									    favoriteButton.setImageResource(R.drawable.icon_favourite_add);		
								}
								else{
								// A failed delete leaves the favorite in place and only restores
								// the button, showing the error dialog if the screen is in front.
								System.out.println("delete not accomplished");
						    			favoriteButton.setAlpha(255);
						    			pg_favorite.setVisibility(View.GONE);
								if(isFront){
					    				Utilities.showDialogYes(Utilities.getDialogContext(activity), "Error", Constants.parseError, "OK", listener);}	
								}
								
							}
						});
							
					}
					else
					{
			    			// With no matching favourite row, the button is restored and the error
			    			// dialog shows only while the screen is in front.
			    			favoriteButton.setAlpha(255);
			    			pg_favorite.setVisibility(View.GONE);
						if(isFront){
		    				Utilities.showDialogYes(Utilities.getDialogContext(activity), "Error", Constants.parseError, "OK", listener);}	
						}
					}
				});
			
   		}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    /**
	 * Dialog event interface-
	 * Closing dialog
	 */
    DialogInterface.OnClickListener listener=new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Shared by the offline and error dialogs, whose only button closes the dialog.
			dialog.dismiss();
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		// isFront guards the dialogs shown from Parse callbacks. It is true only between
		// onResume and onPause.
		isFront=true;
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		isFront=false;
	}
	
	
}
