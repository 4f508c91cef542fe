/*
 * Contract for an analytics parameter identified by the string from name().
 */
package org.velrolia.lib.analytics;

public interface Param {
    String name();
}
