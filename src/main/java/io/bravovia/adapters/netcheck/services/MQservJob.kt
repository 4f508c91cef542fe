/*
 * Subclasses NCmqSrvJob without adding members, so all behavior is inherited from it.
 */
package io.bravovia.adapters.netcheck.services

import de.garrotec.NCmqSrvJob

class MQservJob : NCmqSrvJob() {


}
