/*
 * Display description of an ad: its type, a free-form string parameter map and whether the back
 * button is blocked. The typed getters parse parameters and fall back to a caller-given default.
 */
package org.velrolia.lib.ads;

import android.graphics.Color;

import androidx.annotation.Keep;

import java.util.Map;

@Keep
public class AdData {

    @Keep
    public enum Type {HTML, IMAGE, DIALOG1, DIALOG2, STARS, VIDEO}

    private Type type;
    public Map<String, String> params;
    private boolean preventBackButton;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    /**
     * params itself must be non-null. A missing key or a value Color.parseColor rejects yields
     * defaultColor: for example "#FF0000" parses, "red" parses as a named color, and "bogus" gives
     * the default.
     */
    public int getColorParam(String key, int defaultColor) {
        String colorVal = getParams().get(key);
        if (colorVal != null) {
            try {
                return Color.parseColor(colorVal);
            } catch (Exception err) {
                return defaultColor;
            }
        }
        return defaultColor;
    }

    /**
     * Same fallback rule as for colors: "1.5" returns 1.5f, while "abc" or a missing key returns
     * defaultVal.
     */
    public float getFloatParam(String key, float defaultVal) {
        String floatVal = getParams().get(key);
        if (floatVal != null) {
            try {
                return Float.parseFloat(floatVal);
            } catch (Exception err) {
                return defaultVal;
            }
        }
        return defaultVal;
    }

    public boolean isPreventBackButton() {
        return preventBackButton;
    }

    public void setPreventBackButton(boolean preventBackButton) {
        this.preventBackButton = preventBackButton;
    }

}
