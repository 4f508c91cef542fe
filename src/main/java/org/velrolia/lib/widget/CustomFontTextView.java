/*
 * Text view that loads a typeface from the app's assets, using the path given in the customFont
 * XML attribute, and applies it.
 */
package org.velrolia.lib.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import org.velrolia.R;

/**
 * TextView supporting custom font attribute.
 */
public class CustomFontTextView extends AppCompatTextView {

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Resources.Theme theme = context.getTheme();
        TypedArray customAttributes = theme.obtainStyledAttributes(attrs, R.styleable.CustomFontTextView, 0, 0);

        try {
            String customFont = customAttributes.getString(R.styleable.CustomFontTextView_customFont);
            // Without the attribute, the typeface set by the superclass is kept. The value is
            // treated as a path inside the assets folder.
            if (customFont != null) {
                Typeface tf = Typeface.createFromAsset(context.getAssets(), customFont);
                if (tf != null) {
                    setTypeface(tf);
                }
            }
        } finally {
            // Recycling in finally returns the TypedArray even if the font load throws.
            customAttributes.recycle();
        }
    }

}
