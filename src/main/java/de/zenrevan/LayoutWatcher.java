package de.zenrevan;

import android.view.ViewTreeObserver;

/**
 * Base class for listeners of global layout changes.
 */
public abstract class LayoutWatcher implements ViewTreeObserver.OnGlobalLayoutListener {
}
