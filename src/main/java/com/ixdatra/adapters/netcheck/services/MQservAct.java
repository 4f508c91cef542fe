/*
 * Empty final subclass of ActivityRecognitionIntentService that exposes the inherited behavior
 * under this package.
 */
package com.ixdatra.adapters.netcheck.services;

import de.zenrevan.ActivityRecognitionIntentService;

public final class MQservAct extends ActivityRecognitionIntentService {
}
