package de.zenrevan;

import java.text.NumberFormat;
import java.text.ParseException;

public final class IntSetting extends DoubleSetting {

    public int value;

    public NumberFormat numberFormat = null;

    public IntSetting(int value) {
        setValue(value);
    }

    @Override
    public void handle(String text) throws Processor.ParseError {
        try {
            // No trimming here, so " 5" fails, while parseTrimmed accepts it.
            this.value = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw Processor.ParseError.ParseErrorCode.PARSE_INT.withCause(e, text);
        }
    }

    @Override
    public String describe() {
        return Integer.toString(value) ;
    }

    @Override
    public String getDescription() {
        if (this.numberFormat!=null) {
            return this.numberFormat.format(value);
        }
        return Integer.toString(value);
    }

    @Override
    public void process(String text) throws Processor.ParseError {

        // Null or empty input sets 0 instead of failing.
        if( FileTools.isNullOrEmpty(text) ) {
            this.value = 0;
        } else if( this.numberFormat==null ) {
            parseTrimmed(text);
        } else {
            try {
                // NumberFormat.parse reads only a leading number, and intValue truncates: "3.7"
                // gives 3, "12abc" gives 12.
                this.value = this.numberFormat.parse(text).intValue();
            } catch (ParseException e) {
                throw Processor.ParseError.ParseErrorCode.PARSE_INT.withCause(e, text);
            }
        }
    }

    public final void parseTrimmed(final String text) throws Processor.ParseError {
        try {
            this.value = Integer.parseInt(text.trim()) ;
        } catch (Throwable e) {
            throw Processor.ParseError.ParseErrorCode.PARSE_INT.withCause(e, text) ;
        }
    }

    @Override
    public double getValue() {
        return this.value ;
    }

    public void setValue(int value) {
        this.value = value ;
    }
    @Override
    public void setValue(double value) {
        // The cast truncates toward zero and saturates: -2.9 gives -2, 1e10 gives
        // Integer.MAX_VALUE, NaN gives 0.
        this.value = (int) value ;
    }

    @Override
    public String toString() {
        return Integer.toString(value) ;
    }
}
