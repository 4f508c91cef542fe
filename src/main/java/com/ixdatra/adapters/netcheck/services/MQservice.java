/*
 * Empty final subclass of MonitorService that exposes the inherited behavior under this package.
 */
package com.ixdatra.adapters.netcheck.services;

import de.zenrevan.MonitorService;

public final class MQservice extends MonitorService {
}
