/*
 * Applies an asset font to a span of text by setting it on the paint used both to measure and to
 * draw. That way layout widths match the glyphs that are shown.
 */
package com.dorrito.main.helper;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import com.dorrito.main.CRGLog;

/**
 * A span that draws its text in a font from the app's assets.
 */
public class CRGCustomTypeface extends MetricAffectingSpan {
	private static final String TAG = "CRGCustomTypeface";
	private Typeface typeface;

	public CRGCustomTypeface(Context context, String fontAsset) {
		try {
			typeface = Typeface.createFromAsset(context.getAssets(), fontAsset);
		} catch (Exception e) {
			// A missing or unreadable font is only logged; typeface stays null, and the span then
			// leaves the paint unchanged.
			CRGLog.e(TAG, "Could not get typeface: " + e.getMessage());
		}
	}

	@Override
	public void updateDrawState(TextPaint paint) {
		apply(paint);
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		apply(paint);
	}

	private void apply(Paint paint) {
		if (typeface != null) {
			paint.setTypeface(typeface);
		}
	}
}
