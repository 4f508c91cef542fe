/*
 * Closes a socket, returning any close error inside the Result instead of throwing.
 */
package io.draderia.sdk

import java.net.Socket

internal fun Socket.closeQuietly(): Result<Unit> = runCatching { close() }
