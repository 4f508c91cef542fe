package org.velrolia.lib;

import android.util.Log;

/**
 * Hands out loggers that write to logcat, and to UdpLogger once the app has initialised it, tagged
 * with the simple name of the given class.
 */
public class MLog {

    public enum LoggerType {
        UDP
    }

    public static MLogger getInstance(Class<?> clazz) {
        final String tag = clazz.getSimpleName();
        return new MLogger() {
            @Override
            public void debug(String text) {
                Log.d(tag, text);
                udp(tag, text, null);
            }

            @Override
            public void error(String text) {
                Log.e(tag, text);
                udp(tag, text, null);
            }

            @Override
            public void error(String text, Throwable t) {
                Log.e(tag, text, t);
                udp(tag, text, t);
            }

            @Override
            public void debugWithStackTrace(String text) {
                Log.d(tag, text, new Throwable());
                udp(tag, text, new Throwable());
            }
        };
    }

    /** LoggerType.UDP (BuildConfig.LOGGING_TYPE): each line also goes out as "tag: text". */
    private static void udp(String tag, String text, Throwable t) {
        if (UdpLogger.isInitialized()) {
            UdpLogger.logThrowable(tag + ": " + text, t);
        }
    }
}
