/*
 * Serializable log record holding a timestamp, level, tag and text as fields keyed by LogField. It
 * is built either from a live LogEntry, converting its severity and formatting its text, or by
 * reading the same four fields back from a TypedValueReader. write emits them in the order that
 * the reading constructor consumes them. EMPTY is a record read from PacketBuffer.EMPTY.
 */
package de.zenrevan;

@SuppressWarnings({"CanBeFinal", "StaticInitializerReferencesSubClass"})
public final class LogEntry2 extends AbstractListNode {
    public final long time;
    public final LogEntry2.LogLevel level;
    public final String tag, text;

    @Override
    public void write(ValueWriter sink) throws ArchiveException.WriteException {
        sink.writeLong(LogField.TIME, time);
        sink.writeEnum(LogField.TYPE, level);
        sink.writeText(LogField.TAG, tag);
        sink.writeText(LogField.TEXT, text);
    }

    @Override
    public String render() {
        return "log";
    }

    @Override
    public LogEntry2 reduce(final TypedValueReader input) throws ArchiveException.ReadException {
        return new LogEntry2(input);
    }

    public LogEntry2(final LogEntry e) {
        super(null);
        this.time = e.timestamp;
        this.level = LogLevel.fromSeverity(e.level);
        this.tag = e.tag;
        // The text is stored already formatted, so the reading constructor only needs raw strings
        // back.
        this.text = e.format();
    }

    public LogEntry2(final TypedValueReader input) throws ArchiveException.ReadException {
        super(input);
        this.time = input.readLongValue(LogField.TIME);
        this.level = (LogLevel) input.readEnum(LogField.TYPE, LogLevel.class);
        this.tag = input.readRawString(LogField.TAG);
        this.text = input.readRawString(LogField.TEXT);
    }

    public enum LogField implements PacketBuffer.Sink {
        TIME(false),
        TYPE(true),
        TAG(50, true),
        TEXT(256, false);

        /**
         * Reported through size(). Fields built with the single-argument constructor get 0, while
         * TAG and TEXT carry 50 and 256.
         */
        public final int size;
        public final boolean indexed;

        LogField(final boolean indexed) {
            this.size = 0;
            this.indexed = indexed;
        }

        LogField(final int size, final boolean indexed) {
            this.size = size;
            this.indexed = indexed;
        }

        @Override
        public int size() {
            return size;
        }

        public static LogField[] all() {
            return new LogField[]{TIME, TYPE, TAG, TEXT};
        }

        /**
         * Indexed in declaration order, the same order that values() and all() return.
         */
        public static final ImmutableArray LOOKUP = ImmutableArray.of(values());
    }

    public enum LogLevel {

        NONE,
        DEBUG,
        FUNCTION,
        INFO,
        WARNING,
        ERROR;

        /**
         * Only DEBUG, INFO, WARNING and ERROR come out of this mapping: CRITICAL folds into ERROR
         * and any other severity into INFO, so NONE and FUNCTION never result. A null severity
         * throws on the switch.
         */
        public static LogLevel fromSeverity(final de.zenrevan.LogLevel s) {
            switch (s) {
                case DEBUG:
                    return DEBUG;
                case INFO:
                    return INFO;
                case WARNING:
                    return WARNING;
                case ERROR:
                case CRITICAL:
                    return ERROR;
                default:
                    return INFO;
            }
        }

        public static LogLevel[] all() {
            return new LogLevel[]{NONE, DEBUG, FUNCTION, INFO, WARNING, ERROR};
        }

    }

    private static final boolean assertionsOff = true;

    public static final LogEntry2 EMPTY;

    static {
        // If reading the empty buffer throws an ArchiveException, EMPTY ends up null because
        // assertions are off.
        LogEntry2 e;
        try {
            e = new LogEntry2(PacketBuffer.EMPTY);
        } catch (ArchiveException t) {
            if (!assertionsOff) {
                throw new AssertionError();
            }
            e = null;
        }
        EMPTY = e;
    }
}
