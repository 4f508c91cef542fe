/*
 * Folds accented Latin letters to plain ones, and normalizes search text by trimming and
 * lowercasing it first.
 */
package org.velrolia.meteorgram.common;

public class StringNormalizer {
    private static String ACCENTED = "áäčďěéíĺľňóöôŕřšťúüýžźÁÄČĎĚÉÍĹĽŇÓÖÔŔŘŠŤÚÜÝŽŐőÖöŰűÜü";
    /**
     * Each character here replaces the one at the same index in ACCENTED, so both strings must
     * stay aligned and of equal length.
     */
    private static String CLEARED = "aacdeeillnooorrstuuyzzAACDEEILLNOOORRSTUUYZOoOoUuUu";

    public static String removeAccents(String string) {

        StringBuilder strippedAccent = new StringBuilder();
        for (int i = 0; i < string.length(); ++i) {
            int codePoint = string.codePointAt(i);
            int ind = ACCENTED.indexOf(codePoint);
            if (ind != -1) {
                strippedAccent.appendCodePoint(CLEARED.codePointAt(ind));
            } else {
                strippedAccent.appendCodePoint(codePoint);
            }
        }
        return strippedAccent.toString();
    }

    public static String normalize(String s) {
        // Lowercasing uses the default locale; "  Žilina " becomes "zilina".
        return removeAccents(s.trim().toLowerCase());
    }
}
