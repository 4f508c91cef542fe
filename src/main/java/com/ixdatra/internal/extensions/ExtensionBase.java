/*
 * Declares an abstract class with no members, so subclasses inherit nothing from it.
 */
package com.ixdatra.internal.extensions;

public abstract class ExtensionBase {
}
