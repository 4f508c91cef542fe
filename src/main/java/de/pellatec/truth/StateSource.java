package de.pellatec.truth;

public interface StateSource {
    /** Current state snapshot. */
    ConnectionStatus getState();

    /** State change stream. */
    kotlinx.coroutines.flow.Flow getStateFlow();

    ConnectionStatus.Connected getCachedState();

    Level getStatus();

    /**
     * Default bodies that implementers call explicitly, passing themselves.
     */
    abstract class DefaultImpls {
        /** Returns the current state when it is a connected one, else null. */
        public static ConnectionStatus.Connected getCachedState(StateSource source) {
            // getState is read once, so the type check and the cast see the same value.
            ConnectionStatus state = source.getState();
            if (state instanceof ConnectionStatus.Connected) {
                return (ConnectionStatus.Connected) state;
            }
            return null;
        }
    }
}
