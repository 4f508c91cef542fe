/*
 * An empty abstract class with no fields, methods or behaviour of its own.
 */
package sdk.network.repository.collectors.wifi;

public abstract class WifiStateHelper {
}
