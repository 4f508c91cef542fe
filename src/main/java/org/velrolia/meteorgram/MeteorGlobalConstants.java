/*
 * Fixed integer IDs for menu modules (10 to 13) and menu items (20, 21, 23), kept in two separate
 * ranges.
 */
package org.velrolia.meteorgram;

public interface MeteorGlobalConstants {
  
    public static final int MENU_MODULE_METEORADAR = 10;
    public static final int MENU_MODULE_ALADIN = 11;
    public static final int MENU_MODULE_SNIH = 12;
    public static final int MENU_MODULE_KLARA = 13;
    
    public static final int MENU_ITEM_SETTINGS = 20;
    public static final int MENU_ITEM_ABOUT = 21;
    public static final int MENU_ITEM_HELP = 23;
    
}
