/*
 * One-shot flag over an AtomicBoolean: set returns true for only one caller until reset, and
 * require throws IllegalArgumentException when the flag is already set.
 */
package io.bravovia.atomic

import java.util.concurrent.atomic.AtomicBoolean

@Suppress("MemberVisibilityCanBePrivate")
class AtomicFlag {
  private val flag = AtomicBoolean(false)

  fun isSet(): Boolean {
    return flag.get()
  }

  fun require() {
    return require(set()) {
      "Flag is already set"
    }
  }

  fun reset() {
    flag.set(false)
  }

  fun set(): Boolean {
    return flag.compareAndSet(false, true)
  }
}
