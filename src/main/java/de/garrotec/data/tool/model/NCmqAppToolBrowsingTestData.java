/*
 * Carries the outcome of a browsing test and turns it into a c record in writeData. The first
 * constructor takes an already resolved result and a u1 network type, and leaves the four
 * measurement arrays null. The second maps an int result code through getByValue, parses the
 * network type string with u1.a, and stores the arrays by reference.
 */
package de.garrotec.data.tool.model;

import de.garrotec.data.impl.b;
import de.garrotec.data.impl.c;
import de.garrotec.u1;

public class NCmqAppToolBrowsingTestData extends NCmqAppToolData {
	private final NCmqAppToolDefsI.enActiveTestResult testResult;
	private final u1 networkTypes;
	private final String[] url;
	private final Long timeBegin;
	private final Long timeFinish;

	private final int[] latency;
	private final int[] loadingRatio;
	private final int[] loadingTime;
	private final int[] downloadSize;

	public NCmqAppToolBrowsingTestData(NCmqAppToolDefsI.enActiveTestResult testResult, u1 networkType, String[] url, Long timeBegin, Long timeFinish) {
		super("browsing");

		this.testResult = testResult;
		this.networkTypes = networkType;
		this.url = url;
		this.timeBegin = timeBegin;
		this.timeFinish = timeFinish;
		latency = null;
		loadingRatio = null;
		loadingTime = null;
		downloadSize = null;
	}

	public NCmqAppToolBrowsingTestData(int resultCode, String networkType, String[] url, Long timeBegin, Long timeFinish, int[] latency, int[] loadingRatio, int[] loadingTime, int[] downloadSize) {
		super("browsing");

		// Codes of zero or below, or with no match, give UNKNOWN; for example 3 gives DROPPED and
		// 9 gives UNKNOWN.
		testResult = NCmqAppToolDefsI.enActiveTestResult.getByValue(resultCode);
		networkTypes = u1.a(networkType);
		this.url = url;
		this.timeBegin = timeBegin;
		this.timeFinish = timeFinish;
		this.latency = latency;
		this.loadingRatio = loadingRatio;
		this.loadingTime = loadingTime;
		this.downloadSize = downloadSize;
	}

	@Override
	public b.a writeData() {
		// The order here differs from the fields: the two times come before url.
		return new c(testResult, networkTypes, timeBegin, timeFinish, url, latency, loadingRatio, loadingTime, downloadSize);
	}
}
