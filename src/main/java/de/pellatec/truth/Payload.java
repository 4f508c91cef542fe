/*
 * Declares a marker interface for values that PayloadJsonKt can turn into JSON.
 */
package de.pellatec.truth;

public interface Payload {
}
