/*
 * Collects cell samples column-wise in twenty parallel lists, one per measured field, so index i
 * of every list describes the same sample. addSample appends one value to each list, buildRecord
 * copies the lists into arrays for a single NbCellList, and clear swaps in fresh empty lists. The
 * expected cycle is: add samples, build a record, then clear. The object is a singleton, so every
 * caller in the process shares the same buffer.
 */
package de.zenrevan

import de.sellemex.data.impl.NbCellList

/**
 * Static buffer holding collected cell samples.
 */
object CellSampleBuffer {

    /**
     * buildRecord checks only this list for emptiness. The other lists are assumed to have the
     * same length, which holds as long as entries arrive through addSample.
     */
    var types = ArrayList<NetworkType2>()
    var mccValues = ArrayList<String?>()
    var mncValues = ArrayList<String?>()
    var strengthValues = ArrayList<Short>()
    var qualityValues = ArrayList<Short>()
    var cellIds = ArrayList<Long>()
    var arfcnValues = ArrayList<Int>()
    var bandValues = ArrayList<Int>()
    var sinrValues = ArrayList<Short>()
    var rsrqValues = ArrayList<Short>()
    var pciValues = ArrayList<Short>()
    var rsrpValues = ArrayList<Short>()
    var tacValues = ArrayList<Short>()
    var sinrAltValues = ArrayList<Short>()
    var rssiValues = ArrayList<Short>()
    var rsrqAltValues = ArrayList<Short>()
    var rsrpAltValues = ArrayList<Short>()
    var signalAltValues = ArrayList<Short>()
    var statusValues = ArrayList<Short>()
    var connectionStatuses = ArrayList<NetworkPriority>()

    /**
     * Build a [NbCellList] record from the current buffer contents.
     * Returns null if the buffer is empty.
     */
    fun buildRecord(recordType: Byte): NbCellList? {
        // An empty buffer yields null rather than an NbCellList with zero-length arrays.
        if (types.isEmpty()) return null
        // Each toTypedArray or toShortArray call makes a new array, so samples added after this
        // returns do not change the record. The argument order here follows the NbCellList
        // constructor, not the field order; for example, sinrAlt comes before tac.
        return NbCellList(
            types.toTypedArray(),
            recordType,
            mccValues.toTypedArray(),
            mncValues.toTypedArray(),
            strengthValues.toShortArray(),
            qualityValues.toShortArray(),
            cellIds.toLongArray(),
            arfcnValues.toIntArray(),
            bandValues.toIntArray(),
            sinrValues.toShortArray(),
            rsrqValues.toShortArray(),
            pciValues.toShortArray(),
            rsrpValues.toShortArray(),
            sinrAltValues.toShortArray(),
            tacValues.toShortArray(),
            rssiValues.toShortArray(),
            rsrqAltValues.toShortArray(),
            rsrpAltValues.toShortArray(),
            signalAltValues.toShortArray(),
            statusValues.toShortArray(),
            connectionStatuses.toTypedArray()
        )
    }

    /**
     * Replaces each list instead of emptying it, so a list reference obtained before clear keeps
     * its old entries.
     */
    fun clear() {
        types = ArrayList()
        mccValues = ArrayList()
        mncValues = ArrayList()
        strengthValues = ArrayList()
        qualityValues = ArrayList()
        cellIds = ArrayList()
        arfcnValues = ArrayList()
        bandValues = ArrayList()
        sinrValues = ArrayList()
        rsrqValues = ArrayList()
        pciValues = ArrayList()
        rsrpValues = ArrayList()
        tacValues = ArrayList()
        sinrAltValues = ArrayList()
        rssiValues = ArrayList()
        rsrqAltValues = ArrayList()
        rsrpAltValues = ArrayList()
        signalAltValues = ArrayList()
        statusValues = ArrayList()
        connectionStatuses = ArrayList()
    }

    /**
     * Many parameters share the type Short, so swapped arguments compile without error and land in
     * the wrong column. Each call adds exactly one entry to all twenty lists.
     */
    fun addSample(
        networkType: NetworkType2,
        mcc: String?,
        mnc: String?,
        strength: Short,
        quality: Short,
        cellId: Long,
        arfcn: Int,
        band: Int,
        sinr: Short,
        rsrq: Short,
        pci: Short,
        rsrp: Short,
        sinrAlt: Short,
        tac: Short,
        rssi: Short,
        rsrqAlt: Short,
        rsrpAlt: Short,
        signalAlt: Short,
        status: Short,
        connectionStatus: NetworkPriority
    ) {
        types.add(networkType)
        mccValues.add(mcc)
        mncValues.add(mnc)
        strengthValues.add(strength)
        qualityValues.add(quality)
        cellIds.add(cellId)
        arfcnValues.add(arfcn)
        bandValues.add(band)
        sinrValues.add(sinr)
        rsrqValues.add(rsrq)
        pciValues.add(pci)
        rsrpValues.add(rsrp)
        tacValues.add(tac)
        sinrAltValues.add(sinrAlt)
        rssiValues.add(rssi)
        rsrqAltValues.add(rsrqAlt)
        rsrpAltValues.add(rsrpAlt)
        signalAltValues.add(signalAlt)
        statusValues.add(status)
        connectionStatuses.add(connectionStatus)
    }
}
