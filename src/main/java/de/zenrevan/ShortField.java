package de.zenrevan;

import de.zenrevan.Processor.ParseError;
import de.zenrevan.Processor.ParseError.ParseErrorCode;

import java.text.NumberFormat;
import java.text.ParseException;

public final class ShortField extends DoubleSetting {

    public short value;
    public NumberFormat format = null;

    public ShortField(short value) {
        setShort(value);
    }
    private void parseInt(final String text) throws ParseError {
        try {
            this.value = Short.parseShort(text.trim());
        } catch (Throwable ex) {
            throw ParseErrorCode.PARSE_INT.withCause(ex, text);
        }
    }

    @Override
    public String describe() {
        return Short.toString(value);
    }

    /**
     * Unlike parseFormatted, this does not trim the text, so " 5" fails here.
     */
    @Override
    public void handle(String text) throws ParseError {
        try {
            this.value = Short.parseShort(text);
        } catch (NumberFormatException ex) {
            throw ParseErrorCode.PARSE_INT.withCause(ex, text);
        }
    }

    /**
     * Null or empty text sets the value to 0. With no format, the text is trimmed and parsed
     * strictly. With a format, the parsed number is narrowed by shortValue, so 70000 becomes 4464.
     */
    @Override
    public void process(String text) throws ParseError {
        short temp = 0;
        try {
            if (FileTools.isNullOrEmpty(text)) {

            } else if (format == null) {
                parseInt(text);
                return;
            } else {
                temp = format.parse(text).shortValue();
            }
        } catch (ParseException ex) {
            throw ParseErrorCode.PARSE_INT.withCause(ex, text);
        }
        this.value = temp;
    }

    /**
     * The narrowing cast drops the fraction and wraps values out of range: 3.9 becomes 3, and
     * 70000.0 becomes 4464.
     */
    @Override
    public void setValue(double value) {
        this.value = (short) value;
    }


    @Override
    public double getValue() {
        return (double)value;
    }

    public void setShort(short value) {
        this.value = value;
    }

    @Override
    public String getDescription() {
        NumberFormat fmt = this.format;
        if (fmt !=null) {
            return fmt.format(value);
        } else {
            return Short.toString(value);
        }
    }

    @Override
    public String toString() {
        return Short.toString(value);
    }
}
