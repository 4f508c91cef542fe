/*
 * Contract for delivering one event to a supplied ApplicationListener.
 */
package org.velrolia.meteorgram;

public interface ApplicationEventDispatcher {
    void dispatch(ApplicationListener listener);
}
