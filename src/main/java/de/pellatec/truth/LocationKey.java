/*
 * Declares an empty interface that serves as the parameter type of startJob.
 */
package de.pellatec.truth;

public interface LocationKey {
}
