/*
 * Abstract class that declares no members and cannot be instantiated directly.
 */
package io.draderia.sdk;

public abstract class Reserved24 {
}
