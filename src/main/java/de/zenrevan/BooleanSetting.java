package de.zenrevan;

/**
 * A yes/no setting; its text form is "true" or "false".
 */
public final class BooleanSetting extends Processor {

    public boolean value;

    public BooleanSetting() {
    }

    public BooleanSetting(boolean value) {
        this.value = value;
    }

    /**
     * Accepts "true" and "false" in any case, around spaces; other text raises PARSE_BOOL and
     * keeps the value.
     */
    public void parseFrom(String text) throws ParseError {
        String t = text == null ? "" : text.trim();
        if (t.equalsIgnoreCase("true")) {
            value = true;
        } else if (t.equalsIgnoreCase("false")) {
            value = false;
        } else {
            throw ParseError.ParseErrorCode.PARSE_BOOL.withArgs(text);
        }
    }

    @Override
    public void handle(String text) throws ParseError {
        parseFrom(text);
    }

    @Override
    public String toString() {
        return Boolean.toString(value);
    }
}
