/*
 * Upload test result that adds best rate, average rate and byte count to the shared speed-test
 * fields, written out as an f record. The short constructor sets all three to Long.MIN_VALUE to
 * mark that nothing was measured.
 */
package de.garrotec.data.tool.model;

import de.garrotec.data.impl.b;
import de.garrotec.data.impl.f;

public class NCmqAppToolUploadTestData extends NCmqAppToolSpeedTestData {

	private final Long uploadBest;
	private final Long uploadAvg;
	private final Long bytes;

	public NCmqAppToolUploadTestData(int resultCode, String networkType, String url, Long timeBegin, Long timeFinish, Long uploadBest, Long uploadAvg, Long bytes) {
		super("upload", resultCode, networkType, url, timeBegin, timeFinish);

		this.uploadBest = uploadBest;
		this.uploadAvg = uploadAvg;
		this.bytes = bytes;
	}

	public NCmqAppToolUploadTestData(int resultCode, String networkType, String url, Long timeBegin, Long timeFinish) {
		super("upload", resultCode, networkType, url, timeBegin, timeFinish);

		uploadBest = Long.MIN_VALUE;
		uploadAvg = Long.MIN_VALUE;
		bytes = Long.MIN_VALUE;
	}

	@Override
	public b.a writeData() {
		// bytes comes before url, and the two rates come last.
		return new f(result, networkType, timeBegin, timeFinish, bytes, url, uploadBest, uploadAvg);
	}
}
