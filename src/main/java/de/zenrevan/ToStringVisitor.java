/*
 * Renders an expression tree as readable text in one growing StringBuilder. Each field arrives
 * through a write call and is appended as "name=value,". writeObject wraps an expression's fields
 * in "render (" and ")", and recurses into its children inside brackets, one per line. For
 * example, A with field x=1 and one child B with y=2 gives "A (x=1\n[B (y=2)])". clear leaves the
 * builder untouched, so text accumulates across calls until toString reads it.
 */
package de.zenrevan;

import java.util.Date;
import java.util.List;

public final class ToStringVisitor implements ValueWriter {

    public final StringBuilder builder = new StringBuilder(10000);

    @Override
    public void writeObject(BaseExpression expression) {
        assert expression != null;
        builder.append(expression.render()).append(" (");

        // Exceptions from write are swallowed, since the assert only fires with assertions
        // enabled. The output keeps whatever fields were written before the failure.
        try {
            expression.write(this);
        } catch (Throwable e) {
            assert false;
        }

        // Drops the last character: the trailing comma of the last field, or the space after "("
        // when write appended nothing. For example, "A (x=1," becomes "A (x=1".
        builder.setLength(builder.length() - 1);


        if (expression.hasChildren()) {
            builder.append("\n[");
            List<BaseExpression> children = expression.getChildren();

            assert children != null;

            // Each child is followed by ",\n".
            for (BaseExpression child : children) {
                writeObject(child);
                builder.append(',').append('\n');
            }

            if (!children.isEmpty()) {
                // Removes the ",\n" after the last child. With an empty list the output is "\n[]".
                builder.setLength(builder.length() - 2);
            }

            builder.append("]");
        }

        builder.append(")");
    }

    @Override
    public void writeTag(PacketBuffer.Sink sink, String value) {
        // The sink appears as its string form, followed by '=' and the value.
        builder.append(sink).append('=').append(value).append(',');
    }

    @Override
    public void clear() {
    }

    @Override
    public void writeByte(PacketBuffer.Sink sink, byte value) {
        builder.append(sink).append('=').append(value).append(',');
    }

    @Override
    public void writeShort(PacketBuffer.Sink sink, short value) {
        builder.append(sink).append('=').append(value).append(',');
    }

    @Override
    public void writeInt(PacketBuffer.Sink sink, int value) {
        builder.append(sink).append('=').append(value).append(',');
    }

    @Override
    public void writeLong(PacketBuffer.Sink sink, long value) {
        // The long is printed as a Date, which is date-time text in the default time zone.
        // writeTimestamp prints its raw number instead.
        builder.append(sink).append('=').append(new Date(value)).append(',');
    }

    @Override
    public void writeFloat(PacketBuffer.Sink sink, float value) {
        builder.append(sink).append('=').append(value).append(',');
    }

    @Override
    public void writeDouble(PacketBuffer.Sink sink, double value) {
        builder.append(sink).append('=').append(value).append(',');
    }

    @Override
    public void writeTimestamp(PacketBuffer.Sink sink, long value) {
        builder.append(sink).append('=').append(value).append(',');
    }

    @Override
    public void writeBoolean(PacketBuffer.Sink sink, boolean value) {
        builder.append(sink).append('=').append(value).append(',');
    }

    @Override
    public void writeBoxedBoolean(PacketBuffer.Sink sink, Boolean value) {
        builder.append(sink).append('=').append(value).append(',');
    }

    @Override
    public void writeKey(PacketBuffer.Sink sink, String value) {
        writeTag(sink, value);
    }

    @Override
    public void writeText(PacketBuffer.Sink sink, String value) {
        writeTag(sink, value);
    }

    @Override
    public void writeShortArray(PacketBuffer.Sink sink, short[] value) {
        // Produces "name=[1,2,3],", and a null or empty array gives "name=[],". The comma after
        // the last element is removed before the closing bracket.
        builder.append(sink).append('=').append('[');

        if (value != null && value.length > 0) {
            for (short v : value) {
                builder.append(v).append(',');
            }

            builder.setLength(builder.length() - 1);
        }

        builder.append(']').append(',');
    }

    @Override
    public void writeStringArray(PacketBuffer.Sink sink, String[] value) {
        builder.append(sink).append('=').append('[');

        if (value != null && value.length > 0) {
            for (String v : value) {
                builder.append(v).append(',');
            }

            builder.setLength(builder.length() - 1);
        }

        builder.append(']').append(',');
    }

    @Override
    public void writeString(PacketBuffer.Sink sink, String value) {
        writeTag(sink, value);
    }

    @Override
    public void writeEnum(PacketBuffer.Sink sink, Enum value) {
        builder.append(sink).append('=').append(value).append(',');
    }

    @Override
    public void writeStrings(PacketBuffer.Sink sink, String[] values) {
        // Renders the same way as writeStringArray.
        writeStringArray(sink, values);
    }

    /**
     * Only the values array is printed, in the same bracket form; defaultValue does not appear in
     * the output.
     */
    @Override
    public void writeEnumWithDefault(PacketBuffer.Sink sink, Enum[] values, Enum defaultValue) {
        builder.append(sink).append('=').append('[');

        if (values != null && values.length > 0) {
            for (Enum v : values) {
                builder.append(v).append(',');
            }

            builder.setLength(builder.length() - 1);
        }

        builder.append(']').append(',');
    }

    @Override
    public void writeLongArray(PacketBuffer.Sink sink, long[] value) {
        // Elements are printed as plain numbers here, not as dates as in writeLong.
        builder.append(sink).append('=').append('[');

        if (value != null && value.length > 0) {
            for (long v : value) {
                builder.append(v).append(',');
            }

            builder.setLength(builder.length() - 1);
        }

        builder.append(']').append(',');
    }

    @Override
    public void writeFloatArray(PacketBuffer.Sink sink, float[] value) {
        builder.append(sink).append('=').append('[');

        if (value != null && value.length > 0) {
            for (float v : value) {
                builder.append(v).append(',');
            }

            builder.setLength(builder.length() - 1);
        }

        builder.append(']').append(',');
    }

    @Override
    public void writeIntArray(PacketBuffer.Sink sink, int[] value) {
        builder.append(sink).append('=').append('[');

        if (value != null && value.length > 0) {
            for (int v : value) {
                builder.append(v).append(',');
            }

            builder.setLength(builder.length() - 1);
        }

        builder.append(']').append(',');
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
