/*
 * YouTube playback test result with seven short metrics for access, playout, freezing and quality.
 * They are written out, together with the shared speed-test fields, as a g record. Because the
 * metrics are primitive shorts they cannot be null. The short constructor therefore sets each one
 * to Short.MIN_VALUE to mark that nothing was measured.
 */
package de.garrotec.data.tool.model;

import de.garrotec.data.impl.b;
import de.garrotec.data.impl.g;

public class NCmqAppToolYoutubeData extends NCmqAppToolSpeedTestData {

	private final short accessFailure;
	private final short accessTime;
	private final short playoutCutOff;
	private final short playoutDuration;
	private final short freezingDuration;
	private final short freezingCount;
	private final short videoQuality;

	public NCmqAppToolYoutubeData(int resultCode, String networkType, String url, Long timeBegin, Long timeFinish, short accessFailure, short accessTime,
			short playoutCutOff, short playoutDuration, short freezingDuration, short freezingCount, short videoQuality) {
		super("youtube", resultCode, networkType, url, timeBegin, timeFinish);

		this.accessFailure = accessFailure;
		this.accessTime = accessTime;
		this.playoutCutOff = playoutCutOff;
		this.playoutDuration = playoutDuration;
		this.freezingDuration = freezingDuration;
		this.freezingCount = freezingCount;
		this.videoQuality = videoQuality;
		this.timeBegin = timeBegin;
		this.timeFinish = timeFinish;
	}

	public NCmqAppToolYoutubeData(int resultCode, String networkType, String url, Long timeBegin, Long timeFinish) {
		super("youtube", resultCode, networkType, url, timeBegin, timeFinish);

		// -32768 is the marker for no value in all seven metrics, so a real measurement of exactly
		// that value cannot be told apart from a missing one.
		accessFailure = Short.MIN_VALUE;
		accessTime = Short.MIN_VALUE;
		playoutCutOff = Short.MIN_VALUE;
		playoutDuration = Short.MIN_VALUE;
		freezingDuration = Short.MIN_VALUE;
		freezingCount = Short.MIN_VALUE;;
		videoQuality = Short.MIN_VALUE;;
	}

	@Override
	public b.a writeData() {
		// url comes before the metrics, and the metrics follow the order in which the fields are
		// declared.
		return new g(result, networkType, timeBegin, timeFinish, url, accessFailure, accessTime, playoutCutOff, playoutDuration,
				freezingDuration, freezingCount, videoQuality);
	}
}
