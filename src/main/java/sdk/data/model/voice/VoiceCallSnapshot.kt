/*
 * Describes one voice call by start and end times, duration, mobile and optional location
 * snapshots at both ends, and its handovers.
 */
package sdk.data.model.voice

import sdk.data.model.location.LocationSnapshot
import sdk.data.model.mobile.MobileSnapshot

data class VoiceCallSnapshot(
    val timestampStart: Long,
    val timestampEnd: Long,
    val duration: Int,
    val mobileSnapshotStart: MobileSnapshot,
    val mobileSnapshotEnd: MobileSnapshot,
    val locationSnapshotStart: LocationSnapshot?,
    val locationSnapshotEnd: LocationSnapshot?,
    val handovers: List<VoiceCallHandover>,
    val share2g: Byte,
    val share3g: Byte,
    val share4g: Byte,
    val share5g: Byte
)
