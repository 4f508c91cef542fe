package de.zenrevan;

/**
 * Static fan-out of log entries to every registered sink.
 */
public abstract class Logger {

    public static final CachedList logger = CachedList.create(LogSink.class);

    public static void removeSink(LogSink sink) {
        assert sink != null;
        Logger.logger.discard(sink);
    }

    public static void addSink(LogSink sink) {
        // The duplicate check runs only when assertions are enabled.
        assert sink!=null && !logger.contains(sink) ;
        Logger.logger.add(sink);
    }

    public static void dispatch(LogEntry le) {
        // DEBUG entries belong here only while debug logging is on; debug() and debugFormat()
        // check this first.
        assert (le.level!=LogLevel.DEBUG || SdkApplication.isDebugFlagSet()) ;
        ImmutableArray logger = Logger.logger.getCache() ;
        // Sinks are called on the caller's thread, the most recently added first.
        for( int i=logger.size()-1 ; i>=0 ; i-- ) {
            LogSink sink = (LogSink) logger.get(i) ;
            sink.write(le) ;
        }
    }

    public static void debug(String tag, Object message) {
        if( SdkApplication.isDebugFlagSet() ) {
            Logger.dispatch(new LogEntry(tag, LogLevel.DEBUG, message));
        }
    }
    /**
     * No LogEntry is built while debug logging is off; callers still pay for the arguments.
     */
    public static void debugFormat(String tag, String format, Object... args) {
        if( SdkApplication.isDebugFlagSet() ) {
            Logger.dispatch(new LogEntry(tag, LogLevel.DEBUG, format, args));
        }
    }
    public static void debugThrowable(String tag, Throwable t) {
        debug(tag, FileTools.stackTraceToString(t)) ;
    }

    public static void info(String tag, Object message) {
        Logger.dispatch(new LogEntry(tag, LogLevel.INFO, message));
    }
    public static void infoFormat(String tag, String format, Object... args) {
        Logger.dispatch(new LogEntry(tag, LogLevel.INFO, format, args));
    }

    public static void warn(String tag, Object message) {
        Logger.dispatch(new LogEntry(tag, LogLevel.WARNING, message));
    }
    public static void warnFormat(String tag, String format, Object... args) {
        Logger.dispatch(new LogEntry(tag, LogLevel.WARNING, format, args));
    }
    public static void error(String tag, Object message) {
        Logger.dispatch(new LogEntry(tag, LogLevel.ERROR, message)) ;
    }
    public static void errorFormat(String tag, String format, Object... args) {
        Logger.dispatch(new LogEntry(tag, LogLevel.ERROR, format, args)) ;
    }
    public static void errorThrowable(String tag, Throwable t) {
        Logger.error(tag, FileTools.stackTraceToString(t)) ;
    }

}
