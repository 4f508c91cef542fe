/*
 * Serializable measurement state whose no-argument constructor seeds enabled, active and the level
 * flags from isInteractive(), with levelB as its opposite. The secondary constructor then
 * overrides enabled, active, count and label.
 */
package de.zenrevan

import de.zenrevan.DeviceServices.isInteractive
import java.io.Serializable

/**
 * Representation of a measurement state,
 */
class SampleState() : Serializable{
    var createdAt = System.currentTimeMillis()
    var enabled = isInteractive()
    var active = isInteractive()
    var label ="000"
    var count : Long =0L
    var levelA: Short = if(isInteractive()){1} else {0}
    var levelB: Short = if(!isInteractive()){1} else {0}
    var levelC: Short = if(isInteractive()){1} else {0}
    var rank: Short =0
    var firstSeen: Long =0L
    var lastSeen: Long =0L
    var startTime: Long =0L
    var endTime: Long =0L

    constructor(enabled:Boolean, active:Boolean,count:Long, eventComb: String) : this() {
        this.enabled = enabled
        this.active = active
        this.count = count
        this.label=eventComb
    }
}
