/*
 * Declares four boolean checks that a location guard answers for callers.
 */
package de.pellatec.truth;

public interface LocationGuard {
    boolean isAllowed();

    boolean isReady();

    boolean canUpdate(Priority priority, ConnectionStatus state);

    boolean hasPermission();
}
