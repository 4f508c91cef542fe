package org.velrolia.lib;

import android.util.Log;

/**
 * Hands out loggers that write to logcat, tagged with the simple name of the given class.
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
            }

            @Override
            public void error(String text) {
                Log.e(tag, text);
            }

            @Override
            public void error(String text, Throwable t) {
                Log.e(tag, text, t);
            }

            @Override
            public void debugWithStackTrace(String text) {
                Log.d(tag, text, new Throwable());
            }
        };
    }
}
