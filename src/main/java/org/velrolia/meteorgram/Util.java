/*
 * Reports whether the current resource configuration is landscape, from the orientation field.
 */
package org.velrolia.meteorgram;

import android.content.Context;
import android.content.res.Configuration;

public class Util {
	public static boolean getLandscape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
}
