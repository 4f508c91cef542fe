/*
 * Holds one latency measurement as immutable fields and converts it to and from the archive format
 * through TypedValueReader and ValueWriter, keyed by the LatencyField enum. The reading
 * constructor checks reader.version() for each later field and leaves a field null when that
 * version lacks it. write emits every field, in the same order the reading constructor reads them.
 * DEFAULT is built once from Settings2.helper through the reading constructor, and reduce builds a
 * fresh sample from any reader without using this instance's values.
 */
package de.sellemex.data.impl;

import de.zenrevan.ArchiveException;
import de.zenrevan.ImmutableArray;
import de.zenrevan.NetworkType3;
import de.zenrevan.NetworkType4;
import de.zenrevan.Protocol;
import de.zenrevan.ExitCode;
import de.zenrevan.Settings2;
import de.zenrevan.TypedValueReader;
import de.zenrevan.ValueWriter;

@SuppressWarnings("ALL")
public final class LatencySample extends DeviceState.StateBase {
    /**
     * Assigned through a local variable so the final field is set exactly once. If the reading
     * constructor throws, DEFAULT stays null, and assert(false) only stops class loading when
     * assertions are enabled.
     */
    public static final LatencySample DEFAULT;
    static {
        LatencySample defaultValue = null;
        try {
            defaultValue = new LatencySample(Settings2.helper);
        } catch (ArchiveException e) {
            assert(false);
        }
        DEFAULT = defaultValue;
    }


    /**
     * Builds a sample in memory and passes a null reader to the superclass. The arrays are stored
     * as the given references, not copied, so callers must not change them afterwards.
     */
    public LatencySample(long latencyTimestamp, String serverAddress, float[] latencies, String[] ipv4, String[] serverIp6, NetworkType3[] technology, NetworkType4[] connection, ExitCode[] exitCode, Protocol type, short[] dnsTime, short[] tcpTime, short[] tlsTime, String tlsProtocol) {
        super(null, false, false);
        this.latencyTimestamp = latencyTimestamp;
        this.serverAddress = serverAddress;
        this.latencies = latencies;
        this.ipv4 = ipv4;
        this.technology = technology;
        this.connection = connection;
        this.exitCode = exitCode;
        this.type = type;
        this.dnsTime = dnsTime;
        this.tcpTime = tcpTime;
        this.tlsTime = tlsTime;
        this.tlsProtocol = tlsProtocol;
    }


    public LatencySample(TypedValueReader reader) throws ArchiveException.ReadException {
        super(reader, false, false);
        latencyTimestamp = reader.readLongValue(LatencyField.latency_timestamp);
        serverAddress = reader.readStringAlt(LatencyField.server_adr);
        latencies = reader.readFloatArray(LatencyField.latency);
        // The three timing arrays exist only after version 62. For version 62 or earlier they stay
        // null, and so does tlsProtocol below.
        dnsTime = (reader.version() > 62)? reader.readShortArray(LatencyField.dns_time) : null;
        tcpTime = (reader.version() > 62)? reader.readShortArray(LatencyField.tcp_time) : null;
        tlsTime = (reader.version() > 62)? reader.readShortArray(LatencyField.tls_time) : null;
        // Each field has its own threshold: ipv4 and technology need version 33 or later,
        // connection 34, exitCode 46 and type 60. For example, a version 40 record gets ipv4,
        // technology and connection, but a null exitCode and a null type.
        ipv4 = (reader.version() > 32)? reader.readStringArray(LatencyField.ipv4) : null;
        technology = (reader.version() > 32) ? reader.readEnumArray(LatencyField.technology, NetworkType3.class) : null;
        connection = (reader.version() > 33) ? reader.readEnumArray(LatencyField.connection, NetworkType4.class) : null;
        exitCode = (reader.version() > 45) ? reader.readEnumArray(LatencyField.exit_code, ExitCode.class) : null;
        tlsProtocol = (reader.version() > 62) ? reader.readStringAlt(LatencyField.tls_protocol) : null;
        type = (reader.version() > 59)? reader.readEnum(LatencyField.type, Protocol.class) : null;
    }

    @Override
    public void write(ValueWriter writer) throws ArchiveException.WriteException {
        writer.writeLong(LatencyField.latency_timestamp, latencyTimestamp);
        writer.writeTag(LatencyField.server_adr, serverAddress);
        writer.writeFloatArray(LatencyField.latency, latencies);

        writer.writeShortArray(LatencyField.dns_time, dnsTime);
        writer.writeShortArray(LatencyField.tcp_time, tcpTime);
        writer.writeShortArray(LatencyField.tls_time, tlsTime);

        writer.writeStringArray(LatencyField.ipv4, ipv4);
        // The enum arrays go through writeEnumWithDefault, and each call is handed that enum's
        // unknown constant as its default argument.
        writer.writeEnumWithDefault(LatencyField.technology, technology, NetworkType3.unknown);
        writer.writeEnumWithDefault(LatencyField.connection, connection, NetworkType4.UNKNOWN);
        writer.writeEnumWithDefault(LatencyField.exit_code, exitCode, ExitCode.UNKNOWN);
        writer.writeTag(LatencyField.tls_protocol, tlsProtocol);
        writer.writeEnum(LatencyField.type, type);
    }

    @Override
    public String render() {
        return "latency";
    }

    @Override
    public LatencySample reduce(TypedValueReader reader) throws ArchiveException.ReadException {
        return new LatencySample(reader);
    }

    /**
     * Field keys for this record. optional is false only for latency_timestamp, server_adr and
     * latency, and size reports 30 for every key.
     */
    public enum LatencyField implements Settings2.Sized {
        latency_timestamp, server_adr,
        latency, dns_time(true), tcp_time(true), tls_time(true),
        ipv4(true), technology(true), connection(true),
        exit_code(true), tls_protocol(true), type(true);

        /**
         * Returns a new array on each call, listing the constants in declaration order, so callers
         * may change it freely.
         */
        public static LatencyField[] allValues() { return new LatencyField[] {latency_timestamp, server_adr, latency, dns_time, tcp_time, tls_time, ipv4, technology, connection, exit_code, tls_protocol, type}; }

        public final boolean optional;
        LatencyField() {
            this.optional = false;
        }

        LatencyField(boolean optional) {
            this.optional = optional;
        }

        public static final ImmutableArray<LatencyField> LOOKUP = ImmutableArray.of(LatencyField.values());

        @Override
        public int size() {
            return 30;
        }
    }

    public final long latencyTimestamp;

    public final String serverAddress;
    public final float[] latencies;

    public final short[] dnsTime;
    public final short[] tcpTime;
    public final short[] tlsTime;

    public final String[] ipv4;
    public final NetworkType3[] technology;
    public final NetworkType4[] connection;

    public final ExitCode[] exitCode;

    public final String tlsProtocol;



    public final Protocol type;
}
