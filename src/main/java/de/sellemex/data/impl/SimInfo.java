/*
 * Holds one SIM slot's index, MCC, MNC, phone number and IMSI. It is either decoded from a
 * TypedValueReader or built from an index, a single code string, a phone number and an IMSI, and
 * write sends it to a ValueWriter keyed by SimField. Before version 20 the MCC and MNC are stored
 * as shorts and turned into strings through NetworkCodes; from version 20 on they are raw strings.
 * write always emits the codes as text, whatever layout they were read from.
 */
package de.sellemex.data.impl;

import de.zenrevan.ArchiveException;
import de.zenrevan.ImmutableArray;
import de.zenrevan.NetworkCodes;
import de.zenrevan.Settings2;
import de.zenrevan.TypedValueReader;
import de.zenrevan.ValueWriter;

/**
 * The SimInfo Event. It contains the combined information of a sim-card (slot)
 *
 */
public final class SimInfo extends DeviceState.StateBase implements DeviceConstants {
   
    public static final SimInfo INSTANCE;
   
    public final byte slotIdx;
    public final String simMcc;
    public final String simMnc;
    public final String phoneNumber;
    public final String imsi;
   
    /**
     * SLOT_IDX uses the no-argument constructor and is the only key with present false and length
     * 0. The codes have length 3, and the phone number and IMSI have 128, as reported by size().
     */
    public static enum SimField implements Settings2.Sized {
       
        SLOT_IDX,
        SIM_MCC(3),
        SIM_MNC(3),
        PHONE_NUMBER(128),
        IMSI(128);
       
        public static final ImmutableArray LOOKUP = ImmutableArray.of(values());
       
        public final int length;   
        public final boolean present;
        private SimField(){ this.length = 0; this.present = false; }
        private SimField(final int length){ this.length = length; this.present = true; }
       
        public static SimField[] all()
        {
            return new SimField[]{
                SLOT_IDX,
                SIM_MCC,
                SIM_MNC,
                PHONE_NUMBER,
                IMSI
           };
        }

        @Override
        public int size() { return length; }
    }

    @Override
    public SimInfo reduce(final TypedValueReader reader) throws ArchiveException.ReadException {
        return new SimInfo(reader);
    }
   
    public SimInfo(final TypedValueReader reader) throws ArchiveException.ReadException {
        super(reader, Settings2.KeyMode.NONE, false);
        final int version = reader.readVersion();
        this.slotIdx = reader.readByte(SimField.SLOT_IDX);
        // A version-19 record reads a short for SIM_MCC and converts it with
        // NetworkCodes.shortToCode; a version-20 record reads the string directly.
        this.simMcc = version >= 20 ? reader.readRawString(SimField.SIM_MCC) : NetworkCodes.shortToCode(reader.readShort(SimField.SIM_MCC));
        // The short path passes this.simMcc, so the MCC line must stay before this one.
        this.simMnc = version >= 20 ? reader.readRawString(SimField.SIM_MNC) : NetworkCodes.formatMncShort(this.simMcc, reader.readShort(SimField.SIM_MNC));
        // The phone number and IMSI are read as raw strings in every version.
        this.phoneNumber = reader.readRawString(SimField.PHONE_NUMBER);
        this.imsi = reader.readRawString(SimField.IMSI);
    }

    @Override
    public void write(final ValueWriter writer) throws ArchiveException.WriteException {
        writer.writeByte(SimField.SLOT_IDX, slotIdx);
        writer.writeText(SimField.SIM_MCC, simMcc);
        writer.writeText(SimField.SIM_MNC, simMnc);

        writer.writeText(SimField.PHONE_NUMBER, phoneNumber);
        writer.writeText(SimField.IMSI, imsi);
    }
   
    @Override
    public String render()
    {
        return "ev_sim";
    }
   
    public SimInfo(final byte index, final String simMnc, final String phoneNumber, final String imsi)
    {
        super(null, Settings2.KeyMode.NONE, false);
        this.slotIdx = index;
        // Both simMcc and simMnc come from the one simMnc argument, through NetworkCodes.getMcc
        // and getMnc respectively; the base receives a null reader.
        this.simMcc = NetworkCodes.getMcc(simMnc);
        this.simMnc = NetworkCodes.getMnc(simMnc);
        this.phoneNumber = phoneNumber;
        this.imsi = imsi;
       
    }

    static {
        // If the constructor throws, i stays null and INSTANCE is null; with assertions enabled,
        // an AssertionError is raised instead.
        SimInfo i = null; try{ i = new SimInfo(Settings2.helper);}catch(ArchiveException el) {assert(false);}
        INSTANCE = i;
    }

}
