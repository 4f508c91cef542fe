/*
 * Subclasses NCmqAlarm without adding members, so all behavior is inherited from it.
 */
package io.bravovia.adapters.netcheck.receivers

import de.garrotec.NCmqAlarm

class MQalarm : NCmqAlarm()
