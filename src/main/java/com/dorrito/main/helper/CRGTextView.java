/*
 * A TextView whose typeface is chosen by the "type" layout attribute, applied only in the
 * (Context, AttributeSet) constructor. Unlike the button and edit text, an unset or unknown type
 * gives Typeface.DEFAULT instead of a font asset. Errors are logged and the typeface is left
 * unchanged.
 */
package com.dorrito.main.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dorrito.main.CRGLog;
import com.dorrito.main.R;

public class CRGTextView extends TextView {
	private final String TAG = "CRGTextView";
	private int type;

	public CRGTextView(Context context) {
		super(context);
	}

	public CRGTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Must precede setCustomFont, which reads type.
		loadAttributes(context, attrs);
		setCustomFont(context);
	}

	public CRGTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void loadAttributes(Context context, AttributeSet attrs) {
		final TypedArray values;
		try {
			values = context.obtainStyledAttributes(attrs, R.styleable.CRGTextView);
			if (values.hasValue(R.styleable.CRGTextView_type)) {
				type = values.getInt(R.styleable.CRGTextView_type, 0);
			}
			values.recycle();
		} catch (final Exception e) {
			CRGLog.e(TAG, "Exception caught: " + e.getMessage());
		}
	}

	public void setCustomFont(Context ctx) {
		final Typeface tf;
		try {
			// 1 and 3 map to light, 2 to regular and 4 to bold. For example, type 4 loads the
			// asset named by R.string.jmsans_bold, while 0 uses Typeface.DEFAULT without reading
			// any asset.
			switch(type) {
			case 1:
				tf = Typeface.createFromAsset(ctx.getAssets(), ctx.getString(R.string.jmsans_light));
				break;
			case 2:
				tf = Typeface.createFromAsset(ctx.getAssets(), ctx.getString(R.string.jmsans_regular));
				break;
			case 3:
				tf = Typeface.createFromAsset(ctx.getAssets(), ctx.getString(R.string.jmsans_light));
				break;
			case 4:
				tf = Typeface.createFromAsset(ctx.getAssets(), ctx.getString(R.string.jmsans_bold));
				break;
			default:
				tf = Typeface.DEFAULT;
				break;

			}
			setTypeface(tf);
		} catch (Exception e) {
			CRGLog.e(TAG, "Could not get typeface: " + e.getMessage());
		}
	}
}
