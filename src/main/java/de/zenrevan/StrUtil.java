/*
 * String search and split helpers, most of which treat null input as no match and return -1 or an
 * empty result instead of throwing, plus precompiled patterns for quoted strings and comments.
 * splitInto is the core splitter: split and splitLines wrap its list in an ImmutableArray, and
 * indexOfAny and indexOfFrom find its next delimiter when several delimiter chars are given.
 */
package de.zenrevan;

import java.util.regex.Pattern;

public abstract class StrUtil {
    private static final boolean assertionsOff = true;
    public static final Pattern QUOTED_STRING_PATTERN;
    public static final Pattern SINGLE_QUOTED_STRING_PATTERN;
    public static final Pattern LINE_COMMENT_PATTERN;
    public static final Pattern BLOCK_COMMENT_PATTERN;
    public static final Pattern UNCLOSED_COMMENT_PATTERN;

    static {
        QUOTED_STRING_PATTERN = Pattern.compile("\"(?:\\\\.|[^\\\"])*\"");
        SINGLE_QUOTED_STRING_PATTERN = Pattern.compile("'(?:\\\\.|[^\\'])*'");
        LINE_COMMENT_PATTERN = Pattern.compile("//[ \t\\x0B\\f\\S]*");
        BLOCK_COMMENT_PATTERN = Pattern.compile("/\\*(.|[\\r\\n])*?\\*/");
        UNCLOSED_COMMENT_PATTERN = Pattern.compile("/\\*[ \t\\x0B\\f\\S]*");
    }

    public static int indexOfChar(String s, char c) {
        return indexOfCharOrMinus(s, c);
    }

    public static int indexOfAnyBut(String s, String s2) {
        if (s != null && s2 != null) {
            for (int i = 0; i < s.length(); ++i) {
                // Returns the first index whose char is not in s2, so "  ab" with " " gives 2.
                if (s2.indexOf((int) s.charAt(i)) == -1) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static int indexOfFrom(String s, String s2, int i) {
        int indexOfAny;
        if (s != null && s2 != null && i >= 0) {
            if (i >= s.length()) {
                return -1;
            }
            // Searches the tail from i and shifts the hit back: "a,b;c" with ",;" from 2 finds ';'
            // at 1 in "b;c" and returns 3.
            indexOfAny = indexOfAny(s.substring(i), s2);
            if (indexOfAny < 0) {
                return -1;
            }
            return i + indexOfAny;
        } else {
            return -1;
        }
    }

    // Splits s at every delimiter char of s2; a trailing delimiter yields an empty last element.
    public static StringList splitInto(StringList list, String s, String s2) {
        if (!StrUtil.assertionsOff && FileTools.isNullOrEmpty(s2)) {
            throw new AssertionError();
        }
        // A passed list is cleared and reused, and a null one is replaced. s2 must not be null;
        // because assertionsOff is true, an empty s2 is not rejected and yields the whole trimmed
        // string.
        if (list == null) {
            list = new StringList();
        } else {
            list.clear();
        }
        if (FileTools.isNullOrEmpty(s)) {
            // nothing to split
        } else {
            list.ensureCapacity(10000);
            int n = 0;
            int delimLength = s2.length();
            // A single delimiter uses String.indexOf directly; with several, the nearest of any of
            // them is taken. Every piece is trimmed: "a; b,c" with ";," gives "a", "b", "c", and
            // ",a" with "," gives "" then "a".
            if (delimLength == 1) {
                char d = s2.charAt(0);
                int charIndex = s.indexOf((int) d);
                while (charIndex >= 0) {
                    list.add(s.substring(n, charIndex).trim());
                    n = charIndex + 1;
                    charIndex = s.indexOf((int) d, n);
                }
            } else {
                int indexFound = StrUtil.indexOfAny(s, s2);
                while (indexFound >= 0) {
                    list.add(s.substring(n, indexFound).trim());
                    n = indexFound + 1;
                    indexFound = StrUtil.indexOfFrom(s, s2, n);
                }
            }
            if (n < s.length()) {
                list.add(s.substring(n).trim());
            } else if (s2.indexOf((int) s.charAt(s.length() - 1)) >= 0) {
                list.add("");
            }
        }
        return list;
    }

    public static ImmutableArray toStringList(Iterable iterable) {
        StringList list = new StringList(20);
        for (Object item : iterable) {
            // Each item must be non-null, because its toString is called.
            list.add(item.toString());
        }
        return list.asIndexView();
    }

    public static ImmutableArray splitLines(String s) {
        if (FileTools.isNullOrEmpty(s)) {
            return new ImmutableArray(new StringList());
        }
        // Pieces are trimmed, so the "\r" left by "\r\n" line endings is removed as well.
        return split(s, "\n");
    }

    public static int indexOfCharOrMinus(String s, char c) {
        if (s == null) {
            return -1;
        }
        return s.indexOf((int) c);
    }

    public static int indexOfAny(String s, String s2) {
        if (s != null && s2 != null) {
            int length = s.length();
            for (int i = 0; i < s2.length(); ++i) {
                final int indexOfCharOrMinus = indexOfCharOrMinus(s, (char) s2.charAt(i));
                // length starts at s.length() as a no-hit marker and shrinks to the smallest hit,
                // so "key=val;x" with ";=" gives 3. If no char occurs, it stays unchanged and -1
                // is returned.
                if (indexOfCharOrMinus != -1 && indexOfCharOrMinus < length) {
                    length = indexOfCharOrMinus;
                }
            }
            if (length != s.length()) {
                return length;
            }
        }
        return -1;
    }

    public static int lastIndexOfChar(String s, char c) {
        if (s == null) {
            return -1;
        }
        return s.lastIndexOf((int) c);
    }

    public static int lastIndexOfAny(String s, String s2) {
        int n = -1;
        if (s == null || s2 == null) {
            return n;
        }
        for (int i = 0; i < s2.length(); ++i) {
            int lastIndexOfChar;
            // Keeps the largest last position over all chars of s2, or -1 when none occur.
            if ((lastIndexOfChar = StrUtil.lastIndexOfChar(s, (char) s2.charAt(i))) > n) {
                n = lastIndexOfChar;
            }
        }
        return n;
    }

    public static ImmutableArray split(String s, String s2) {
        if (FileTools.isNullOrEmpty(s)) {
            return new ImmutableArray();
        }
        return StrUtil.splitInto(null, s, s2).asIndexView();
    }

}
