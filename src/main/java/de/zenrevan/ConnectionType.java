package de.zenrevan;

/**
 * The connection a performance test last ran over (NetworkClassifier.toNetType).
 */
public enum ConnectionType implements OptionSelector.Option {
    NONE, CELL, WIFI;

    public static final ImmutableArray<ConnectionType> OPTIONS = ImmutableArray.of(values());

    public static ImmutableArray<ConnectionType> all() {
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
