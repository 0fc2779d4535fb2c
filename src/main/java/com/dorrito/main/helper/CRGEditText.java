/*
 * An EditText that loads its font from an asset named by a string resource and picked by the
 * "type" attribute in the layout. The attribute is read and the font changed only in the (Context,
 * AttributeSet) constructor, so views built in code or with a style argument keep the default
 * typeface. Errors are only logged.
 */
package com.dorrito.main.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.dorrito.main.CRGLog;
import com.dorrito.main.R;

public class CRGEditText extends EditText {
    private final String TAG = "CRGEditText";
    /**
     * Stays 0 unless the layout sets type; a failed read also leaves it at 0.
     */
    private int type;

    public CRGEditText(Context context) {
        super(context);
    }

    public CRGEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must run before setCustomFont, which reads type.
        loadAttributes(context, attrs);
        setCustomFont(context);
    }

    public CRGEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        final TypedArray values;
        try {
            // The array is recycled after the read, as TypedArray requires, and is not used
            // afterwards.
            values = context.obtainStyledAttributes(attrs, R.styleable.CRGEditText);
            if (values.hasValue(R.styleable.CRGEditText_type)) {
                type = values.getInt(R.styleable.CRGEditText_type, 0);
            }
            values.recycle();
        } catch (final Exception e) {
            CRGLog.e(TAG, "Exception caught: " + e.getMessage());
        }
    }

    public void setCustomFont(Context ctx) {
        final Typeface tf;
        try {
            // Uses the same mapping as CRGButton: 1 and 3 give the light font and anything else
            // the regular one, so an unset type still switches to the regular asset.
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
