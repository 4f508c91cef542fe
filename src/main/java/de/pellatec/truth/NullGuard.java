/*
 * Returns false from all four checks, so anything gated on this guard is refused.
 */
package de.pellatec.truth;

/**
 * Guard that allows nothing.
 */
public final class NullGuard implements LocationGuard {
    @Override
    public boolean canUpdate(Priority priority, ConnectionStatus state) {
        return false;
    }

    @Override
    public boolean hasPermission() {
        return false;
    }

    @Override
    public boolean isAllowed() {
        return false;
    }

    @Override
    public boolean isReady() {
        return false;
    }
}
