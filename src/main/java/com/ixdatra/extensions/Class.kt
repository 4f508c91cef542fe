/*
 * Reflection helpers that test whether a class name loads and instantiate through a no-argument
 * constructor.
 */
package com.ixdatra.extensions

/**
 * Any throwable from loading, initializer errors included, counts as absent.
 */
fun classExists(className: String) = runCatching { Class.forName(className) }.isSuccess

@Suppress("DEPRECATION")
inline fun <reified T> Class<*>.instantiate() = getDeclaredConstructor().newInstance() as T
