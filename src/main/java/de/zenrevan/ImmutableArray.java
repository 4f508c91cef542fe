/*
 * Read-only, random-access sequence stored in a single array, with an empty sequence stored as
 * null. It offers lookup, search, iteration and comparison with other ImmutableArray and
 * ObjectList instances. The enums in this package use of() to expose their values. The assertions
 * flag is fixed at true, so none of the AssertionError branches ever fire. Callers must keep
 * indexes in range themselves.
 */
package de.zenrevan;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;
import java.util.RandomAccess;

public class ImmutableArray<T> implements Serializable, RandomAccess, Iterable<T>
{

	private static final boolean assertionsDisabled;

	static
	{
		assertionsDisabled = true;
	}

	/**
	 * Either null or a non-empty array, never of length zero; isEmpty and size rely on this.
	 */
	public final Object[] elements;


	@SafeVarargs
	public static <T> ImmutableArray<T> of(T... val)
	{
		return new ImmutableArray<T>((Object[]) val);

	}

	public ImmutableArray(ObjectList val)
	{
		if (val == null || val.isEmpty()) this.elements = null;
		else this.elements = val.copy().toArray();

	}

	/**
	 * The array is copied shallowly, so changes to the caller's array later do not show here.
	 */
	public ImmutableArray(Object... values)
	{
		super();
		if ((values == null) || (values.length == 0))
			this.elements = null;
		else
			this.elements = ((Object[]) values.clone());

	}

	@Override
	public int hashCode()
	{
		// Every instance hashes to 0, which keeps the hash consistent with equals for both kinds
		// of comparison.
		return 0;

	}

	/**
	 * null is matched by reference and other values through val.equals. A start at or past size()
	 * gives -1, and start must not be negative.
	 */
	public final int indexOfFrom(Object val, int start)
	{
		int result = -1;

		if (val == null)
		{
			for (int i = start; i < size(); ++i)
			{
				if (this.elements[i] == null)
				{
					result = i;

					break;
				}
			}

		} // end if null
		else
		{
			int i = start;
			boolean done = false;

			while (!done && i < size())
			{
				if (val.equals(this.elements[i]))
				{
					result = i;
					done = true;

				}
				else ++i;
			}

		}

		return result;

	}

	public final boolean equalsList(ObjectList other)
	{
		if (other == null) return false;
		if (this.size() != other.size()) return false;

		// Sizes are compared first, and only then is the element-by-element comparison handed to
		// ObjectList.
		return (new ObjectList(this.elements)).equalsList(other);

	}

	@Override
	public boolean equals(Object other)
	{
		return other instanceof ObjectList?
		this.equalsList((ObjectList) other): (other instanceof ImmutableArray?
		this.equalsArray((ImmutableArray) other): false);

	}

	public final Object[] toArray()
	{
		// An empty array gives null; otherwise a shallow copy is returned.
		if (this.isEmpty()) return null;
		return this.elements.clone();

	}

	@SuppressWarnings("unchecked")
	public final T get(int val)
	{
		// The index is not checked because the flag is true, so a bad index, or any index on an
		// empty array, throws from the array access.
		if (!assertionsDisabled && (val < 0 || val >= size())) throw new AssertionError();

		return (T) this.elements[val];

	}

	public final int indexOf(Object val)
	{
		return this.indexOfFrom(val, 0);

	}

	@Override
	public Iterator<T> iterator()
	{
		return new ArrayIterator();
	}

	@SuppressWarnings("unchecked")
	public final T last()
	{
		if (this.isEmpty()) return null;
		else return (T) this.elements[this.size() - 1];
	}

	public final boolean equalsArray(ImmutableArray other)
	{
		// Arrays.equals treats two null arrays as equal, so any two empty instances are equal.
		return this == other || other != null && Arrays.equals(this.elements, other.elements);
	}

	public final boolean isEmpty()
	{
		return this.elements == null;
	}

	public final int size()
	{
		return this.elements == null ? 0 : this.elements.length;
	}

	public class ArrayIterator implements Iterator<T>
	{
		public int cursor = 0;

		ArrayIterator()
		{
			super();
		}

		@Override
		public final boolean hasNext()
		{
			return this.cursor < ImmutableArray.this.size();
		}

		@Override
		@SuppressWarnings("unchecked")
		public final T next()
		{
			if (!assertionsDisabled && this.cursor >= ImmutableArray.this.size())
			{
				throw new AssertionError();
			}
			try
			{
				// The cursor is read and then advanced; call next only after hasNext returns true.
				return (T) ImmutableArray.this.elements[this.cursor++];
			}
			catch (IndexOutOfBoundsException e)
			{
				// Past the end, next returns null and leaves the cursor at size() instead of
				// throwing.
				this.cursor = ImmutableArray.this.size();
				return null;
			}
		}

		@Override
		public void remove()
		{
			// Removal does nothing, since the flag is true: nothing is thrown and the array stays
			// the same.
			if (!assertionsDisabled)
			{
				throw new AssertionError();
			}
		}
	}
}
