package de.zenrevan;

/**
 * A text setting; null and "" both count as empty.
 */
public final class TextValue extends Processor {

    public String text;

    public TextValue() {
    }

    public TextValue(String text) {
        this.text = text;
    }

    public boolean isEmpty() {
        return FileTools.isNullOrEmpty(text);
    }

    @Override
    public void handle(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
