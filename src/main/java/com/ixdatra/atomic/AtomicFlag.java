/*
 * One-shot flag: set() succeeds only for the first caller until reset(), so among concurrent
 * callers exactly one wins.
 */
package com.ixdatra.atomic;

import androidx.annotation.Keep;

import java.util.concurrent.atomic.AtomicBoolean;

/** @noinspection unused*/
@Keep
public final class AtomicFlag {

	private final AtomicBoolean flag = new AtomicBoolean(false);

	public boolean isSet() {
		return flag.get();
	}

	/**
	 * Returns true only when this call itself changed the flag from false to true.
	 */
	public boolean set() {
		return flag.compareAndSet(false, true);
	}

	public void require() {
		if (!set()) {
			throw new IllegalArgumentException("Flag is already set");
		}
	}

	public void reset() {
		flag.set(false);
	}
}
