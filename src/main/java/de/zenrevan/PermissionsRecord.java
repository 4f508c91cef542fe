/*
 * Serializable record of an app's permission state: four granted flags and a background location
 * AccessState, each keyed by a PermissionType. It is built either directly from values or by
 * reading the fields back from a TypedValueReader. write emits the same fields in the order the
 * reading constructor takes them. DEFAULT is a record read from PacketBuffer.EMPTY.
 */
package de.zenrevan;

/**
 * Defines app permissions.
 */
public final class PermissionsRecord extends AbstractListNode {
    public final boolean phoneGranted;
    public final boolean locationGranted;
    public final boolean contactsGranted;
    public final boolean usageStatsGranted;

    public final AccessState backgroundLocation;

    @Override
    public void write(ValueWriter sink) throws ArchiveException.WriteException {
        sink.writeBoolean(PermissionType.PHONE, phoneGranted);
        sink.writeBoolean(PermissionType.LOCATION, locationGranted);
        sink.writeBoolean(PermissionType.CONTACTS, contactsGranted);
        sink.writeBoolean(PermissionType.USAGE_STATS, usageStatsGranted);
        // Background location is always written, though the reading constructor only reads it back
        // when the reader reports SDK version 26 or higher.
        sink.writeEnum(PermissionType.BACKGROUND_LOCATION, backgroundLocation);
    }

    @Override
    public String render() {
        return "perm";
    }

    @Override
    public PermissionsRecord reduce(final TypedValueReader input) throws ArchiveException.ReadException {
        return new PermissionsRecord(input);
    }

    public PermissionsRecord(final TypedValueReader input) throws ArchiveException.ReadException {
        super(input);
        this.phoneGranted = input.readFlag(PermissionType.PHONE);
        this.locationGranted = input.readFlag(PermissionType.LOCATION);
        this.contactsGranted = input.readFlag(PermissionType.CONTACTS);
        this.usageStatsGranted = input.readFlag(PermissionType.USAGE_STATS);
        // older archives carry no background location state
        this.backgroundLocation =
                input.getSdkVersion() >= 26 ? ((AccessState) input.readEnum(PermissionType.BACKGROUND_LOCATION,
                        AccessState.class)) :
                        AccessState.UNKNOWN;
    }

    /**
     * Builds a record from live values without any reader, passing null to the base node as
     * LogEntry2's LogEntry constructor does.
     */
    public PermissionsRecord(final boolean phoneGranted,
                             final boolean locationGranted,
                             final boolean contactsGranted,
                             final boolean usageStatsGranted,
                             final AccessState backgroundLocation) {
        super(null);
        this.phoneGranted = phoneGranted;
        this.locationGranted = locationGranted;
        this.contactsGranted = contactsGranted;
        this.usageStatsGranted = usageStatsGranted;
        this.backgroundLocation = backgroundLocation;
    }

    public enum PermissionType implements PacketBuffer.Sink {
        PHONE,
        LOCATION,
        CONTACTS,
        USAGE_STATS,
        BACKGROUND_LOCATION;

        /**
         * Every permission field reports size 0, unlike LogField, where the string fields carry a
         * size.
         */
        @Override
        public int size() {
            return 0;
        }

        public static PermissionType[] all() {
            return new PermissionType[]{PHONE, LOCATION, CONTACTS, USAGE_STATS, BACKGROUND_LOCATION};
        }

        /**
         * Indexed in declaration order, matching values() and all().
         */
        public static final ImmutableArray LOOKUP = ImmutableArray.of(values());
    }


    private static final boolean assertionsOff = true;

    public static final PermissionsRecord DEFAULT;

    static {
        // r stays null if reading the empty buffer throws an ArchiveException, since the assertion
        // is disabled, and DEFAULT is then null.
        PermissionsRecord r = null;
        try {
            r = new PermissionsRecord(PacketBuffer.EMPTY);
        } catch (ArchiveException t) {
            if (!assertionsOff) {
                throw new AssertionError();
            }
        }
        DEFAULT = r;
    }
}
