/*
 * Two protocol constants, also kept in declaration order in the ImmutableArray all.
 */
package de.zenrevan;

public enum Protocol {
	ICMP, TLS;

	public static final ImmutableArray all;

	static {
		all = ImmutableArray.of(values());
	}

}
