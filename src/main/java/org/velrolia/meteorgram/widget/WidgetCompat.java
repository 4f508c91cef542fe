package org.velrolia.meteorgram.widget;

/**
 * Declares no members and, being abstract, cannot be instantiated.
 */
public abstract class WidgetCompat {}
