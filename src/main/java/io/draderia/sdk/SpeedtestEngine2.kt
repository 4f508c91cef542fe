/*
 * Runs one speed test. It pings every configured server concurrently, picks the one with the
 * lowest median latency, then measures download and then upload throughput against it with a
 * single ThroughputMeter. Failures arrive as IllegalArgumentException from require: no servers,
 * every ping failing, or a download or upload rate of zero or less. The result joins the chosen
 * server's id, jitter and median latency with both rates and their sample series.
 */
package io.draderia.sdk

import kotlinx.coroutines.awaitAll

class SpeedtestEngine2(private val config: SpeedtestConfig) {

    /**
     * Steps run in order: server selection, then download, then upload. A failed download throws
     * before any upload starts.
     */
    suspend fun runSpeedtest(): SpeedtestResult {
        val (ping, server) = selectLowestLatencyServer()
        DraderiaLog.d("SpeedtestEngine: latency=${ping.median}ms, jitter=${ping.jitter}ms")

        val meter = ThroughputMeter(config)
        val download = meter.measureDownload(server.downloadUrl)
        require(download.bps > 0) { "Download measurement failed (${download.bps} bps)" }
        DraderiaLog.d(
            "SpeedtestEngine: download=${download.bps}bps (${download.series.size} points)"
        )
        val upload = meter.measureUpload(server.uploadUrl)
        require(upload.bps > 0) { "Upload measurement failed (${upload.bps} bps)" }

        DraderiaLog.d(
            "SpeedtestEngine: upload=${upload.bps}bps (${upload.series.size} points)"
        )
        return SpeedtestResult(
            downloadBps = download.bps,
            downloadSeries = download.series,
            jitter = ping.jitter,
            latency = ping.median,
            serverId = server.id,
            uploadBps = upload.bps,
            uploadSeries = upload.series,
        )
    }

    private suspend fun selectLowestLatencyServer(): ServerSelection {
        val servers = config.servers
        require(!servers.isNullOrEmpty()) { "No servers available" }

        // Pings every server concurrently; unreachable ones yield null
        val jobs = launchEach(servers, ::measureLatency)
        val results = jobs.awaitAll().filterNotNull()
        require(results.isNotEmpty()) { "All servers unreachable" }

        // Example: medians of 40 ms and 25 ms pick the 25 ms server. On a tie, minBy keeps the
        // earlier result.
        val best = results.minBy { it.second.median }
        DraderiaLog.d(
            "SpeedtestEngine: selected server ${best.first.id} (${best.second.median}ms)"
        )
        return ServerSelection(ping = best.second, server = best.first)
    }

    /**
     * runCatching turns any exception from pingHost into null. An unreachable server then just
     * drops out of the candidates instead of failing the whole selection.
     */
    private fun measureLatency(server: SpeedtestServer): Pair<SpeedtestServer, PingResults>? {
        return runCatching {
            server to PingClient2.pingHost(server.host)
        }.getOrNull()
    }

    private data class ServerSelection(val ping: PingResults, val server: SpeedtestServer)
}
