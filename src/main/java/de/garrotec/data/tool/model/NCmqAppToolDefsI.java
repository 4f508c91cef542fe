/*
 * Defines test result codes paired with int values, plus lookups from single ints or from int
 * arrays.
 */
package de.garrotec.data.tool.model;

import de.garrotec.i0;

public interface NCmqAppToolDefsI {

	enum enActiveTestResult {
		UNKNOWN(0),
		SUCCESS(1),
		FAILED(2),
		DROPPED(3),
		TIMEOUT(4);

		final private int value;

		enActiveTestResult(int value) {
			this.value = value;
		}

		static private final  i0<enActiveTestResult> _sVec = i0.a(enActiveTestResult.values());

		static public enActiveTestResult getByValue(int i) {

			// Values of zero or less skip the search and give UNKNOWN, as do values that match
			// nothing, such as 7; 2 gives FAILED.
			if (i > 0) {
				for (enActiveTestResult k : _sVec) {
					if (k.value == i) {
						return k;
					}
				}
			}

			return UNKNOWN;
		}

		static public enActiveTestResult[] getByValues(int[] values) {

			// Null or empty input gives null, not an empty array; otherwise each input maps one to
			// one through getByValue.
			if (values == null || values.length == 0) {
				return null;
			}

			enActiveTestResult[] rslt = new enActiveTestResult[values.length];

			for (int i = 0; i < values.length; ++i) {
				rslt[i] = getByValue(values[i]);
			}

			return rslt;
		}
	}
}
