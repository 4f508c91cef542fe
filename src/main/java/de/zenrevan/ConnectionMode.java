/*
 * Lists four connection modes as selectable options, each using its constant name as both label
 * and description.
 */
package de.zenrevan;

public enum ConnectionMode implements OptionSelector.Option {

    ONLY_CELL,
    ONLY_WIFI,
    CONNECTION_CYCLE,
    ALL;

    /**
     * Holds values() once, so getOptions returns the same list every time.
     */
    public static final ImmutableArray<ConnectionMode> OPTIONS = ImmutableArray.of(values());

    public static ConnectionMode[] valuesArray() {
        // Builds a new array on each call, in declaration order.
        return new ConnectionMode[] {
            ONLY_CELL,
            ONLY_WIFI,
            CONNECTION_CYCLE,
            ALL
        };
    }

    public static ImmutableArray<ConnectionMode> getOptions() {
        return OPTIONS;
    }

    @Override
    public String getLabel() {
        return name();
    }

    @Override
    public String getDescription() {
        return name();
    }
}
