/*
 * Immutable pairing of a label with an int count, set once in the constructor; toString and
 * getValue both return the label, never the count.
 */
package com.dalvetix.emudhraesignaar.models;

public class LabeledCount {
    private final String label;
    private final int count;

    public LabeledCount(String label, int count) {
        this.label = label;
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    @Override
    public String toString() {
        return label;
    }

    public String getValue() {
        return label;
    }
}
