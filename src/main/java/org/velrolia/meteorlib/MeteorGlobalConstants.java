/*
 * Menu ids used as drawer item ids: 10 to 13 select sibling apps by package index, and the 20s are
 * general items such as about.
 */
package org.velrolia.meteorlib;

/**
 * Global application constants
 *
 */

public interface MeteorGlobalConstants {

    static final int MENU_MODULE_METEORADAR = 10;

    static final int MENU_MODULE_ALADIN = 11;

    static final int MENU_MODULE_SNIH = 12;

    static final int MENU_MODULE_KLARA = 13;

    static final int MENU_ITEM_SETTINGS = 20;

    static final int MENU_ITEM_ABOUT = 21;

    static final int MENU_ITEM_HELP = 23;
}
