/*
 * Provides a static prepare method whose body does nothing when called.
 */
package sdk.network;

public abstract class PrepareHelper {
    public static void prepare() {
    }
}
