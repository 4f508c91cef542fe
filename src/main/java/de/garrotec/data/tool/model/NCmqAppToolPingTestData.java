/*
 * Ping test result that adds best and average latency to the shared speed-test fields, written out
 * as an e record. The short constructor sets both latencies to NaN to mark that nothing was
 * measured.
 */
package de.garrotec.data.tool.model;

import de.garrotec.data.impl.b;
import de.garrotec.data.impl.e;

public class NCmqAppToolPingTestData extends NCmqAppToolSpeedTestData {

	private final Double latencyBest;
	private final Double latencyAvg;

	public NCmqAppToolPingTestData(int resultCode, String networkType, String url, Long timeBegin, Long timeFinish, Double latencyBest, Double latencyAvg) {
		super("ping", resultCode, networkType, url, timeBegin, timeFinish);

		this.latencyBest = latencyBest;
		this.latencyAvg = latencyAvg;
	}

	public NCmqAppToolPingTestData(int resultCode, String networkType, String url, Long timeBegin, Long timeFinish) {
		super("ping", resultCode, networkType, url, timeBegin, timeFinish);

		// NaN never equals itself, so any check for this marker has to use Double.isNaN and not
		// ==.
		latencyBest = Double.NaN;
		latencyAvg = Double.NaN;
	}

	@Override
	public b.a writeData() {
		return new e(result, networkType, timeBegin, timeFinish, url, latencyBest, latencyAvg);
	}
}
