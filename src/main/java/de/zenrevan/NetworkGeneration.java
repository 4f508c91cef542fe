package de.zenrevan;

/**
 * The display override type of a cell (TelephonyDisplayInfo), stored by archive versions 45 to 50
 * only and no longer read into a record.
 */
public enum NetworkGeneration {
    UNKNOWN
}
