/*
 * Download test result that adds best rate, average rate and byte count to the shared speed-test
 * fields, and writes them all out as a d record. The short constructor fills all three values with
 * Long.MIN_VALUE to mark that nothing was measured.
 */
package de.garrotec.data.tool.model;

import de.garrotec.data.impl.b;
import de.garrotec.data.impl.d;

public class NCmqAppToolDownloadTestData extends NCmqAppToolSpeedTestData {

	private final Long downloadBest;
	private final Long downloadAvg;
	private final Long bytes;

	public NCmqAppToolDownloadTestData(int resultCode, String networkType, String url, Long timeBegin, Long timeFinish, Long downloadBest, Long downloadAvg, Long bytes) {
		super("download", resultCode, networkType, url, timeBegin, timeFinish);

		this.downloadBest = downloadBest;
		this.downloadAvg = downloadAvg;
		this.bytes = bytes;
	}

	public NCmqAppToolDownloadTestData(int resultCode, String networkType, String url, Long timeBegin, Long timeFinish) {
		super("download", resultCode, networkType, url, timeBegin, timeFinish);

		downloadBest = Long.MIN_VALUE;
		downloadAvg = Long.MIN_VALUE;
		bytes = Long.MIN_VALUE;
	}

	@Override
	public b.a writeData() {
		// The order here puts bytes before url, and the rates come last.
		return new d(result, networkType, timeBegin, timeFinish, bytes, url, downloadBest, downloadAvg);
	}
}
