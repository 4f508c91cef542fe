/*
 * Constant node holding a prefix, a did string and a time. It writes them as two text values and
 * one long under SystemKey keys. reduce never builds a new value and returns null. EMPTY is the
 * only instance built here, with null strings and time 0.
 */
package de.zenrevan;

public final class SystemDisabledEvent extends AbstractListNode
{

	public final String prefix;
	public final String did;
	public final long time;

	private static final boolean assertionsDisabled;

	static
	{
		// This block runs before the one that builds EMPTY, so the flag is already set.
		assertionsDisabled = true;
	}

	@Override
	public boolean isConstant()
	{
		return true;
	}

	@Override
	public void write(ValueWriter writer) throws ArchiveException.WriteException
	{
		writer.writeText(SystemDisabledEvent.SystemKey.PREFIX, this.prefix);
		writer.writeText(SystemDisabledEvent.SystemKey.DID, this.did);
		writer.writeLong(SystemDisabledEvent.SystemKey.TIME, this.time);
	}

	/**
	 * The flag is fixed at true, so this returns null and never throws.
	 */
	@Override
	public BaseExpression reduce(TypedValueReader reader)
	{
		if (!assertionsDisabled)
		{
			throw new AssertionError();
		}
		else
		{
			return null;
		}
	}

	@Override
	public final String render()
	{
		return "sys_disabled";
	}

	public static enum SystemKey implements Settings2.Sized
	{
		/**
		 * Each key's number is what size() reports: 5, 128 and 0.
		 */
		PREFIX(5),
		DID(128),
		TIME(0);

		public final int maxLength;
		public static final ImmutableArray all;

		static
		{
			all = ImmutableArray.of(values());
		}

		private SystemKey(int val)
		{
			this.maxLength = val;
		}

		@Override
		public int size()
		{
			return this.maxLength;
		}
	}

	public final static SystemDisabledEvent EMPTY;

	static
	{
		EMPTY = new SystemDisabledEvent(Settings2.helper);

	}

	/**
	 * The reader is only passed to the superclass; every field gets a fixed null or zero value.
	 */
	public SystemDisabledEvent(NullDataReader reader)
	{
		super(reader);
		this.prefix = null;
		this.did = null;
		this.time = 0L;

	}

}
