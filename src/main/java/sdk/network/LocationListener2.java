/*
 * Declares a callback receiving location snapshots through one onLocation method.
 */
package sdk.network;

import sdk.data.model.location.LocationSnapshot;

public abstract interface LocationListener2
{
    abstract public void onLocation(LocationSnapshot location);
}
