package de.garrotec.data.tool.model;

import de.zenrevan.ImmutableArray;

/**
 * Result status.
 */
public enum ResultCode { UNKNOWN(0), SUCCESS(1), FAILED(2), DROPPED(3), TIMEOUT(4);

	/**
	 * Indexed by ordinal, so each code must stay equal to its position.
	 */
	private static final ImmutableArray CODE_LOOKUP = ImmutableArray.of(ResultCode.values());
	private final int code;

	private ResultCode(int code){
		this.code = code;
	}
}
