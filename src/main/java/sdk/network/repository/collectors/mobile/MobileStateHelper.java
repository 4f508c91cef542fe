/*
 * An empty abstract class with no fields, methods or behaviour of its own.
 */
package sdk.network.repository.collectors.mobile;

public abstract class MobileStateHelper {
}
