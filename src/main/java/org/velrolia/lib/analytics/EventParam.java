/*
 * Parameter key; enums satisfy name() through Enum.name().
 */
package org.velrolia.lib.analytics;

public interface EventParam {
    String name();

}
