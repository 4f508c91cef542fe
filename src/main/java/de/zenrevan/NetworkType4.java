package de.zenrevan;

/**
 * The kind of connection a measurement ran over.
 */
public enum NetworkType4 {
    UNKNOWN, CELLULAR, WIFI
}
