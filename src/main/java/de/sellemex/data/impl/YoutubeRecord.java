/*
 * Holds one video playback test: a result code, a network type, begin and finish longs, a URL and
 * seven short metrics for access, playout, freezing and quality. The reader constructor and write
 * walk these fields in the same order, with no version checks. Only a reader constructor exists,
 * so instances come from a stream, from reduce, or from DEFAULT, which is read from the default
 * reader when the class loads. render and getText return fixed labels.
 */
package de.sellemex.data.impl;

import de.zenrevan.ArchiveException;
import de.zenrevan.BaseExpression;
import de.zenrevan.ImmutableArray;
import de.zenrevan.NetworkType4;
import de.zenrevan.PacketBuffer;
import de.zenrevan.TypedValueReader;
import de.zenrevan.ValueWriter;
import de.garrotec.data.tool.model.ResultCode;

public class YoutubeRecord extends DeviceState.StateBase implements DeviceConstants {
	
	/**
	 * There are two constructor shapes. A boolean sets optional with maxLength 0, while an int
	 * sets maxLength and marks the field non-optional. So RESULT is non-optional, NETWORK_TYPE
	 * (20) and URL (225) are non-optional with limits, and every other constant is optional.
	 */
	public enum YoutubeField implements PacketBuffer.Sink {
	
		RESULT(false),
		NETWORK_TYPE(20),
		TIME_BEGIN(true),
		TIME_FINISH(true),
		URL(225),
		ACCESS_FAILURE(true),
		ACCESS_TIME(true),
		PLAYOUT_CUT_OFF(true),
		PLAYOUT_DURATION(true),
		FREEZING_DURATION(true),
		FREEZING_COUNT(true),
		VIDEO_QUALITY(true)
		;
		
		public final int maxLength;
		public final boolean optional;
		
		YoutubeField(boolean optional) {
			this.maxLength = 0;
			this.optional = optional;
		}
		YoutubeField(int maxLength) {
			this.maxLength = maxLength;
			this.optional = false;
		}
		
		/**
		 * Returns maxLength: 20 for NETWORK_TYPE, 225 for URL and 0 for the rest.
		 */
		@Override public int size() {
			return maxLength;
		}
		
		/**
		 * Enum static fields are initialized after all constants exist, so values() is complete
		 * when lookup is built.
		 */
		public static final ImmutableArray lookup = ImmutableArray.of(YoutubeField.values());
		public static YoutubeField[] all() {
			return YoutubeField.values();
		}
	}
	// net data
	public final ResultCode result;
	public final NetworkType4 networkType;
	public final long timeBegin;
	public final long timeFinish;
	public final String url;
	public final short accessFailure;
	public final short accessTime;
	public final short playoutCutOff;
	public final short playoutDuration;
	public final short freezingDuration;
	public final short freezingCount;
	public final short videoQuality;
	
	/**
	 * Each field is read in the same order write emits them, whatever the stream version.
	 */
	public YoutubeRecord(TypedValueReader reader) throws ArchiveException.ReadException {
		super(reader, false, false);
		this.result = reader.readEnum(YoutubeField.RESULT, ResultCode.class);
		this.networkType = reader.readEnum(YoutubeField.NETWORK_TYPE, NetworkType4.class);
		this.timeBegin = reader.readLongValue(YoutubeField.TIME_BEGIN);
		this.timeFinish = reader.readLongValue(YoutubeField.TIME_FINISH);
		this.url = reader.readRawString(DownloadResult.DownloadField.URL);
		// The seven metrics are read as shorts, one per key, in declaration order.
		this.accessFailure = reader.readShort(YoutubeField.ACCESS_FAILURE);
		this.accessTime = reader.readShort(YoutubeField.ACCESS_TIME);
		this.playoutCutOff = reader.readShort(YoutubeField.PLAYOUT_CUT_OFF);
		this.playoutDuration = reader.readShort(YoutubeField.PLAYOUT_DURATION);
		this.freezingDuration = reader.readShort(YoutubeField.FREEZING_DURATION);
		this.freezingCount = reader.readShort(YoutubeField.FREEZING_COUNT);
		this.videoQuality = reader.readShort(YoutubeField.VIDEO_QUALITY);
	}
	
	/**
	 * Ignores this instance's values and returns a new record read from reader.
	 */
	@Override public BaseExpression reduce(TypedValueReader reader) throws ArchiveException.ReadException {
		return new YoutubeRecord(reader);
	}
	
	/**
	 * Keep this order matched with the reading constructor when adding or moving a field.
	 */
	@Override public void write(ValueWriter writer) throws ArchiveException.WriteException {
		writer.writeEnum(YoutubeField.RESULT, this.result);
		writer.writeEnum(YoutubeField.NETWORK_TYPE, this.networkType);
		writer.writeLong(YoutubeField.TIME_BEGIN, this.timeBegin);
		writer.writeLong(YoutubeField.TIME_FINISH, this.timeFinish);
		writer.writeText(YoutubeField.URL, this.url);
		writer.writeShort(YoutubeField.ACCESS_FAILURE, this.accessFailure);
		writer.writeShort(YoutubeField.ACCESS_TIME, this.accessTime);
		writer.writeShort(YoutubeField.PLAYOUT_CUT_OFF, this.playoutCutOff);
		writer.writeShort(YoutubeField.PLAYOUT_DURATION, this.playoutDuration);
		writer.writeShort(YoutubeField.FREEZING_DURATION, this.freezingDuration);
		writer.writeShort(YoutubeField.FREEZING_COUNT, this.freezingCount);
		writer.writeShort(YoutubeField.VIDEO_QUALITY, this.videoQuality);
	}
	
	@Override public String render() {
		return "act_youtube";
	}
	
	@Override public String getText() {
		return "yt";
	}
	
	// shared default instance, null if it cannot be built
	public static final YoutubeRecord DEFAULT;
	static {
		// t starts as null so the final DEFAULT is assigned exactly once below, whether or not the
		// read succeeds.
		YoutubeRecord t = null;
		try {
			t = new YoutubeRecord(PacketBuffer.DEFAULT_READER);
		} catch (ArchiveException e) {
			// With assertions enabled this throws AssertionError and class initialization fails;
			// with them disabled the exception is dropped and DEFAULT stays null.
			assert false;
		}
		DEFAULT = t;
	}
}
