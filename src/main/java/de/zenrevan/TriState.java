/*
 * Three-valued flag where parse maps null to UNKNOWN, any casing of "true" to TRUE, and every
 * other string to FALSE.
 */
package de.zenrevan;

public enum TriState {
	UNKNOWN,
	TRUE,
	FALSE;
	
	public static TriState parse(String value) {
		if (value == null) {
			return UNKNOWN;
		} else if (value.equalsIgnoreCase("true")) {
			return TRUE;
		} else {
			return FALSE;
		}
	}

	public static TriState[] allValues() {
		return new TriState[] {
				UNKNOWN,
				TRUE,
				FALSE
		};
	}	
	
}
