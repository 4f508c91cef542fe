/*
 * Base for objects that take their value from text. process passes the string to the subclass's
 * handle, which may throw ParseError, and describe and getDescription fall back to toString.
 * ParseError carries a ParseErrorCode naming which kind of value failed to parse, plus the
 * arguments for its message.
 */
package de.zenrevan;

import de.garrotec.resources.StringIds;

public abstract class Processor {
    public String describe() {
        return this.toString();
    }

    public String getDescription() {
        return this.describe();
    }

    public void process(final String s) throws ParseError {
        this.handle(s);
    }

    public abstract void handle(final String p0) throws ParseError;

    public abstract String toString();

    public static class ParseError extends AppException {
        public ParseError(final BaseException.ErrorCode errorCode, final Throwable t, final Object... array) {
            super(errorCode, t, array);
        }

        /**
         * Each code wraps a string resource id, returned by getCode, for the message about that
         * value kind.
         */
        public enum ParseErrorCode implements BaseException.ErrorCode {
            PARSE_BOOL(StringIds.parseBoolError),
            PARSE_FLOAT(StringIds.parseFloatError),
            PARSE_INT(StringIds.parseIntError),
            PARSE_ENUM(StringIds.parseEnumError),
            PARSE_ENUMI(StringIds.parseEnumIndexError),
            PARSE_TIME(StringIds.parseTimeError),
            PARSE_ICON(StringIds.parseIconError),
            PARSE_IMAGE(StringIds.parseImageError),
            PARSE_COLOR(StringIds.parseColorError);

            public final int code;

            ParseErrorCode(final int code) {
                this.code = code;
            }

            public static ParseErrorCode[] all() {
                // Builds a new array on each call, in declaration order.
                return new ParseErrorCode[]{ParseErrorCode.PARSE_BOOL, ParseErrorCode.PARSE_FLOAT, ParseErrorCode.PARSE_INT, ParseErrorCode.PARSE_ENUM, ParseErrorCode.PARSE_ENUMI, ParseErrorCode.PARSE_TIME, ParseErrorCode.PARSE_ICON, ParseErrorCode.PARSE_IMAGE, ParseErrorCode.PARSE_COLOR};
            }

            @Override
            public int getCode() {
                return this.code;
            }

            /**
             * withCause keeps the underlying exception, while withArgs builds the same error with
             * no cause.
             */
            public ParseError withCause(final Throwable t, final Object... array) {
                return new ParseError(this, t, array);
            }

            public ParseError withArgs(final Object... array) {
                return new ParseError(this, null, array);
            }
        }
    }
}
