/*
 * Builds CoroutineExceptionHandler instances: one drops every exception, the other passes each
 * exception to a callback and ignores the context.
 */
package com.ixdatra.extensions

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Both objects use the CoroutineExceptionHandler key, so adding one to a context replaces any
 * handler already there.
 */
val emptyErrorHandler: CoroutineExceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {}
}

fun CoroutineErrorHandler(handler: (Throwable) -> Unit): CoroutineExceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        handler(exception)
    }
}
