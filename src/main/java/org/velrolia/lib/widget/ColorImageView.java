/*
 * Image view that reads a colorFilter attribute from XML and tints its image with that color in
 * MULTIPLY mode.
 */
package org.velrolia.lib.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import org.velrolia.R;

/**
 * ImageView supporting custom colorFilter attribute.
 */
public class ColorImageView extends AppCompatImageView {

    public ColorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Resources.Theme theme = context.getTheme();
        TypedArray customAttributes = theme.obtainStyledAttributes(attrs, R.styleable.ColorImageView, 0, 0);

        try {
            // The default is opaque black. MULTIPLY with black turns the colors of every pixel
            // black, while white (0xFFFFFFFF) leaves them unchanged.
            int color = customAttributes.getColor(R.styleable.ColorImageView_colorFilter, 0xFF000000);
            setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        } finally {
            // Recycling in finally returns the TypedArray even if setColorFilter throws.
            customAttributes.recycle();
        }
    }

}
