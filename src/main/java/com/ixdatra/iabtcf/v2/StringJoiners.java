/*
 * Wraps java.util.StringJoiner construction in a static factory that passes the delimiter, prefix
 * and suffix through unchanged.
 */
package com.ixdatra.iabtcf.v2;

import java.util.StringJoiner;

public abstract class StringJoiners {
    public static StringJoiner newStringJoiner(
            CharSequence delimiter,
            CharSequence prefix,
            CharSequence suffix) {
        return new StringJoiner(delimiter, prefix, suffix);
    }
}
