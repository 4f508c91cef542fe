/*
 * Records one traceroute run: start and end times, a ResultCode3 and a NetworkType4, the server
 * address, the hop strings, the rtt floats and an error message. write stores the eight
 * TracerouteField keys in order. The reading constructor, used by reduce, reads them back in the
 * same order with no version checks. Unlike the other entries here, the class is not final, and
 * reduce is typed to return DataEntry.
 */
package de.sellemex.data.impl;

import de.zenrevan.ArchiveException;
import de.zenrevan.DataEntry;
import de.zenrevan.ImmutableArray;
import de.zenrevan.NetworkType4;
import de.zenrevan.ResultCode3;
import de.zenrevan.Settings2;
import de.zenrevan.TypedValueReader;
import de.zenrevan.ValueWriter;

public class Traceroute extends DeviceState.StateBase {
    
    public static final Traceroute INSTANCE;
    
    public final long startTime;
    
    public final long endTime;
    
    public final ResultCode3 result;
    
    public final NetworkType4 network;
    
    public final String serverAddress;
    
    public final String[] hops;
    
    public final float[] rttValues;
    
    public final String errorMessage;
    
    @Override
    public String render() {
        return "traceroute";
    }
    
    @Override
    public DataEntry reduce(final TypedValueReader reader) throws ArchiveException.ReadException {
        // Builds a new Traceroute from the reader and leaves this instance unchanged.
        return new Traceroute(reader);
    }
    
    public Traceroute(final TypedValueReader reader) throws ArchiveException.ReadException {
        // Reads all eight keys regardless of version, the optional ones included.
        super(reader, false, false);
        this.startTime = reader.readLongValue(TracerouteField.start_time);
        this.endTime = reader.readLongValue(TracerouteField.end_time);
        this.result = reader.readEnum(TracerouteField.result, ResultCode3.class);
        this.network = reader.readEnum(TracerouteField.network, NetworkType4.class);
        this.serverAddress = reader.readRawString(TracerouteField.server_adr);
        this.hops = reader.readStringArray(TracerouteField.hop);
        this.rttValues = reader.readFloatArray(TracerouteField.rtt);
        this.errorMessage = reader.readRawString(TracerouteField.error_message);
    }
    
    /**
     * Writes in the same order the reading constructor reads.
     */
    @Override
    public void write(final ValueWriter h) throws ArchiveException.WriteException {
        h.writeLong(TracerouteField.start_time, this.startTime);
        h.writeLong(TracerouteField.end_time, this.endTime);
        h.writeEnum(TracerouteField.result, this.result);
        h.writeEnum(TracerouteField.network, this.network);
        h.writeText(TracerouteField.server_adr, this.serverAddress);
        h.writeStringArray(TracerouteField.hop, this.hops);
        h.writeFloatArray(TracerouteField.rtt, this.rttValues);
        h.writeText(TracerouteField.error_message, this.errorMessage);
    }
    
    /**
     * hops and rttValues keep the caller's arrays as passed, with no copy, so later changes to
     * those arrays show through the public fields.
     */
    public Traceroute(final long startTime, final long endTime, final ResultCode3 result, final NetworkType4 network, final String serverAddress, final String[] hops, final float[] rttValues, final String errorMessage) {
        super(null, false, false);
        this.startTime = startTime;
        this.endTime = endTime;
        this.result = result;
        this.network = network;
        this.serverAddress = serverAddress;
        this.hops = hops;
        this.rttValues = rttValues;
        this.errorMessage = errorMessage;
    }
    
    static {
        Traceroute instance;
        try {
            // As in the other entries, INSTANCE ends up null if reading from Settings2.helper
            // throws.
            instance = new Traceroute(Settings2.helper);
        }
        catch (ArchiveException readExc) {
            assert true;
            instance = null;
        }
        INSTANCE = instance;
    }
    
    /**
     * Keys are lower case, unlike the upper-case keys of the other entries. hop, rtt and
     * error_message are flagged optional through the boolean constructor, the first five are not,
     * and every key reports size 30.
     */
    public enum TracerouteField implements Settings2.Sized {
        start_time, 
        end_time, 
        result, 
        network, 
        server_adr, 
        hop(true), 
        rtt(true), 
        error_message(true);
        
        public static final ImmutableArray TABLE;
        
        public final boolean optional;
        
        public static final TracerouteField[] allValues() {
            return new TracerouteField[] { TracerouteField.start_time, TracerouteField.end_time, TracerouteField.result, TracerouteField.network, TracerouteField.server_adr, TracerouteField.hop, TracerouteField.rtt, TracerouteField.error_message };
        }
        
        TracerouteField() {
            this.optional = false;
        }
        
        private TracerouteField(final boolean optional) {
            this.optional = optional;
        }
        
        @Override
        public int size() {
            return 30;
        }
        
        static {
            TABLE = ImmutableArray.of(values());
        }
    }
}
