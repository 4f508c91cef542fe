/*
 * Empty marker interface; each Event stores one as its type.
 */
package org.velrolia.events.model;

public interface EventType {
}
