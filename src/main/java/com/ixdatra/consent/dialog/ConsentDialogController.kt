/*
 * Loads consent settings in the background and then shows a consent dialog built from them. show
 * starts a coroutine on a main scope that loads ConsentSettings, passes the allow, deny and
 * message texts to requireNoneEmpty, and then builds and shows a ConsentDialog. The dismiss
 * listener and cancelable flag are copied onto each dialog when it is created, so changing them
 * later does not reach a dialog that already exists. Any exception in that coroutine goes to
 * DialogExceptionHandler, which calls the listener with null.
 */
package com.ixdatra.consent.dialog

import android.content.Context
import com.ixdatra.consent.ConsentSettingsLoader
import com.ixdatra.consent.models.ConsentSettings
import com.ixdatra.extensions.requireNoneEmpty
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.c0
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ConsentDialogController(private val context: Context) {
    private val scope: CoroutineScope by lazy { createScope() }

    private var job: Job? = null

    private var dialog: ConsentDialog? = null

    private var dismissListener: ((Boolean?) -> Unit)? = null

    private var cancelable = true

    private fun createScope() = MainScope()

    /**
     * A null job counts as not busy, and while this is true, show returns without starting another
     * load.
     */
    private val isBusy: Boolean
        get() = job?.g() ?: false || isDialogShowing

    private val isDialogShowing: Boolean
        get() = dialog?.isShowing() ?: false

    private fun fireDismissListener() = dismissListener?.invoke(null)

    fun setDismissListener(e: ((Boolean?) -> Unit)?) {
        this.dismissListener = e
    }

    fun setCancelable(f: Boolean) {
        cancelable = f
    }

    fun show() {
        if (isBusy) {
            return
        }

        val exceptionHandler = DialogExceptionHandler(CoroutineExceptionHandler.Key, this)

        job = scope.launch(exceptionHandler) {
            loadSettings()
        }
    }

    private suspend fun loadSettings() {
        // Loading runs inside withContext(c0.b()), and the code after this call resumes in the
        // launching main-scope context, where the dialog is created.
        val settings = withContext(c0.b()) {
            ConsentSettingsLoader.loadSettings(context)
        }
        requireNoneEmpty(settings.allowText, settings.denyText, settings.message)
        showDialog(settings)
    }

    private fun showDialog(settings: ConsentSettings) {
        // Dismisses any earlier dialog before the reference is replaced, so only the newest dialog
        // is kept.
        dialog?.dismiss()

        with (ConsentDialog(context, settings)) {
            setDismissListener(dismissListener)
            setCancelable(cancelable)
            show()
            dialog = this
        }
    }

    // Notifies the dismiss listener with null when loading the settings fails.
    class DialogExceptionHandler(key: CoroutineExceptionHandler.Key, private val controller: ConsentDialogController) :
            AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            controller.fireDismissListener()
        }
    }
}
