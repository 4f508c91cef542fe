/*
 * Wraps a Context in a suspend callable that starts CollectorInitializer.
 */
package sdk.network

import android.content.Context

class ContextSetupLambda(private val context: Context) {
  suspend operator fun invoke() {
    CollectorInitializer.ensureStarted(context)
  }
}
