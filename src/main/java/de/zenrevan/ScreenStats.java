/*
 * Record of screen-on, screen-off and screen-present counts, each with a time in whole seconds.
 * write stores the six values under ScreenKey keys in a fixed order, and the reader constructor
 * reads them back in that same order, so the two must stay in step. The long-argument constructor
 * converts raw times through toSeconds. DEFAULT is built once, from Settings2.helper.
 */
package de.zenrevan;

public class ScreenStats extends AbstractListNode
{

	public final short screenOnCount;
	public final int screenOnTime;
	public final short screenOffCount;
	public final int screenOffTime;
	public final short screenPresentCount;
	public final int screenPresentTime;

	private static final boolean assertionsDisabled;

	public static final ScreenStats DEFAULT;

	static
	{
		// The flag is fixed at true, so a read failure below leaves DEFAULT null rather than
		// throwing an AssertionError.
		assertionsDisabled = true;
		ScreenStats freshANS;

		try
		{
			freshANS = new ScreenStats(Settings2.helper);

		}
		catch (ArchiveException e)
		{
			if (!assertionsDisabled)
			{
				throw new AssertionError();
			}

			freshANS = null;

		}

		DEFAULT = freshANS;

	}

	@Override
	public void write(ValueWriter writer) throws ArchiveException.WriteException
	{
		// This order must match the reads in the TypedValueReader constructor.
		writer.writeShort(ScreenStats.ScreenKey.SCREEN_ON_COUNT, this.screenOnCount);
		writer.writeInt(ScreenStats.ScreenKey.SCREEN_ON_TIME, this.screenOnTime);
		writer.writeShort(ScreenStats.ScreenKey.SCREEN_OFF_COUNT, this.screenOffCount);
		writer.writeInt(ScreenStats.ScreenKey.SCREEN_OFF_TIME, this.screenOffTime);
		writer.writeShort(ScreenStats.ScreenKey.SCREEN_PRESENT_COUNT, this.screenPresentCount);
		writer.writeInt(ScreenStats.ScreenKey.SCREEN_PRESENT_TIME, this.screenPresentTime);
	}

	@Override
	public ScreenStats reduce(TypedValueReader val) throws ArchiveException.ReadException
	{
		return new ScreenStats(val);
	}

	@Override
	public String render()
	{
		return "screen";
	}

	/**
	 * The division truncates toward zero before floor runs, so floor has no effect: 2500 gives 2
	 * and -1500 gives -1. The conversion from double clamps values beyond the int range to its
	 * limits.
	 */
	public final int toSeconds(long val)
	{
		val /= (long) 1000;
		return new Double(Math.floor(val)).intValue();
	}

	/**
	 * Every key is non-optional and reports size 30; all holds the keys in declaration order.
	 */
	public static enum ScreenKey implements Settings2.Sized
	{
		SCREEN_ON_COUNT,
		SCREEN_ON_TIME,
		SCREEN_OFF_COUNT,
		SCREEN_OFF_TIME,
		SCREEN_PRESENT_COUNT,
		SCREEN_PRESENT_TIME;

		public final boolean optional;
		public static final ImmutableArray all;

		static
		{
			all = ImmutableArray.of(values());
		}

		private ScreenKey()
		{
			this.optional = false;
		}

		@Override
		public int size()
		{
			return 30;
		}
	}

	public ScreenStats(TypedValueReader reader) throws ArchiveException.ReadException
	{
		super(reader);
		this.screenOnCount = reader.readShort(ScreenStats.ScreenKey.SCREEN_ON_COUNT);
		this.screenOnTime = reader.readInt(ScreenStats.ScreenKey.SCREEN_ON_TIME);
		this.screenOffCount = reader.readShort(ScreenStats.ScreenKey.SCREEN_OFF_COUNT);
		this.screenOffTime = reader.readInt(ScreenStats.ScreenKey.SCREEN_OFF_TIME);
		this.screenPresentCount = reader.readShort(ScreenStats.ScreenKey.SCREEN_PRESENT_COUNT);
		this.screenPresentTime = reader.readInt(ScreenStats.ScreenKey.SCREEN_PRESENT_TIME);

	}

	/**
	 * Each time argument is divided by 1000 through toSeconds, while the counts are stored
	 * unchanged.
	 */
	public ScreenStats(short cntOn, long usOn, short cntOff, long sOff, short cntPr, long sPr)
	{
		super(null);
		this.screenOnCount = cntOn;
		this.screenOnTime = toSeconds(usOn);
		this.screenOffCount = cntOff;
		this.screenOffTime = toSeconds(sOff);
		this.screenPresentCount = cntPr;
		this.screenPresentTime = toSeconds(sPr);

	}

}
