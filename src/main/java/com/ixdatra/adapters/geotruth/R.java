package com.ixdatra.adapters.geotruth;

public final class R {
	private R() {
	}

	public static final class string {
		public static final int gt_config = 2131886456;

		private string() {
		}
	}
}
