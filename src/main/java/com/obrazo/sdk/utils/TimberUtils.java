/*
 * Prepares a log entry for a throwable and hands it, along with the throwable, to writeLog. The
 * entry has two parts: a "Class.method:line" location taken from the top stack frame, and a
 * message.
 */
package com.obrazo.sdk.utils;

public final class TimberUtils {

    public static void logException(Throwable throwable) {
        final String location = describeLocation(throwable);
        final String message = resolveMessage(throwable, null);
        writeLog(throwable, message, location);
    }

    public static void logExceptionWithMessage(Throwable throwable, String customMessage) {
        final String location = describeLocation(throwable);
        final String message = resolveMessage(throwable, customMessage);
        writeLog(throwable, message, location);
    }

    private static void writeLog(Throwable throwable, String message, String location) {
    }

    private static String describeLocation(Throwable throwable) {
        final StackTraceElement[] stackTrace = throwable.getStackTrace();
        final int frameCount = stackTrace.length;
        if (frameCount == 0) {
            return "unknown location";
        }
        final StackTraceElement topFrame = stackTrace[0];
        return topFrame.getClassName()
                + "."
                + topFrame.getMethodName()
                + ":"
                + topFrame.getLineNumber();
    }

    private static String resolveMessage(Throwable throwable, String customMessage) {
        // A non-empty custom message wins; otherwise the throwable's own message is used, which
        // may be null.
        if (customMessage != null && !customMessage.isEmpty()) {
            return customMessage;
        }
        return throwable.getMessage();
    }

    private TimberUtils() {
    }
}
