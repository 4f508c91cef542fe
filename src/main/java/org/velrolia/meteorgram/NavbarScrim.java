package org.velrolia.meteorgram;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class NavbarScrim extends FrameLayout {
    public NavbarScrim(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // On every dispatch, sets this view's height to the bottom edge of the
        // WindowInsetsCompat.Type.systemBars() insets. The insets are returned unconsumed, so other
        // views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(this, (view, insets) -> {
            Insets bounds = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.LayoutParams l = NavbarScrim.this.getLayoutParams();
            l.height = bounds.bottom;
            NavbarScrim.this.setLayoutParams(l);
            return insets;
        });
    }
}
