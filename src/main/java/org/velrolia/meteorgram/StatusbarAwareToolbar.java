/*
 * Makes the toolbar taller by the top system-bar inset and pads its content down by the same
 * amount, so it reaches behind the status bar while its items stay below it.
 */
package org.velrolia.meteorgram;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class StatusbarAwareToolbar extends Toolbar {
    /**
     * Height from the layout params at the first attach. It is kept across reattachments so the
     * inset is always added to the original height, not to an already enlarged one.
     */
    private Integer orgHeight;

    public StatusbarAwareToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        if (orgHeight == null) {
            orgHeight = layoutParams.height;
        }
        ViewCompat.setOnApplyWindowInsetsListener(this, (view, insets) -> {
            Insets bounds = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // With an original height of 56 and an inset of 24, the height becomes 80 with top
            // padding 24. Side and bottom padding are set to 0, and the insets are returned
            // unconsumed.
            layoutParams.height = orgHeight + bounds.top;
            StatusbarAwareToolbar.this.setLayoutParams(layoutParams);
            StatusbarAwareToolbar.this.setPadding(0, bounds.top, 0, 0);
            return insets;
        });
    }
}
