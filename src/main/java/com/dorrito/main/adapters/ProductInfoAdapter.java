/*
 * Builds one ViewPager page per product from a list of strings read by fixed index.
 * instantiateItem inflates the page and fills the header fields, hiding heading and value together
 * when a value is empty. It then picks the image source, fills the detail table through
 * checkEmptyMethod1 (which collapses rows with empty values), and lets a tap on the description
 * open ArticleActivity for "Catalyst Kits" products. The page view itself is the key object, so
 * destroyItem removes it and isViewFromObject matches it by equality. The pdtDescValue and
 * sampleUrl fields are overwritten on every instantiateItem call, so after a call they belong to
 * the page built last.
 */
package com.dorrito.main.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.dorrito.main.CRGApplication;
import com.dorrito.main.R;
import com.dorrito.main.activities.ArticleActivity;
import com.dorrito.main.helper.CRGTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ProductInfoAdapter extends PagerAdapter {

	/**
	 * One inner list per page, indexed by position, so the outer size is the page count.
	 * instantiateItem reads indices up to 30, and index 30 is read outside any try, so a shorter
	 * inner list throws IndexOutOfBoundsException there.
	 */
	ArrayList<ArrayList<String>> listValues;

	/**
	 * Reassigned each time a page is built; ViewPager also builds neighbouring pages, so this
	 * field can point at a page other than the one on screen.
	 */
	private CRGTextView pdtDescValue;
	private LayoutInflater inflater;
	Activity act;
	/**
	 * Either empty, which hides the dot view on every page, or holding one spannable per page at
	 * the same position as listValues.
	 */
	ArrayList<SpannableStringBuilder> dotTextValues;
	/**
	 * Reset to null at the start of each link scan in instantiateItem and only meaningful during
	 * that call.
	 */
	private String sampleUrl = null;

	/**
	 * Keeps references to both lists rather than copies, so changes the caller makes to them show
	 * up in pages built later.
	 */
	public ProductInfoAdapter(Activity act,
			ArrayList<ArrayList<String>> values,
			ArrayList<SpannableStringBuilder> dotValues) {
		this.act = act;
		listValues = values;
		inflater = act.getLayoutInflater();
		dotTextValues = dotValues;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// object is the view that instantiateItem added and returned, so removing it undoes that
		// call.
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return listValues.size();
	}

	@Override
	public Object instantiateItem(ViewGroup view, final int position) {
		// Inflated with attachToRoot false because the view is added to the container explicitly
		// just before it is returned.
		View imageLayout = inflater.inflate(
				R.layout.adapter_productdetails_listitem, view, false);
		CRGTextView productName = (CRGTextView) imageLayout
				.findViewById(R.id.productsNameText);
		CRGTextView metalName = (CRGTextView) imageLayout
				.findViewById(R.id.textView_metalSymbol);
		CRGTextView catalogName = (CRGTextView) imageLayout
				.findViewById(R.id.textView_catatlogvalue);
		CRGTextView cahValue = (CRGTextView) imageLayout
				.findViewById(R.id.textView_cashvalue);
		CRGTextView molecularValueText = (CRGTextView) imageLayout
				.findViewById(R.id.textView_molecularValue);
		ImageView productImage = (ImageView) imageLayout
				.findViewById(R.id.imageview_metalImage);
		CRGTextView dotText = (CRGTextView) imageLayout
				.findViewById(R.id.dotView);
		CRGTextView metalText = (CRGTextView) imageLayout
				.findViewById(R.id.textview_metal);
		CRGTextView catalogHeading = (CRGTextView) imageLayout
				.findViewById(R.id.textview_catalog);
		CRGTextView casHeading = (CRGTextView) imageLayout
				.findViewById(R.id.textview_cas);
		CRGTextView molecularFormulaHeading = (CRGTextView) imageLayout
				.findViewById(R.id.textview_molecularFormula);
		CRGTextView PdtName = (CRGTextView) imageLayout
				.findViewById(R.id.textview_productNameValue);
		CRGTextView PdtType = (CRGTextView) imageLayout
				.findViewById(R.id.textview_producttypeValue);
		CRGTextView tvEnzymePropertiesValues = (CRGTextView) imageLayout
				.findViewById(R.id.textview_enzyme_properties_values);
		CRGTextView PdtSubType = (CRGTextView) imageLayout
				.findViewById(R.id.textview_productsubtypeValue);
		CRGTextView pdtpercentmetal = (CRGTextView) imageLayout
				.findViewById(R.id.textview_productMetalValue);
		CRGTextView Pdtweight = (CRGTextView) imageLayout
				.findViewById(R.id.textview_productWeightValue);
		CRGTextView PdtOrder = (CRGTextView) imageLayout
				.findViewById(R.id.textview_productOrderValue);
		CRGTextView pdtMolecularWeight = (CRGTextView) imageLayout
				.findViewById(R.id.textview_productMolWeightValue);
		CRGTextView PdtAddInfo = (CRGTextView) imageLayout
				.findViewById(R.id.textview_productAddInfoValue);
		CRGTextView pdtApplications = (CRGTextView) imageLayout
				.findViewById(R.id.textview_productAppValue);
		CRGTextView pdteinces = (CRGTextView) imageLayout
				.findViewById(R.id.textview_producteincesValue);
		CRGTextView pdttsca = (CRGTextView) imageLayout
				.findViewById(R.id.textview_producttscaValue);
		CRGTextView pdtColoform = (CRGTextView) imageLayout
				.findViewById(R.id.textview_productcolorformValue);
		CRGTextView pdtsolubility = (CRGTextView) imageLayout
				.findViewById(R.id.textview_productSolubilityValue);
		CRGTextView pdtParticleSize = (CRGTextView) imageLayout
				.findViewById(R.id.textview_productParticleValue);
		CRGTextView pdtMoistureContent = (CRGTextView) imageLayout
				.findViewById(R.id.textview_productMoistureContentValue);
		CRGTextView pdtMetalOxi = (CRGTextView) imageLayout
				.findViewById(R.id.textview_productMetalOxiValue);
		CRGTextView pdtSurfaceArea = (CRGTextView) imageLayout
				.findViewById(R.id.textview_productSurfaceAreaValue);
		CRGTextView pdtmetalLocation = (CRGTextView) imageLayout
				.findViewById(R.id.textview_productMetalLocationValue);
		CRGTextView pdtStability = (CRGTextView) imageLayout
				.findViewById(R.id.textview_productsatbilityValue);
		CRGTextView pdthazardValue = (CRGTextView) imageLayout
				.findViewById(R.id.textview_producthazardValue);
		pdtDescValue = (CRGTextView) imageLayout
				.findViewById(R.id.textview_productDescValue);

		final TableRow pdtRow = (TableRow) imageLayout
				.findViewById(R.id.tableRow1);
		TableRow pdtTypeRow = (TableRow) imageLayout
				.findViewById(R.id.tableRow2);
		TableRow tableRowEnzymeProperties = (TableRow) imageLayout
				.findViewById(R.id.tableRow_enzyme_properties);
		TableRow pdtSubTypeRow = (TableRow) imageLayout
				.findViewById(R.id.tableRow3);
		TableRow pdtPercentMetalRow = (TableRow) imageLayout
				.findViewById(R.id.tableRow4);
		TableRow pdtWeightRow = (TableRow) imageLayout
				.findViewById(R.id.tableRow5);
		TableRow pdtOrderRow = (TableRow) imageLayout
				.findViewById(R.id.tableRow6);
		TableRow pdtMolWeightRow = (TableRow) imageLayout
				.findViewById(R.id.tableRow7);
		TableRow pdtAddInfoRow = (TableRow) imageLayout
				.findViewById(R.id.tableRow8);
		TableRow pdtAppRow = (TableRow) imageLayout
				.findViewById(R.id.tableRow9);
		TableRow pdteinceRow = (TableRow) imageLayout
				.findViewById(R.id.tableRow10);
		TableRow pdtTSCARow = (TableRow) imageLayout
				.findViewById(R.id.tableRow11);
		TableRow pdtColorRow = (TableRow) imageLayout
				.findViewById(R.id.tableRow12);
		TableRow pdtSolubilityRow = (TableRow) imageLayout
				.findViewById(R.id.tableRow13);
		TableRow pdtParticleRow = (TableRow) imageLayout
				.findViewById(R.id.tableRow14);
		TableRow pdtMoistureContentRow = (TableRow) imageLayout
				.findViewById(R.id.tableRow15);
		TableRow pdtMetalOxiRow = (TableRow) imageLayout
				.findViewById(R.id.tableRow16);
		TableRow pdtSurfaceAreaRow = (TableRow) imageLayout
				.findViewById(R.id.tableRow17);
		TableRow pdtMetalLocationRow = (TableRow) imageLayout
				.findViewById(R.id.tableRow18);
		TableRow pdtStabilityRow = (TableRow) imageLayout
				.findViewById(R.id.tableRow19);
		TableRow pdtHazardRow = (TableRow) imageLayout
				.findViewById(R.id.tableRow20);
		TableRow pdtDescRow = (TableRow) imageLayout
				.findViewById(R.id.tableRow21);

		// The font is loaded from assets each time a page is built, and only the molecular formula
		// text uses it.
		Typeface font = Typeface.createFromAsset(act.getAssets(),
				"fonts/calibri.ttf");
		molecularValueText.setTypeface(font);
		// Unlike the detail rows, the name is never hidden: an empty index 0 shows "No Product"
		// instead.
		productName.setText(checkEmptyMethod(
				listValues.get(position).get(0),
				"Product"));
		// Each header field (catalog at index 2, CAS at 3, formula at 4, metal at 1) is shown or
		// hidden together with its heading, so an empty value leaves no dangling label.
		if (TextUtils.isEmpty(listValues.get(position)
				.get(2))) {
			catalogHeading.setVisibility(View.GONE);
			catalogName.setVisibility(View.GONE);
		} else {
			catalogHeading.setVisibility(View.VISIBLE);
			catalogName.setVisibility(View.VISIBLE);
			catalogName.setText(listValues.get(position).get(
					2));
		}
		if (TextUtils.isEmpty(listValues.get(position).get(
				3))) {
			casHeading.setVisibility(View.GONE);
			cahValue.setVisibility(View.GONE);
		} else {
			casHeading.setVisibility(View.VISIBLE);
			cahValue.setVisibility(View.VISIBLE);
			cahValue.setText(listValues.get(position).get(
					3));
		}
		if (TextUtils.isEmpty(listValues.get(position).get(
				4))) {
			molecularFormulaHeading.setVisibility(View.GONE);
			molecularValueText.setVisibility(View.GONE);
		} else {
			molecularFormulaHeading.setVisibility(View.VISIBLE);
			molecularValueText.setVisibility(View.VISIBLE);
			molecularValueText.setText(listValues.get(position).get(
					4));
		}
		// An exception in the metal or image step, such as a missing index 29, is printed and
		// skipped, so the rest of the page is still filled.
		try {
			if (TextUtils.isEmpty(listValues.get(position).get(
					1))) {
				metalText.setVisibility(View.GONE);
				metalName.setVisibility(View.GONE);
			} else {
				metalText.setVisibility(View.VISIBLE);
				metalName.setVisibility(View.VISIBLE);
				metalName.setText(listValues.get(position).get(
						1));
			}

			// Only type "Catalyst Kits" (index 7, any case) may use a bundled asset. For example,
			// "catalyst kits" is looked up as "catalyst kits.png" in getImageFileName(); if it is
			// not listed there, the URL at index 29 is used. Every other type loads the URL at
			// index 5.
			if (listValues.get(position).get(7)
					.equalsIgnoreCase("Catalyst Kits")) {
				if (CRGApplication.getInstance().getImageFileName().contains(
						listValues.get(position).get(
								7)
								+ ".png")) {
					ImageLoader.getInstance().displayImage(
							"assets://ProductType/"
									+ listValues.get(position).get(
											7)
									+ ".png", productImage,
							CRGApplication.getInstance()
									.getDefaultImageOptions());
				} else {
					ImageLoader.getInstance().displayImage(
							listValues.get(position).get(
									29),
							productImage,
							CRGApplication.getInstance()
							.getDefaultImageOptions());
				}
			} else {
				ImageLoader.getInstance().displayImage(
						listValues.get(position).get(5),
						productImage,
						CRGApplication.getInstance().getDefaultImageOptions());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Each detail row goes through checkEmptyMethod1: an empty value hides the whole row and
		// sets empty text, otherwise the value is shown. The label argument does not affect the
		// result.
		PdtName.setText(checkEmptyMethod1(
				listValues.get(position).get(6),
				"Product Name", pdtRow));
		System.out.println("type"
				+ listValues.get(position).get(7));
		PdtType.setText(checkEmptyMethod1(listValues.get(position).get(
				7), "Type", pdtTypeRow));
		PdtSubType.setText(checkEmptyMethod1(listValues.get(position).get(
				8), "Subtype", pdtSubTypeRow));
		pdtpercentmetal.setText(checkEmptyMethod1(
				listValues.get(position).get(9),
				"Percent Metal", pdtPercentMetalRow));
		Pdtweight.setText(checkEmptyMethod1(
				listValues.get(position).get(10), "Weight",
				pdtWeightRow));
		PdtOrder.setText(checkEmptyMethod1(
				listValues.get(position).get(11), "Order",
				pdtOrderRow));
		pdtMolecularWeight.setText(checkEmptyMethod1(
				listValues.get(position).get(12),
				"Molecular Weight", pdtMolWeightRow));
		PdtAddInfo.setText(checkEmptyMethod1(
				listValues.get(position).get(13),
				"Additional Info", pdtAddInfoRow));
		pdtApplications.setText(checkEmptyMethod1(
				listValues.get(position).get(14),
				"Applications", pdtAppRow));
		pdteinces.setText(checkEmptyMethod1(
				listValues.get(position).get(15),
				"Eincesno", pdteinceRow));
		pdttsca.setText(checkEmptyMethod1(
				listValues.get(position).get(16), "TSCA",
				pdtTSCARow));
		pdtColoform.setText(checkEmptyMethod1(
				listValues.get(position).get(17),
				"Color and form", pdtColorRow));
		pdtsolubility.setText(checkEmptyMethod1(
				listValues.get(position).get(18),
				"Solubility", pdtSolubilityRow));
		pdtStability.setText(checkEmptyMethod1(
				listValues.get(position).get(19),
				"Stability", pdtStabilityRow));
		pdthazardValue.setText(checkEmptyMethod1(
				listValues.get(position).get(20),
				"Hazard code", pdtHazardRow));
		pdtDescValue.setText(checkEmptyMethod1(
				listValues.get(position).get(22), "Description",
				pdtDescRow));
		pdtParticleSize.setText(checkEmptyMethod1(
				listValues.get(position).get(23),
				"Mean Particle Size", pdtParticleRow));
		pdtMoistureContent.setText(checkEmptyMethod1(
				listValues.get(position).get(24),
				"Moisture Content", pdtMoistureContentRow));
		pdtMetalOxi.setText(checkEmptyMethod1(
				listValues.get(position).get(25),
				"Mean Particle Size", pdtMetalOxiRow));
		pdtSurfaceArea.setText(checkEmptyMethod1(
				listValues.get(position).get(26),
				"Mean Particle Size", pdtSurfaceAreaRow));
		pdtmetalLocation.setText(checkEmptyMethod1(
				listValues.get(position).get(27),
				"Mean Particle Size", pdtMetalLocationRow));
		tvEnzymePropertiesValues.setText(checkEmptyMethod1(
				listValues.get(position).get(30),
				"Enzyme properties", tableRowEnzymeProperties));
		// The last link in the description is the one opened for this page
		sampleUrl = null;
		// getUrls only finds URLSpan objects already in the view's text; if there are none, the
		// loop does not run and sampleUrl stays null.
		URLSpan[] spans = pdtDescValue.getUrls();
		for (URLSpan span : spans) {
			sampleUrl = span.getURL();
			Log.d("URL value: ", sampleUrl);

		}
		// Copied into a final local because the listener outlives this call, while the field is
		// overwritten when the next page is built.
		final String articleUrl = sampleUrl;

		// Only "Catalyst Kits" products, compared in any case, open the article on tap; other
		// types, and products without one, ignore the click. articleUrl may be null here.
		pdtDescValue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ("Catalyst Kits".equalsIgnoreCase(listValues.get(position)
						.get(7))) {
					// The tracked event carries the catalog value (index 2) as its label.
					CRGApplication.getInstance().trackEvent(
							"Products and Services",
							"ViewKitDetails_Tapped",
							listValues.get(position).get(
									2));
					// ArticleActivity receives the product name (index 0), the link found above
					// (possibly null) and the fixed type "ProductUrl".
					Intent articleIntent = new Intent(act, ArticleActivity.class);
					articleIntent.putExtra("articleName", listValues.get(
							position).get(0));
					articleIntent.putExtra("articleUrl", articleUrl);
					articleIntent.putExtra("type",
							"ProductUrl");
					act.startActivity(articleIntent);
				}
			}
		});

		// If getting the dot entry throws (for instance, when there are fewer entries than pages),
		// the empty catch swallows it, and dotText stays visible with whatever text the layout
		// gave it.
		try {
			if (dotTextValues.size() > 0) {
				dotText.setVisibility(View.VISIBLE);
				dotText.setText(dotTextValues.get(position),
						TextView.BufferType.SPANNABLE);
			} else {
				dotText.setVisibility(View.GONE);
			}
		} catch (Exception e) {

		}
		// Added at index 0 of the container and returned as the page's key object, which
		// destroyItem and isViewFromObject rely on.
		view.addView(imageLayout, 0);
		return imageLayout;
	}

	/**
	 * Substitutes a placeholder instead of hiding: for example, null or "" with "Product" returns
	 * "No Product", and "Gold" returns "Gold".
	 */
	public String checkEmptyMethod(String value, String productProperty) {
		String returnValue = "";
		if (TextUtils.isEmpty(value))
			returnValue = "No " + productProperty;
		else
			returnValue = value;
		return returnValue;

	}

	/**
	 * Only ever hides the row, never makes it visible again. This works because each page inflates
	 * a fresh layout whose rows start in their layout state. An empty or null value returns "", so
	 * the hidden row's text view is also blanked.
	 */
	public String checkEmptyMethod1(String value, String productProperty,
			TableRow row) {
		String returnValue = "";
		if (TextUtils.isEmpty(value))
			row.setVisibility(View.GONE);
		else
			returnValue = value;

		return returnValue;

	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are matched by identity-style equality, because instantiateItem returns the page
		// view itself as the key.
		return view.equals(object);
	}

	/**
	 * Nothing is saved, and saveState returns null, so pages are rebuilt from listValues whenever
	 * the pager is recreated.
	 */
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}
}
