/*
 * Records screen state (the on/off and user-present flags, the current and total screen-on time,
 * and an on-count) and converts it to and from the archive keyed by ScreenField. The in-memory
 * constructor divides both given times by 1000 into int values. The reading constructor takes the
 * stored ints as they are, so archived times are already in the divided unit.
 */
package de.sellemex.data.impl;

import de.zenrevan.ArchiveException;
import de.zenrevan.ArchiveRecord;
import de.zenrevan.ImmutableArray;
import de.zenrevan.Settings2;
import de.zenrevan.TypedValueReader;
import de.zenrevan.ValueWriter;

@SuppressWarnings("WeakerAccess")
public class ScreenSample extends DeviceState.StateBase {

    /**
     * Set once at class load from Settings2.helper, and left null if that read throws.
     */
    public static final ScreenSample DEFAULT;
    static {
        ScreenSample defaultValue = null;
        try {
            defaultValue = new ScreenSample(Settings2.helper);
        } catch (ArchiveException e) {
            assert(false);
        }
        DEFAULT = defaultValue;
    }


    /**
     * Builds a sample in memory with a null reader, converting both times through toSeconds.
     */
    public ScreenSample(boolean screenOn, boolean userPresent, long screenOnTime, long screenOnTotalTime, short screenOnCount) {
        super(null, false, false);
        this.screenOn = screenOn;
        this.userPresent = userPresent;
        this.screenOnTime = toSeconds(screenOnTime);
        this.screenOnTotalTime = toSeconds(screenOnTotalTime);
        this.screenOnCount = screenOnCount;
    }

    /**
     * The long division truncates before Math.floor runs, so 5999 gives 5 and -1500 gives -1. The
     * double-to-int conversion clamps results beyond int range to Integer.MAX_VALUE or
     * Integer.MIN_VALUE.
     */
    private int toSeconds(long screenOnTime) {
        return (new Double(Math.floor(screenOnTime / 1000L))).intValue();
    }


    public ScreenSample(TypedValueReader reader) throws ArchiveException.ReadException {
        super(reader, false, false);
        this.screenOn = reader.readFlag(ScreenField.IS_SCREEN_ON);
        this.userPresent = reader.readFlag(ScreenField.IS_USER_PRESENT);
        // Stored times are already converted, so toSeconds is not applied again here.
        this.screenOnTime = reader.readInt(ScreenField.SCREEN_ON_TIME);
        this.screenOnTotalTime = reader.readInt(ScreenField.SCREEN_ON_TOTAL_TIME);
        this.screenOnCount = reader.readShort(ScreenField.SCREEN_ON_COUNT);
    }

    @Override
    public ArchiveRecord reduce(TypedValueReader reader) throws ArchiveException.ReadException {
        return new ScreenSample(reader);
    }

    @Override
    public void write(ValueWriter writer) throws ArchiveException.WriteException {
        writer.writeBoolean(ScreenField.IS_SCREEN_ON, screenOn);
        writer.writeBoolean(ScreenField.IS_USER_PRESENT, userPresent);
        writer.writeInt(ScreenField.SCREEN_ON_TIME, screenOnTime);
        writer.writeInt(ScreenField.SCREEN_ON_TOTAL_TIME, screenOnTotalTime);
        writer.writeShort(ScreenField.SCREEN_ON_COUNT, screenOnCount);

    }

    @Override
    public String render() {
        return "screen_sample";
    }

    /**
     * All five keys are non-optional and report size 30.
     */
    public enum ScreenField implements Settings2.Sized {
        IS_SCREEN_ON, IS_USER_PRESENT, SCREEN_ON_TIME, SCREEN_ON_TOTAL_TIME, SCREEN_ON_COUNT;

        public static ScreenField[] allValues() { return new ScreenField[]{IS_SCREEN_ON, IS_USER_PRESENT, SCREEN_ON_TIME, SCREEN_ON_TOTAL_TIME, SCREEN_ON_COUNT};}

        public final boolean optional;
        ScreenField() {
            this.optional = false;
        }

        public static final ImmutableArray<ScreenField> LOOKUP = ImmutableArray.of(ScreenField.values());

        @Override
        public int size() {
            return 30;
        }
    }


    public final boolean screenOn;
    public final boolean userPresent;
    public final int screenOnTime;
    public final int screenOnTotalTime;
    public final short screenOnCount;
}
