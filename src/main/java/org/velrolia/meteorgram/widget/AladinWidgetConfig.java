/*
 * Holds the per-widget display settings as a Serializable bean with plain getters and setters:
 * place, orientation, transparency (default 0.4), zoom (default 100), widget type and preferred
 * size. The nested Size class converts a width and height to and from text such as "320x180".
 */
package org.velrolia.meteorgram.widget;

import java.io.Serializable;

import org.velrolia.meteorgram.UserLocation;

public class AladinWidgetConfig implements Serializable {
    private UserLocation place;
    /**
     * Boxed so that it stays null when no orientation has been set.
     */
    private Integer orientation;
    private float widgetTransparency = 0.4f;
    private int widgetZoom = 100;
    private WidgetType widgetType;
    private Size preferedSize;

    public Integer getOrientation() {
        return orientation;
    }

    public UserLocation getPlace() {
        return place;
    }

    public Size getPreferedSize() {
        return preferedSize;
    }

    public float getWidgetTransparency() {
        return widgetTransparency;
    }

    public WidgetType getWidgetType() {
        return widgetType;
    }

    public int getWidgetZoom() {
        return widgetZoom;
    }

    public void setOrientation(Integer orientation) {
        this.orientation = orientation;
    }

    public void setPlace(UserLocation place) {
        this.place = place;
    }

    public void setPreferedSize(Size preferedSize) {
        this.preferedSize = preferedSize;
    }

    public void setWidgetTransparency(float widgetTransparency) {
        this.widgetTransparency = widgetTransparency;
    }

    public void setWidgetType(WidgetType widgetType) {
        this.widgetType = widgetType;
    }

    public void setWidgetZoom(int widgetZoom) {
        this.widgetZoom = widgetZoom;
    }

    @Override
    public String toString() {
        return "AladinWidgetConfig{" +
                "place=" + place +
                ", orientation=" + orientation +
                ", widgetTransparency=" + widgetTransparency +
                ", widgetZoom=" + widgetZoom +
                ", widgetType=" + widgetType +
                ", preferedSize=" + preferedSize +
                '}';
    }

    static class Size implements Serializable {
        public static final String SPILTTER = "x";

        public int w;
        public int h;

        public Size(int width,int height){
            this.w=width;
            this.h=height;
        }
        /**
         * Returns null instead of throwing for null input, a string that does not split into
         * exactly two parts, or parts that are not integers. For example, "320x180" gives w=320
         * and h=180, while "320" and "1x2x3" give null.
         */
        public static Size parseString(String s){
            if(s==null) return null;
            // split drops trailing empty strings, so "320x" yields one part and returns null.
            String[] levels = s.split(Size.SPILTTER);
            if(levels.length!=2)return null;
            try{
                int w=Integer.parseInt(levels[0]);
                int h=Integer.parseInt(levels[1]);
                return new Size(w,h);
            }catch(Exception e){
                return null;
            }
        }

        public String sizeToString() {
            // The inverse of parseString: w=320 and h=180 give "320x180", which parses back to the
            // same values.
            return w+SPILTTER+h;
        }
    }
}
