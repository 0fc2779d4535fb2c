/*
 * Runs a five-page intro tour shown in a swipeable pager and then hands off to login. onCreate
 * records that the tour was shown, fills three parallel lists (image, title, footer prompt) whose
 * index is the page number, and passes them to TourAdapter. A page-change listener opens a
 * push-notification dialog the first time page 1 is selected and a location dialog the first time
 * page 3 is selected; each answer is written through the application's prefs. Each page's next
 * view moves one page forward, and on the last page it opens LoginActivity and finishes this
 * screen.
 */
package com.dorrito.main.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrito.main.CRGApplication;
import com.dorrito.main.R;
import com.dorrito.main.helper.CRGCustomTypeface;
import com.dorrito.main.helper.Constants;

import java.util.ArrayList;

public class TourActivity extends BaseActivity {
	/**
	 * Read by TourAdapter at the same index as tourTitles and tourNextTitles, so all three lists
	 * must stay the same length; the page count comes from this list alone.
	 */
	ArrayList<Integer> tourImages;
	ArrayList<String> tourTitles;
	Activity activity;
	ArrayList<String> tourNextTitles;
	ViewPager tour_pager;
	Context context;
	SharedPreferences sp;
	SharedPreferences.Editor editor;
	int position = 0;
	/**
	 * One-shot guards for the two permission dialogs; they are plain fields, so a recreated
	 * activity starts with both true again.
	 */
	boolean GPSAlert = true;
	boolean PushAlert = true;
	int pos = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tour);

		activity = this;
		context = getApplicationContext();
		// Both flags are set before the pager is built, so they are already in place even if the
		// user never finishes the tour.
		Constants.isFromTour =true;
		CRGApplication.getInstance().getPrefs().setTourScreenShownStatus(true);

		 tour_pager = (ViewPager) findViewById(R.id.pager_tour);

		 tourImages = new ArrayList<Integer>();
		 tourNextTitles=new ArrayList<String>();
		tourTitles = new ArrayList<String>();

		// Insertion order is the page order; the same index picks the title and prompt below.
		tourImages.add(R.drawable.tour0);
		tourImages.add(R.drawable.tour1);
		tourImages.add(R.drawable.tour2);
		tourImages.add(R.drawable.tour3);
		tourImages.add(R.drawable.tour4);

		
		tourTitles.add("The Catalytic Reaction Guide on Android Platform ");
		tourTitles.add("Find detailed reactions and product info on catalysts");
		tourTitles
				.add("Save your favorites for future reference, on desktop or phone");
		tourTitles.add("Speak directly to your local Acme Catalysts representative");
		tourTitles
				.add("Create an account now to access across phone and the web");
		
		
		
		
		
		// Pages 0 and 2 carry empty prompts; instantiateItem hides the prompt view on exactly
		// those positions.
		tourNextTitles.add("");
		tourNextTitles.add("Please enable push notifications so that you can discuss products with us.");
		tourNextTitles.add("");
		tourNextTitles.add("Please give us access to your location to find your nearest AC contact.");
		
		tourNextTitles.add("Login with Linkedin or create a new account now.");
		

		tour_pager.setAdapter(new TourAdapter(activity, tourImages,tourTitles,tourNextTitles));
		tour_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {

				position = arg0;
				System.out.println("seected" + arg0);
				// Worked path: swiping 0 to 1 shows the push dialog, 1 to 2 to 3 shows the
				// location dialog, and going back to 1 or 3 later shows nothing because the flag
				// is already false.
				if (arg0 == 3) {
					
					if(GPSAlert)
					{
					
					// The flag is cleared before the dialog opens, so reselecting the page while
					// it is up cannot stack a second copy.
					GPSAlert = false;
					showGPSAlert();
					}

				}else if(arg0==1)
				{
					
					if(PushAlert)
					{
					PushAlert = false;
					showNotificationPopup();
					}
					
				}

			}
		});

	}

	/**
	 * No title is passed, so showDialogYesNo skips setTitle; the positive button stores true and
	 * the negative stores false, and since the dialog cannot be cancelled one of the two is always
	 * recorded.
	 */
	protected void showNotificationPopup() {
		showDialogYesNo(activity, null, Constants.PushNotialert, Constants.okText,
				Constants.GPSDontAllow, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						CRGApplication.getInstance().getPrefs()
						.setNoticationStatus(true);

					
					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						CRGApplication.getInstance().getPrefs()
						.setNoticationStatus(false);
					}
				});
		
	}

	/**
	 * Same pattern as the push popup but with a title; the chosen button decides the value handed
	 * to setGPSStatus.
	 */
	protected void showGPSAlert() {
		showDialogYesNo(activity, Constants.GPSAlertTitle,
				Constants.GPSaceptance, Constants.GPSAllow,
				Constants.GPSDontAllow, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						CRGApplication.getInstance().getPrefs()
								.setGPSStatus(true);

					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						CRGApplication.getInstance().getPrefs()
								.setGPSStatus(false);

					}
				});

	}

	/**
	 * Builds each page from the shared lists and wires its next view to the outer pager, so it
	 * depends on tour_pager being set before any page is created.
	 */
	public class TourAdapter extends PagerAdapter {

		ArrayList<Integer> images;
		ArrayList<String> nextValues;
		Activity act;
		ArrayList<String> titles;
		private LayoutInflater inflater;

		public TourAdapter(Activity act, ArrayList<Integer> images,
				ArrayList<String> titles,ArrayList<String> nextValues

		) {

			this.act = act;
			this.images = images;
			this.titles = titles;
			this.nextValues=nextValues;
			
			inflater = act.getLayoutInflater();

		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the exact view that instantiateItem added and returned as the page key.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {

			return images.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, final int position) {

			// attachToRoot is false because the view is added to the container by hand at the end
			// of this method.
			View imageLayout = inflater.inflate(
					R.layout.adapter_tour_listitem, view, false);

			ImageView tourImage = (ImageView) imageLayout
					.findViewById(R.id.imageView_tourImage);
			
			
			TextView tourTitle = (TextView) imageLayout
					.findViewById(R.id.textView_tourtitle);
			
			
			TextView tourNextTitle = (TextView) imageLayout
					.findViewById(R.id.textView_nextTitle);
			
			
			TextView tourNext = (TextView) imageLayout
					.findViewById(R.id.textView_next);

			tourImage.setImageResource(images.get(position));
			tourTitle.setText(titles.get(position));
			tourNextTitle.setText(nextValues.get(position));
			try{
			// Each page view is freshly inflated, so only hiding is needed; no branch has to make
			// the prompt visible again.
			if(position == 0 || position ==2)
			{
				tourNextTitle.setVisibility(View.GONE);
			}
			tourNext.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					System.out.println("position is"+position);
					// Four is the last index of the five pages; tapping next on page 2 calls
					// setCurrentItem(3), which fires onPageSelected and can bring up the location
					// dialog.
					if (position >= 4) {
						Intent intent = new Intent(activity, LoginActivity.class);
						startActivity(intent);
						// Finishing removes the tour from the back stack, so Back on the login
						// screen does not return here.
						finish();
					} else {
						tour_pager.setCurrentItem(position + 1);
					}

				}
			});
			
			}catch(Exception e)
			{
				e.printStackTrace();
			}

			

			view.addView(imageLayout, 0);
			return imageLayout;

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so identity of view and key
			// is the whole test.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// The adapter keeps no state of its own; the lists are rebuilt in onCreate.
			return null;
		}

	}

	/**
	 * Left empty so Back does nothing; the last page's next view is the only way out of the tour.
	 */
	@Override
	public void onBackPressed() {
	}
	
	/**
	 * Title and button labels get the custom typeface through setCustomFont, while the message
	 * stays plain text.
	 */
	public void showDialogYesNo(Context con, String title, String message,
			String butoonTextPos, String butoonTextNeg,
			DialogInterface.OnClickListener yes,
			DialogInterface.OnClickListener no) {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(con);

		if (title != null) {
			alertDialogBuilder.setTitle(setCustomFont(con, title,
					con.getString(R.string.jmsans_regular)));
		}

		SpannableString buttonNoMessage = setCustomFont(con, butoonTextNeg,
				con.getString(R.string.jmsans_regular));
		SpannableString buttonYesMessage = setCustomFont(con, butoonTextPos,
				con.getString(R.string.jmsans_regular));

		// Cancelling is turned off on both the builder and the built dialog, and outside touches
		// are ignored, so only the two buttons can close it.
		alertDialogBuilder.setMessage(message).setCancelable(false);

		alertDialogBuilder.setNegativeButton(buttonNoMessage, no);

		alertDialogBuilder.setPositiveButton(buttonYesMessage, yes);

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.setCancelable(false);

		alertDialog.setCanceledOnTouchOutside(false);

		alertDialog.show();
	}

	private static SpannableString setCustomFont(Context context,
			String content, String customFont) {
		SpannableString stringWithFont = new SpannableString(content);
		// The span covers the whole string, from 0 to its length, so every character uses the
		// named typeface.
		stringWithFont.setSpan(new CRGCustomTypeface(context, customFont), 0,
				content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return stringWithFont;
	}

	/**
	 * Classifies a fling by its distance and speed but returns false in every case, so it never
	 * consumes the gesture.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			try {
				// Worked case: a drag from x 400 to x 250 with 30 pixels of vertical change and
				// 300 of X velocity passes this check, then matches the next branch (150 over 100,
				// speed over 200) and logs slide right.
				if (Math.abs(e1.getY() - e2.getY()) > 250) {
					// Vertical movement was too much

					return false;
				} else if (e1.getX() - e2.getX() > 100
						&& Math.abs(velocityX) > 200) {

					// Right to left swipe
					System.out.println("slide right");
				} else if (e2.getX() - e1.getX() > 100
						&& Math.abs(velocityX) > 200) {
					System.out.println("slide left");
					// Left to right swipe
				}
			} catch (Exception e) {
			}

			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true from onDown is what lets GestureDetector keep tracking the touch and
			// report a later fling.
			return true;
		}
	}

	private GestureDetector gestureDetector;
	View.OnTouchListener gestureListener;

}
