/*
 * Decodes a fixed set of fifteen weather icon drawables into bitmaps, keyed by their resource
 * names, for the chart code to look up by name. All icons are decoded eagerly in one call, so the
 * caller should keep the returned map rather than call this repeatedly.
 */
package org.velrolia.meteorgram;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;
import java.util.Map;

public abstract class WeatherIcons {
    public static HashMap<String, Bitmap> loadWeatherIcons(Resources res) {
        HashMap<String, Bitmap> result = new HashMap<>();

        Map<String, Integer> resourceList = new HashMap<>();
        // Each key is identical to its drawable's resource name, so lookups by icon name need no
        // separate mapping.
        resourceList.put("wi_cloud", R.drawable.wi_cloud);
        resourceList.put("wi_cloud_rain_heavy", R.drawable.wi_cloud_rain_heavy);
        resourceList.put("wi_cloud_rain_light", R.drawable.wi_cloud_rain_light);
        resourceList.put("wi_cloud_rain_medium", R.drawable.wi_cloud_rain_medium);
        resourceList.put("wi_cloud_snow_heavy", R.drawable.wi_cloud_snow_heavy);
        resourceList.put("wi_cloud_snow_light", R.drawable.wi_cloud_snow_light);
        resourceList.put("wi_cloud_snow_medium", R.drawable.wi_cloud_snow_medium);
        resourceList.put("wi_day", R.drawable.wi_day);
        resourceList.put("wi_day_cloud", R.drawable.wi_day_cloud);
        resourceList.put("wi_day_cloud_rain", R.drawable.wi_day_cloud_rain);
        resourceList.put("wi_day_cloud_snow", R.drawable.wi_day_cloud_snow);
        resourceList.put("wi_night", R.drawable.wi_night);
        resourceList.put("wi_night_cloud", R.drawable.wi_night_cloud);
        resourceList.put("wi_night_cloud_rain", R.drawable.wi_night_cloud_rain);
        resourceList.put("wi_night_cloud_snow", R.drawable.wi_night_cloud_snow);

        for (Map.Entry<String, Integer> resource : resourceList.entrySet()) {
            // A resource that cannot be decoded gives null from decodeResource, and that null is
            // stored under its key.
            Bitmap bitmap = BitmapFactory.decodeResource(res, resource.getValue());
            result.put(resource.getKey(), bitmap);
        }
        return result;
    }
}
