/*
 * Empty final subclass of BootReceiver that exposes the inherited behavior under this package.
 */
package com.ixdatra.adapters.netcheck.receivers;

import de.zenrevan.BootReceiver;

public final class MQboot extends BootReceiver {
}
