/*
 * Plain mutable settings for one widget: its id, the place it shows and the chart type. Every
 * field stays 0 or null until its setter is called.
 */
package org.velrolia.meteorgram;

import org.velrolia.meteorgram.common.PlaceTO;

public class WidgetConfiguration {
    /**
     * Kinds of chart a widget can be set to show.
     */
    enum Type {temperatureAndRain, icons, wind, pressure, humidity}

    private int widgetId;
    private PlaceTO placeTO;
    private Type type;

    public int getWidgetId() {
        return widgetId;
    }

    public void setWidgetId(int widgetId) {
        this.widgetId = widgetId;
    }

    public PlaceTO getPlaceTO() {
        return placeTO;
    }

    public void setPlaceTO(PlaceTO placeTO) {
        this.placeTO = placeTO;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }
}
