package com.ixdatra.internal.extensions

import android.app.AlertDialog

// Safely dismiss AlertDialog, return success if dismissed
internal fun AlertDialog.dismissSafely() =
    runCatching { dismiss() }.isSuccess

// Safely show AlertDialog, callback if shown
internal fun AlertDialog.Builder.showSafely(callback: (() -> Unit)? = null): AlertDialog? {
    // Any exception from show() yields null, so the callback runs only after the dialog was
    // actually shown.
    val dialog = runCatching { show() }.getOrNull()
    if (dialog != null) {
        callback?.invoke()
    }
    return dialog
}
