/*
 * A Button that sets its typeface from a font asset chosen by a "type" attribute in its XML
 * declaration. Only the two-argument constructor, which layout inflation calls, reads the
 * attribute and applies the font; the other constructors keep the platform typeface. Failures are
 * logged and leave the current typeface in place.
 */
package com.dorrito.main.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.dorrito.main.CRGLog;
import com.dorrito.main.R;

public class CRGButton extends Button {
    private final String TAG = "CRGButton";
    /**
     * Stays 0 when the attribute is absent or cannot be read.
     */
    private int type;

    public CRGButton(Context context) {
        super(context);
    }

    public CRGButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attributes must be loaded first, because setCustomFont picks the font from type.
        loadAttributes(context, attrs);
        setCustomFont(context);
    }

    public CRGButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        final TypedArray values;
        try {
            values = context.obtainStyledAttributes(attrs, R.styleable.CRGButton);
            if (values.hasValue(R.styleable.CRGButton_type)) {
                type = values.getInt(R.styleable.CRGButton_type, 0);
            }
            values.recycle();
        } catch (final Exception e) {
            CRGLog.e(TAG, "Exception caught: " + e.getMessage());
        }
    }

    public void setCustomFont(Context ctx) {
        final Typeface tf;
        try {
            // Types 1 and 3 use the light font, while 2 and every other value, including 0 for
            // unset, use the regular one. Each call loads a new Typeface from assets.
            switch (type) {
                case 1:
                case 3:
                    tf = Typeface.createFromAsset(ctx.getAssets(), ctx.getString(R.string.jmsans_light));
                    break;
                case 2:
                    tf = Typeface.createFromAsset(ctx.getAssets(), ctx.getString(R.string.jmsans_regular));
                    break;
                default:
                    tf = Typeface.createFromAsset(ctx.getAssets(), ctx.getString(R.string.jmsans_regular));
                    break;

            }
            setTypeface(tf);
        } catch (Exception e) {
            CRGLog.e(TAG, "Could not get typeface: " + e.getMessage());
        }
    }
}
