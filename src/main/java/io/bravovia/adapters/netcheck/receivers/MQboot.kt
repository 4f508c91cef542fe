/*
 * Subclasses NCmqBoot without adding members, so all behavior is inherited from it.
 */
package io.bravovia.adapters.netcheck.receivers

import de.garrotec.NCmqBoot

class MQboot : NCmqBoot()
