/*
 * Folds accented Latin letters to plain ASCII ones so search text can be compared without
 * diacritics.
 */
package org.velrolia.meteorgram.common;

public abstract class Diacritics {
    private static String accentedChars = "áäčďěéíĺľňóöôŕřšťúüýžźÁÄČĎĚÉÍĹĽŇÓÖÔŔŘŠŤÚÜÝŽŐőÖöŰűÜü";
    /**
     * Must stay aligned with accentedChars character by character: the letter at index i maps to
     * the plain letter at the same index, e.g. ž at 20 maps to z.
     */
    private static String plainChars =    "aacdeeillnooorrstuuyzzAACDEEILLNOOORRSTUUYZOoOoUuUu";

    public static String normalize(String searched) {
        // Trims and lowercases before folding, so "  Košice " becomes "kosice".
        return fold(searched.trim().toLowerCase());
    }

    public static String fold(String s) {
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            // Characters not in the table are copied unchanged.
            int asciiValue = s.codePointAt(i);
            int idx = accentedChars.indexOf(asciiValue);
            if(idx != -1) {
                buffer.appendCodePoint(plainChars.codePointAt(idx));
            }
            else {
                buffer.appendCodePoint(asciiValue);
            }
        }
        return buffer.toString();
    }
}
