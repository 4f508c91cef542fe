/*
 * Empty final subclass of CallStateMonitor that exposes the inherited behavior under this package.
 */
package com.ixdatra.adapters.netcheck.receivers;

import de.garrotec.sys.CallStateMonitor;

public final class MQCall extends CallStateMonitor {
}
