/*
 * Package-private contract for a user parameter identified by its name().
 */
package org.velrolia.lib.analytics;

interface UserParam {
    String name();
}
