package de.zenrevan;

/**
 * Subclasses decide how alike two strings are and what range the score spans.
 */
public abstract class StringScorer {

    public abstract double similarity(String first, String second);

}
