/*
 * Empty final subclass of AlarmRestartReceiver that exposes the inherited behavior under this
 * package.
 */
package com.ixdatra.adapters.netcheck.receivers;

import de.zenrevan.AlarmRestartReceiver;

public final class MQalarm extends AlarmRestartReceiver {
}
