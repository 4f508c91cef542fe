/*
 * Holds one log message with its tag, level and creation time, and formats it lazily. format
 * applies String.format with the US locale at most once and caches the result. toString builds
 * "tag | HH:mm:ss.SSS | LEVEL | message" and caches that too. Both use the shared static builder
 * and date format under LOCK.
 */
package de.zenrevan;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class LogEntry {

    public final String template;
    public final Object[] args;
    public String formatted;
    public String stringCache;
    public final String tag;
    public final LogLevel level;
    public final long timestamp = System.currentTimeMillis();

    /**
     * Serialises every use of BUILDER and TIME_FORMAT across threads; a SimpleDateFormat instance
     * is not thread-safe.
     */
    public static final Object LOCK = new Object();
    public static final StringBuilder BUILDER = new StringBuilder(1000);
    /**
     * Formats times in the default time zone.
     */
    public static final DateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ROOT);

    public LogEntry(String tag, LogLevel level, String template, Object... args) {
        assert !FileTools.isNullOrEmpty(template);
        this.tag = tag;
        this.level = level;
        this.template = (template == null) ? "null" : template.trim();
        this.args = args;
    }

    public LogEntry(String tag, LogLevel level, Object message) {
        this.tag = tag;
        this.level = level;
        this.template = (message == null) ? "null" : message.toString().trim();
        this.args = null;
    }

    public String format() {
        if (formatted != null) {
            return formatted;
        }

        // With no args the template is used as it is, so '%' characters in it are never
        // interpreted.
        if (FileTools.isEmptyArray(args)) {
            return formatted = template;
        }

        synchronized (LOCK) {
            try {
                formatted = String.format(Locale.US, template, args);
            } catch (Throwable e) {
                // A malformed template or mismatched arguments fall back to the raw template
                // instead of throwing.
                formatted = template;
            }
        }

        return formatted;
    }

    @Override
    public String toString() {

        if (stringCache != null) {
            return stringCache;
        }

        assert TIME_FORMAT != null;

        synchronized (LOCK) {

            // The shared builder is cleared before each use. Because toString copies its content,
            // reusing the builder later does not change the cached string.
            StringBuilder builder = BUILDER;
            builder.setLength(0);

            return stringCache = builder.append(tag).append(" | ")
                    .append(TIME_FORMAT.format(timestamp))
                    .append(" | ")
                    .append(level.name())
                    .append(" | ")
                    .append(format())
                    .toString();
        }
    }
}
