package org.velrolia.meteorgram;

import org.velrolia.lib.MLog;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "org.velrolia.meteorgram";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "normal";
  public static final int VERSION_CODE = 1011110;
  public static final String VERSION_NAME = "1.11.10";
  public static final boolean LOGGING_DEBUG = false;
  public static final boolean WIDGET_DEBUG = false;
  public static final String AD_GA_TRACKING_ID = "YOUR_GA_TRACKING_ID";
  public static final MLog.LoggerType LOGGING_TYPE = org.velrolia.lib.MLog.LoggerType.UDP;
  public static final String UDP_LOGGING_HOST = "logging.example";
  public static final int UDP_LOGGING_PORT = 2010;
  public static final String ECHO_KEY = "YOUR_ECHO_KEY";
  public static final String AD_SERVER_URL = "https://ads.example";
  public static final String ALADIN_SERVER_URL = "https://forecast.example";
  public static final int OBRAZO_FORCE_PERCENTAGE = -1;
  public static final int ECHO_FORCE_PERCENTAGE = -1;
  public static final int BRAVOVIA_FORCE_PERCENTAGE = -1;
  public static final int TUTELA_FORCE_PERCENTAGE = -1;
  public static final int EVENTAPI_FORCE_PERCENTAGE = -1;
  public static final long REMOTE_CONFIG_CACHE_TTL = 3600L;
  public static final boolean LOAD_BALANCING = true;
}
