/*
 * Holds one account entry read from a TypedValueReader. The constructor reads the DID text, TIME
 * long and HASH int by their AccountField keys, and write emits the same three fields in the same
 * order, so a record read and written back keeps those values. The children list starts empty and
 * is neither read nor written. DEFAULT is built once from PacketBuffer.EMPTY, and reduce creates
 * further instances from other readers.
 */
package de.zenrevan;

import java.util.ArrayList;
import java.util.List;

public final class AccountRecord extends BaseRecord {
    private static final boolean assertionsOff = true;
    public static final AccountRecord DEFAULT;
    public final String did;
    public final long time;
    public final int hash;
    public final List items;

    static {
        AccountRecord s;
        // If reading the empty buffer fails, assertionsOff being true skips the AssertionError, so
        // DEFAULT ends up null instead of the class failing to load.
        try {
            s = new AccountRecord(PacketBuffer.EMPTY);
        } catch (ArchiveException e) {
            if (!AccountRecord.assertionsOff) {
                throw new AssertionError();
            }
            s = null;
        }
        DEFAULT = s;
    }

    public AccountRecord(final TypedValueReader typedValueReader) throws ArchiveException.ReadException {
        super(typedValueReader);
        this.did = typedValueReader.readRawString(AccountField.DID);
        this.time = typedValueReader.readLongValue(AccountField.TIME);
        this.hash = typedValueReader.readInt(AccountField.HASH);
        // Each instance gets its own empty list, and getChildren hands out this same list, so
        // entries added by callers are what it reports.
        this.items = new ArrayList();
    }

    @Override
    public void write(final ValueWriter valueWriter) throws ArchiveException.WriteException {
        valueWriter.writeText(AccountField.DID, this.did);
        valueWriter.writeLong(AccountField.TIME, this.time);
        valueWriter.writeInt(AccountField.HASH, this.hash);
    }

    @Override
    public List getChildren() {
        return this.items;
    }

    @Override
    public boolean hasChildren() {
        return true;
    }

    @Override
    public String render() {
        return "account";
    }

    @Override
    public boolean isConstant() {
        return true;
    }

    @Override
    public String getText() {
        return "acc";
    }

    @Override
    public AccountRecord reduce(final TypedValueReader s) throws ArchiveException.ReadException {
        return new AccountRecord(s);
    }

    /**
     * Keys for the three stored fields; size() gives PacketBuffer.Sink the per-field size, 32 for
     * DID and 0 for the other two.
     */
    public enum AccountField implements PacketBuffer.Sink {
        DID(32, false),
        TIME(0, false),
        HASH(0, false);

        public static final ImmutableArray BY_VALUE;
        public final int size;
        public final boolean hidden;

        static {
            BY_VALUE = ImmutableArray.of(values());
        }

        AccountField(final int size, final boolean hidden) {
            this.size = size;
            this.hidden = hidden;
        }

        /**
         * Builds a new array on each call, in declaration order, so changing it does not affect
         * the enum.
         */
        public static AccountField[] all() {
            return new AccountField[]{AccountField.DID, AccountField.TIME, AccountField.HASH};
        }

        @Override
        public int size() {
            return this.size;
        }
    }
}
