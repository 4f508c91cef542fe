package de.garrotec.resources;

/**
 * Resource id.
 */
public abstract class IdResources {
  /**
   * Blank final assigned in the static block, so callers read it at run time.
   */
  public static final int resourceId;

  static {
resourceId = 2131230887;
  }
}
