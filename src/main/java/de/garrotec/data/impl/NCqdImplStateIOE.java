/*
 * Holds one environment value and moves it to and from keyed streams. The stream constructor reads
 * the value under Key.ENV, and a(m2) writes it back under the same key. a(k2) builds a new
 * instance from a stream for the b.b_2 machinery. A shared instance n is built once at class load
 * from n1.g_2. If that read throws l2, n is left null, because $assertionsOff is true and no
 * AssertionError is thrown.
 */
package de.garrotec.data.impl;

import de.garrotec.i0;
import de.garrotec.k2;
import de.garrotec.l2;
import de.garrotec.m2;
import de.garrotec.n1;

public final class NCqdImplStateIOE extends b.b_2<NCqdImplStateIOE> {
	static public enum Key implements n1.a {
		ENV;

		static public final i0<Key> _sVec = i0.a(Key.values());

		@Override
		public int size() {
			return 0;
		}

		/**
		 * Returns a new array holding only ENV, in the same order as the single enum constant.
		 */
		static public Key[] all() {
			Key[] aKeys = new Key[1];
			int i = 0;
			aKeys[i++] = ENV;
			return aKeys;
		}
	};

	static private final boolean $assertionsOff;
	static {
		$assertionsOff = true;
	}
	static public final NCqdImplStateIOE n;
	static {
		NCqdImplStateIOE n_ = null;
		try {
			n_ = new NCqdImplStateIOE(n1.g_2);
		}
		catch (l2 e) {
			if(!$assertionsOff) throw new AssertionError();
		}
		n = n_;
	}

	public enum enEnv {
		INDOOR,
		OUTDOOR,
		TRAIN,
		BUS,
		CAR,
		OTHER,
	};

	public final enEnv m;

	public NCqdImplStateIOE(k2 stream) throws l2.e {
		super(stream, false, false);
		// The value is read as an enEnv using the same Key.ENV that a(m2) writes, so both sides
		// must stay on that key.
		m = stream.<Key>b(Key.ENV, enEnv.class);
	}

	/**
	 * Builds the value without a stream by passing null to the superclass; m may itself be null.
	 */
	public NCqdImplStateIOE(enEnv m) {
		super(null, false, false);
		this.m = m;
	}

	@Override
	public NCqdImplStateIOE a(k2 stream) throws l2.e {
		return new NCqdImplStateIOE(stream);
	}

	@Override
	public String e() {
		return "ioe";
	}

	@Override
	public void a(m2 stream) throws l2.g {
		stream.a(Key.ENV, m);
	}
}
