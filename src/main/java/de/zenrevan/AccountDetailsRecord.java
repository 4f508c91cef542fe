/*
 * Defines a constant record with two text fields, type and name. The record is read from a
 * TypedValueReader and written to a ValueWriter, with both using the same field order. A shared
 * DEFAULT instance is built once from Settings2.helper.
 */
package de.zenrevan;

public final class AccountDetailsRecord extends SampleSink2 {
    public static final AccountDetailsRecord DEFAULT;

    /**
     * Keys for the two fields. Each constant carries a size that size() returns for the
     * Settings2.Sized interface, and reading and writing pass these constants rather than plain
     * names.
     */
    public static enum AccountDetailsType implements Settings2.Sized {
        TYPE(50),
        NAME(32);

        public final int size;

        public static final ImmutableArray lookup =
                ImmutableArray.of(values());


        private AccountDetailsType(int size_) {
            this.size = size_;
        }


        /**
         * Builds a fresh array on each call, so a caller may change it without affecting the enum
         * or other callers.
         */
        public static AccountDetailsType[] allValues() {
            return new AccountDetailsType[] {
                    TYPE,
                    NAME
            };

        }


        @Override
        public int size() {
            return size;
        }

    }
    public final String type;
    public final String name;

    private static final boolean assertionsOff = true;

    static {
        AccountDetailsRecord instance;
        try {
            instance = new AccountDetailsRecord(Settings2.helper);
        }
        catch (ArchiveException e) {
            assert assertionsOff;
            // If building DEFAULT throws an ArchiveException, DEFAULT stays null, so any use of it
            // has to handle null.
            instance = null;
        }
        DEFAULT = instance;
    }


    public AccountDetailsRecord(TypedValueReader valueReader) throws ArchiveException.ReadException {
        super(valueReader);
        // Fields are read in the order write() emits them, TYPE then NAME.
        type = valueReader.readRawString(AccountDetailsType.TYPE);
        name = valueReader.readRawString(AccountDetailsType.NAME);
    }


    @Override
    public boolean isConstant() {
        return true;
    }


    @Override
    public String getText() {
        return "accd";
    }


    @Override
    public void write(ValueWriter writer) throws ArchiveException.WriteException {
        writer.writeText(AccountDetailsType.TYPE, type);
        writer.writeText(AccountDetailsType.NAME, name);
    }


    @Override
    public AccountDetailsRecord reduce(TypedValueReader valueReader) throws ArchiveException.ReadException {
        return new AccountDetailsRecord(valueReader);
    }


    @Override
    public String render() {
        return "account_details";
    }


    @Override
    public int hashCode() {
        int hashcode = type.hashCode() + 185;
        hashcode = 37 * hashcode + name.hashCode();

        return hashcode;
    }
}
