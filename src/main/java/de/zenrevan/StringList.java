package de.zenrevan;

/**
 * <p>
 *     Maintains an array of string references.
 * </p>
 *
 */
public final class StringList extends ObjectList {

    public StringList(final int capacity) {
        super(String.class, capacity);
    }
    public StringList() {
        super(String.class);
    }

    @Override
    public StringList copy() {
        final StringList result = new StringList();
        super.copyInto(result);
        return result;
    }

    @Override
    public ImmutableArray asIndexView() {
        return new ImmutableArray(this);
    }

    @Override
    public StringList trimToSize() {
        super.trimToSize();
        return this;
    }

    /**
     * Gives comma-separated values with no spaces inside parentheses, for example "(a,b)". A null
     * element prints as "null".
     */
    @Override
    public String toString() {
        final StringBuilder s = new StringBuilder(10000);
        s.append('(');
        for (int i = 0; i < size; i++) {
            if (i > 0) s.append(',');
            s.append(((String[])elements)[i]);
        }
        s.append(')');
        return s.toString();
    }
}
