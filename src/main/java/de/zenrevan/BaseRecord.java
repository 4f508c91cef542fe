package de.zenrevan;

public abstract class BaseRecord extends ArchiveRecord
{

	/**
	 * The reader is passed up unchanged.
	 */
	public BaseRecord(TypedValueReader reader)
	{
		super(reader);
	}

}
