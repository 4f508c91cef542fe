package com.ixdatra.adapters.netcheck;

public final class R {

	private R() {
	}

}
