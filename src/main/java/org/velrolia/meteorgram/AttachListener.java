/*
 * Callback that receives a Refreshable through attach.
 */
package org.velrolia.meteorgram;

public interface AttachListener {

    void attach(Refreshable refreshable);
}
