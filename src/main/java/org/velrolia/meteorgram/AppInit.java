/*
 * Provides a static init method whose body performs no work.
 */
package org.velrolia.meteorgram;

abstract public class AppInit {

    public static void init() {
    }

}
