/*
 * Holds the outcome of one transfer test (direction, result code, network type, timing and data
 * counters) and converts it to and from the archive format keyed by PerformanceField. Unlike the
 * other samples here, both constructors pass Settings2.KeyMode.USE_ID to the superclass. The
 * reading constructor fills dataFlow, nextTest and responseCode only for newer versions and uses
 * null or MIN_VALUE otherwise. write emits all eleven fields unconditionally, and DEFAULT is built
 * from Settings2.helper at class load.
 */
package de.sellemex.data.impl;

import de.zenrevan.ArchiveException;
import de.zenrevan.ArchiveRecord;
import de.zenrevan.ImmutableArray;
import de.zenrevan.NetworkType4;
import de.zenrevan.ResultCode;
import de.zenrevan.Settings2;
import de.zenrevan.TransferDirection;
import de.zenrevan.TypedValueReader;
import de.zenrevan.ValueWriter;

@SuppressWarnings("WeakerAccess")
public class PerformanceSample extends DeviceState.StateBase {


    public static final PerformanceSample DEFAULT;
    static {
        PerformanceSample defaultValue = null;
        try {
            defaultValue = new PerformanceSample(Settings2.helper);
        } catch (ArchiveException e) {
            assert(false);
        }
        DEFAULT = defaultValue;
    }

    /**
     * Builds a sample in memory with a null reader. dataFlow keeps the caller's array reference.
     */
    public PerformanceSample(TransferDirection testType, ResultCode result, NetworkType4 network, long testInitiated, long testStarted, long testEnded, long startData, long endData, int[] dataFlow, long nextTest, int responseCode)   {
        super(null, Settings2.KeyMode.USE_ID, false);
        this.testType = testType;
        this.result = result;
        this.network = network;

        this.testInitiated = testInitiated;
        this.testStarted = testStarted;
        this.testEnded = testEnded;

        this.startData = startData;
        this.endData = endData;

        this.dataFlow = dataFlow;
        this.nextTest = nextTest;
        this.responseCode = responseCode;

    }

    public PerformanceSample(TypedValueReader reader) throws ArchiveException.ReadException {
        super(reader, Settings2.KeyMode.USE_ID, false);

        this.testType = reader.readEnum(PerformanceField.test_type, TransferDirection.class);
        this.result = reader.readEnum(PerformanceField.result, ResultCode.class);
        this.network = reader.readEnum(PerformanceField.network, NetworkType4.class);

        this.testInitiated = reader.readLongValue(PerformanceField.test_initiated);
        testStarted = reader.readLongValue(PerformanceField.test_started);
        testEnded = reader.readLongValue(PerformanceField.test_ended);

        // The data counters are read with readLongOrZero but written with writeTimestamp, so
        // change both sides together to keep the round trip matching.
        startData = reader.readLongOrZero(PerformanceField.start_data);
        endData = reader.readLongOrZero(PerformanceField.end_data);

        // dataFlow needs version 56 or later and stays null before that. nextTest and responseCode
        // need 57 or later and otherwise fall back to Long.MIN_VALUE and Integer.MIN_VALUE, so a
        // version 56 record has dataFlow but no next test or response code.
        dataFlow = (reader.version() > 55)? reader.readIntArray(PerformanceField.data_flow) : null;
        nextTest = (reader.version() > 56)? reader.readLongValue(PerformanceField.next_test) : Long.MIN_VALUE;
        responseCode = (reader.version() > 56)? reader.readInt(PerformanceField.response_code) : Integer.MIN_VALUE;
    }


    /**
     * Returns a fresh sample built from reader; this instance's values are not used.
     */
    @Override
    public ArchiveRecord reduce(TypedValueReader reader) throws ArchiveException.ReadException {
        return new PerformanceSample(reader);
    }

    @Override
    public void write(ValueWriter writer) throws ArchiveException.WriteException {
        writer.writeEnum(PerformanceField.test_type, testType);
        writer.writeEnum(PerformanceField.result, result);
        writer.writeEnum(PerformanceField.network, network);

        writer.writeLong(PerformanceField.test_initiated, testInitiated);
        writer.writeLong(PerformanceField.test_started, testStarted);
        writer.writeLong(PerformanceField.test_ended, testEnded);

        writer.writeTimestamp(PerformanceField.start_data, startData);
        writer.writeTimestamp(PerformanceField.end_data, endData);

        writer.writeIntArray(PerformanceField.data_flow, dataFlow);

        // These are written even when they hold the MIN_VALUE fallbacks from an older record, so
        // rewriting such a record emits those values.
        writer.writeLong(PerformanceField.next_test, nextTest);
        writer.writeInt(PerformanceField.response_code, responseCode);
    }

    @Override
    public String render() {
        return "performance";
    }

    /**
     * test_type, result, network, test_initiated and start_data are the non-optional keys, and
     * size is 30 for every key.
     */
    public enum PerformanceField implements Settings2.Sized {
        test_type, result, network, test_initiated, test_started(true), test_ended(true), start_data, end_data(true), data_flow(true), next_test(true), response_code(true);

        /**
         * Returns a fresh array on each call, in declaration order.
         */
        public static PerformanceField[] allValues() { return new PerformanceField[] {test_type, result, network, test_initiated, test_started, test_ended, start_data, end_data, data_flow, next_test, response_code}; }

        public static final ImmutableArray<PerformanceField> LOOKUP = ImmutableArray.of(PerformanceField.values());

        public final boolean optional;
        PerformanceField() {
            this.optional = false;
        }

        PerformanceField(boolean optional) {
            this.optional = optional;
        }

        @Override
        public int size() {
            return 30;
        }
    }


    public final TransferDirection testType;
    public final ResultCode result;
    public final NetworkType4 network;

    public final long testInitiated;
    public final long testStarted;
    public final long testEnded;

    public final long startData;
    public final long endData;

    public final int[] dataFlow;
    public final long nextTest;
    public final int responseCode;
}
