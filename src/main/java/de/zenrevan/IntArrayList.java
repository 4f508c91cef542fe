package de.zenrevan;

import java.io.Serializable;

/**
 * Growable int list. Both fields are transient, so default serialization writes neither of them.
 */
public final class IntArrayList implements Serializable
{
	private static final boolean assertionsOff = true;
	public static final int[] EMPTY = new int[0];

	public transient int size;
	public transient int[] data;

	public IntArrayList(int initialCapacity) {
		this.ensureCapacity(initialCapacity);
	}

	public int capacity() {
		return this.data == null ? 0 : this.data.length;
	}

	public int get(int position) {
		if (!assertionsOff) {
			boolean rangeOk = (position >= 0 && position < this.size);
			if (!rangeOk) {
				throw new AssertionError();
			}
		}

		return this.data[position];
	}

	public boolean contentEquals(final IntArrayList other) {
		if (other == null) {
			return false;
		}
		else if (other.size != this.size) {
			return false;
		}
		else if (this.size != 0 && this.data != other.data) {
			for (int i = this.size - 1; i >= 0; --i) {
				if (this.data[i] != other.data[i]) {
					return false;
				}
			}

			return true;
		}
		else {
			return true;
		}
	}

	public void clear() {
		// Keeps the array, so the capacity stays.
		this.size = 0;
	}

	public void add(int value) {
		if (this.size >= this.capacity()) {
			this.ensureCapacity(-1);
		}

		this.data[this.size++] = value;
	}

	public boolean equals(final Object other) {
		return !(other instanceof IntArrayList) ? false : this.contentEquals((IntArrayList)other);
	}

	public int count() {
		return this.size;
	}

	/**
	 * A negative argument grows the array: 0 becomes 10, otherwise the capacity doubles, but grows
	 * by at most 10,000,000 (10→20, 20,000,000→30,000,000). A positive argument above capacity
	 * sets it exactly. The array never shrinks.
	 */
	public void ensureCapacity(int minCapacity) {
		int currentCapacity = this.capacity();

		if (minCapacity < 0 || minCapacity > currentCapacity) {
			int newCapacity;

			// a negative value requests growth by the current capacity (at most 10,000,000)
			if (minCapacity < 0) {
				if (currentCapacity == 0) {
					newCapacity = 10;
				}
				else {
					newCapacity = currentCapacity + Math.min(10000000, currentCapacity);
				}
			}
			else {
				newCapacity = minCapacity;
			}

			int[] newData = new int[newCapacity];
			if (this.size > 0) {
				System.arraycopy(this.data, 0, newData, 0, this.size);
			}

			this.data = newData;
		}
	}

	@Override
	public String toString() {
		StringBuilder _sb = new StringBuilder(1000);

		_sb.append('(');
		for (int i = 0; i < this.size; ++i) {
			if (i > 0) {
				_sb.append(',');
			}

			_sb.append(this.data[i]);
		}

		_sb.append(')');
		return _sb.toString();
	}

	@Override
	public int hashCode() {
		return 0;
	}

}
