/*
 * Kind of identifier carried in Events.userId, set through its constructor.
 */
package org.velrolia.events.model.out;

import androidx.annotation.Keep;

@Keep
public enum EventUserIdType {
    ADID,
    CUSTOM,
    INSTANCE
}
