/*
 * Hilfsfunktionen, um auf Google Play Services [Task]-Verarbeitung mit Kotlin Coroutines laufen zu lassen.
 *
 * Dieses Dokument enthält *Funktionen* um einen Task zu warten, einen Task zu abbrechen
 * und um einen Task als Deferred zu erhalten.
 *
 * Die *Cancellable*-Funktionen cancellen den Task, wenn die Coroutine gecancellt wird.
 * Daher solllten andere Coroutinen dafür genutzt werden, wenn der Task jedenfalls ausgeführt werden soll.
 */
@file:JvmName("TaskAwaitUtils")

package de.pellatec.truth

import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.Task
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Wartet asynchron auf den Abschluss oder den [Task]-Fehler.
 *
 * Die ausführende Task wird *nicht* abgebrochen, wenn diese Coroutine abgebrochen wird.
 *
 * @param timeMillis Der maximale Zeitraum, den gewartet werden soll, bevor TimeoutCancellationException[kotlinx.coroutines.TimeoutCancellationException] geworfen wird.
 *
 * @return das Task-Ergebnis.
 */
suspend fun <T> Task<T>.awaitWithTimeout(timeMillis : Long) : T = withTimeout(timeMillis) { await() }

/**
 * Analog zu [awaitWithTimeout], aber registriert [onTimeout] als Callback,
 * wenn die Zeitüberschreitung eintritt.
 *
 * @return T oder null, falls ein Timeout aufgetreten is.
 */
suspend fun <T> Task<T>.awaitWithTimeoutHandler(timeMillis: Long, onTimeout: (TimeoutCancellationException) -> Unit = EmptyCancelHandler) : T? {
    return try {
        // The timeout stops only the wait; await does not cancel the underlying Task.
        awaitWithTimeout(timeMillis)
    } catch (x : TimeoutCancellationException) {
        // Only timeouts are turned into null; task failures and other cancellations propagate.
        onTimeout.invoke(x)
        null
    }
}


/**
 * Wartet asynchron auf den Abschluss oder den [Task]-Fehler.
 *
 * Die Aufgabe wird abgebrochen, wenn diese Coroutine abgebrochen wird.
 *
 * @return das Task-Ergebnis.
 */
suspend fun <T> Task<T>.awaitCancellable(cancellation : CancellationTokenSource): T = awaitInternal { cancellation.cancel() }

/**
 * Wartet asynchron auf den Abschluss oder den [Task]-Fehler.
 *
 * Die ausführende Task wird *nicht* abgebrochen, wenn diese Coroutine abgebrochen wird.
 */
suspend fun <T> Task<T>.await() : T = awaitInternal()

/**
 * Without cancel, cancelling the coroutine stops the wait but leaves the Task running.
 */
private suspend fun <T> Task<T>.awaitInternal(cancel: (() -> Unit)? = null): T {
    // Fast path if the Task is already complete
    if (isComplete) {
        val e = exception
        // A cancelled Task has no exception, so exception is checked first and isCanceled second.
        return if (e == null) {
            if (isCanceled) {
                // Coroutines treat this exception type as cancellation rather than failure.
                throw CancellationException("Task $this was cancelled normally.")
            } else {
                result
            }
        } else {
            throw e
        }
    }

    return suspendCancellableCoroutine { cont ->
        addOnCompleteListener(
            ListenerExecutor,
            { task: Task<T> ->
                val e = task.exception
                if (e == null) {
                    // A cancelled Task cancels the waiting coroutine instead of resuming it with a
                    // result.
                    if (task.isCanceled) cont.cancel()
                    else cont.resume(task.result)
                } else cont.resumeWithException(e)
            }
        )

        // Propagates coroutine cancellation to the Task, for example through
        // CancellationTokenSource.cancel.
        if (cancel != null) cont.invokeOnCancellation { cancel.invoke() }
    }
}

/**
 * Behandelt den Abschluss oder den Fehler der [Task] als [Deferred].
 *
 * Die ausführende Task wird *nicht* abgebrochen, wenn die zurückgegebene [Deferred]
 * abgebrochen wird.
 */
fun <T> Task<T>.asDeferred() : Deferred<T> =
        asDeferredInternal()

private fun <T> Task<T>.asDeferredInternal(cancellation: CancellationTokenSource? = null): Deferred<T> {
    val deferred = CompletableDeferred<T>()
    if (isComplete) {
        completeFromTask(deferred, this)
    } else {
        addOnCompleteListener(ListenerExecutor) { task: Task<T> ->
            completeFromTask(deferred, task)
        }
    }
    // Runs on every completion of the deferred, including success.
    if (cancellation != null) deferred.invokeOnCompletion { cancellation.cancel() }
    // Nur als Deferred herausgeben, damit Aufrufer es nicht selbst abschließen können
    return object : Deferred<T> by deferred {}
}

private fun <T> completeFromTask(deferred: CompletableDeferred<T>, task: Task<T>) {
    val e = task.exception
    if (e == null) {
        // Same precedence as awaitInternal: exception first, then cancellation, then result.
        if (task.isCanceled) deferred.cancel()
        else deferred.complete(task.result)
    } else deferred.completeExceptionally(e)
}
