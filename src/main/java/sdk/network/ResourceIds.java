/*
 * Exposes one fixed integer resource id, assigned once during class initialization.
 */
package sdk.network;

public abstract class ResourceIds {
    public static final int resourceId;
    static {
        resourceId = 2131820545;
    }
}
