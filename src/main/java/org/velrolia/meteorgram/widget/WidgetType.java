/*
 * Lists widget kinds, each tying a provider class to a default zoom, a loading layout and a stack
 * layout. Only W4x1 is defined, and its fields are public and final.
 */
package org.velrolia.meteorgram.widget;

import org.velrolia.meteorgram.R;

public enum WidgetType {
    W4x1(AladinWidgetProvider.class, 100,
            R.layout.aladin_widget_stack_loading_large,
            R.layout.aladin_widget_stack_large
    );

    public final Class providerClass;
    public final int defaultZoom;
    public final int loadingLayout;
    public final int stackLayout;

    WidgetType(Class providerType, int defaultZoom, int loadingLayout, int stackLayout){
        this.providerClass = providerType;
        this.defaultZoom = defaultZoom;
        this.loadingLayout = loadingLayout;
        this.stackLayout = stackLayout;
    }
}
