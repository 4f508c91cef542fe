/*
 * Subclasses NCsysStateDevCall2 without adding members, so all behavior is inherited from it.
 */
package io.bravovia.adapters.netcheck.receivers

import de.garrotec.sys.NCsysStateDevCall2

class MQCall : NCsysStateDevCall2()
