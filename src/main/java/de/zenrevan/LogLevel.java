/*
 * Log levels in order from DEBUG to NONE. getLabel and getDescription both return the constant
 * name, and isNone picks out NONE. ALL and values2 list the constants in declaration order.
 */
package de.zenrevan;

public enum LogLevel implements OptionSelector.Option {

    DEBUG, INFO, WARNING, ERROR, CRITICAL, NONE;

    public static final ImmutableArray ALL = ImmutableArray.of(LogLevel.values());

    public static LogLevel[] values2() {
        return new LogLevel[]{
                DEBUG, INFO, WARNING, ERROR, CRITICAL, NONE
        };
    }

    public static ImmutableArray all() {
        return ALL;
    }


    @Override
    public String getLabel() {
        return name();
    }

    @Override
    public String getDescription() {
        return name();
    }

    public boolean isNone() {
        return this == NONE;
    }
}
