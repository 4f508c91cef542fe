/*
 * Static helpers: one resolves a theme attribute to its resource id, the other writes each Intent
 * extra to the debug log through Timber.
 */
package org.velrolia.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;

import java.util.Set;

import timber.log.Timber;

public class Util {

    public static int getResIdFromAttribute(final Activity activity, final int attr)
    {
        final TypedValue typedvalueattr = new TypedValue();
        // With true, attribute references are followed to the final value; an attribute missing
        // from the theme leaves resourceId at its default 0.
        activity.getTheme().resolveAttribute(attr, typedvalueattr, true);
        return typedvalueattr.resourceId;
    }

    public static void dumpIntentExtras(Intent intent) {
        Bundle bundle = intent.getExtras();
        // An Intent without extras logs nothing, and a null value prints as NULL.
        if (bundle != null) {
            Set<String> keys = bundle.keySet();
            for (String key : keys) {
                Timber.d(key + " : " + (bundle.get(key) != null ? bundle.get(key) : "NULL"));
            }
        }
    }
}
