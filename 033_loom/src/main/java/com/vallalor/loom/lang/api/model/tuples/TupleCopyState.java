/*
 * Pairs one member's value buffer, whose array type depends on the member type, with a bitset
 * marking null rows.
 */
package com.vallalor.loom.lang.api.model.tuples;

import java.util.BitSet;

/**
 * state used for tuple copying.
 */
public class TupleCopyState {
    public final Object vals;
    public final BitSet nulls;

    public TupleCopyState(Object vals, BitSet nulls) {
        this.vals = vals;
        this.nulls = nulls;
    }
}
