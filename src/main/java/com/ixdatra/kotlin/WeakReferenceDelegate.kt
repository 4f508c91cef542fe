/*
 * Property delegate that holds its value only through a weak reference, so reads return null once
 * the value is collected or if none was set; assigning null clears it.
 */
package com.ixdatra.kotlin

import androidx.annotation.Keep
import java.lang.ref.WeakReference
import kotlin.reflect.KProperty

@Keep
class WeakReferenceDelegate<T>() {
    private var reference: WeakReference<T>? = null

    constructor(value: T) : this() {
        reference = WeakReference(value)
    }

    operator fun getValue(thisRef: Any, property: KProperty<*>): T? {
        return reference?.get()
    }

    operator fun setValue(thisRef: Any, property: KProperty<*>, value: T?) {
        reference = value?.let { WeakReference(it) }
    }
}
