/*
 * Holds the state of one SIM slot (its service, call, data-activity and data-connection states
 * plus a roaming flag) and converts it to and from the archive keyed by SimField. Read and write
 * handle the same six fields in the same order with no version checks, so every archived version
 * is read the same way. DEFAULT is built once from Settings2.helper.
 */
package de.sellemex.data.impl;

import de.zenrevan.ArchiveException;
import de.zenrevan.ImmutableArray;
import de.zenrevan.Settings2;
import de.zenrevan.TypedValueReader;
import de.zenrevan.ValueWriter;

public final class SimSample extends DeviceState.StateBase implements DeviceConstants {
    /**
     * Null if the reading constructor throws for Settings2.helper.
     */
    public static final SimSample DEFAULT;
    static {
        SimSample defaultValue = null;
        try {
            defaultValue = new SimSample(Settings2.helper);
        } catch (ArchiveException e) {
            assert(false);
        }
        DEFAULT = defaultValue;
    }


    /**
     * Builds a sample in memory with a null reader. Enum arguments are stored as given, including
     * null.
     */
    public SimSample(byte slotIdx, ServiceState2 serviceState, PhoneCallState callState, DataActivity dataActivity, DataConnectionState dataConnection, boolean roaming) {
        super(null, false, false);
        this.slotIdx = slotIdx;
        this.serviceState = serviceState;
        this.callState = callState;
        this.dataActivity = dataActivity;
        this.dataConnection = dataConnection;
        this.roaming = roaming;
    }


    public SimSample(TypedValueReader reader) throws ArchiveException.ReadException {
        super(reader, false, false);
        // slotIdx is a single byte, so slot indexes must fit in -128 to 127.
        slotIdx = reader.readByte(SimField.SLOT_IDX);
        serviceState = reader.readEnum(SimField.SERVICE_STATE, ServiceState2.class);
        callState = reader.readEnum(SimField.CALL_STATE, PhoneCallState.class);
        dataActivity = reader.readEnum(SimField.DATA_ACTIVITY, DataActivity.class);
        dataConnection = reader.readEnum(SimField.DATA_CONNECTION, DataConnectionState.class);
        roaming = reader.readFlag(SimField.ROAMING);
    }

    @Override
    public void write(ValueWriter writer) throws ArchiveException.WriteException {
        writer.writeByte(SimField.SLOT_IDX, slotIdx);
        writer.writeEnum(SimField.SERVICE_STATE, serviceState);
        writer.writeEnum(SimField.CALL_STATE, callState);
        writer.writeEnum(SimField.DATA_ACTIVITY, dataActivity);
        writer.writeEnum(SimField.DATA_CONNECTION, dataConnection);
        writer.writeBoolean(SimField.ROAMING, roaming);
    }

    @Override
    public String render() {
        return "sim2";
    }

    /**
     * Builds a new sample from reader; this instance is not consulted.
     */
    @Override
    public SimSample reduce(TypedValueReader reader) throws ArchiveException.ReadException {
        return new SimSample(reader);
    }



    /**
     * SLOT_IDX and ROAMING are the non-optional keys, and the four state enums are optional. size
     * is 0 for every key.
     */
    public enum SimField implements Settings2.Sized {
        SLOT_IDX(false), SERVICE_STATE(true), CALL_STATE(true), DATA_ACTIVITY(true), DATA_CONNECTION(true), ROAMING(false);


        /**
         * Returns a fresh array on each call, in declaration order.
         */
        public static SimField[] allValues() {
            return new SimField[]{SLOT_IDX, SERVICE_STATE, CALL_STATE, DATA_ACTIVITY, DATA_CONNECTION, ROAMING};
        }

        public final boolean optional;

        SimField(boolean optional) {
            this.optional = optional;
        }

        public static final ImmutableArray<SimField> LOOKUP = ImmutableArray.of(SimField.values());

        @Override
        public int size() {
            return 0;
        }
    }


    public final byte slotIdx;
    public final ServiceState2 serviceState;
    public final PhoneCallState callState;
    public final DataActivity dataActivity;
    public final DataConnectionState dataConnection;
    public final boolean roaming;
}
