package de.zenrevan;

public abstract class LogSink {

    /**
     * Called synchronously by Logger.dispatch for every entry, DEBUG included.
     */
    public abstract void write(LogEntry le) ;
}
