/*
 * Holds the results of one latency test against a server: each array has one slot per attempt, so
 * index i of every array describes the same probe, while time, server, tlsProtoc and type apply to
 * the whole run.
 */
package de.zenrevan

data class NCdataLatency(
    val time: Long,
    val server: String,
    val serverip4: Array<String?>,
    val serverip6: Array<String?>,
    val ping: FloatArray,
    val technology: Array<NetworkType3?>,
    val connection: Array<NetworkType4?>,
    val exitCode: Array<ExitCode?>,
    val dnsTime: ShortArray,
    val tcpTime: ShortArray,
    val tlsTime: ShortArray,
    var tlsProtoc: String?,
    val type: Protocol,
) {
    /**
     * Sizes every per-attempt array to count and fills it with an empty marker: null for object
     * arrays, NaN for ping and Short.MIN_VALUE for the timing arrays, so an unmeasured slot stays
     * apart from a real zero.
     */
    constructor(time: Long, server: String, count: Int, protocol: Protocol) : this(
        time = time,
        server = server,
        serverip4 = arrayOfNulls(count),
        serverip6 = arrayOfNulls(count),
        ping = FloatArray(count) { Float.NaN },
        technology = arrayOfNulls(count),
        connection = arrayOfNulls(count),
        exitCode = arrayOfNulls(count),
        dnsTime = ShortArray(count) { Short.MIN_VALUE },
        tcpTime = ShortArray(count) { Short.MIN_VALUE },
        tlsTime = ShortArray(count) { Short.MIN_VALUE },
        tlsProtoc = null,
        type = protocol
    )
}
