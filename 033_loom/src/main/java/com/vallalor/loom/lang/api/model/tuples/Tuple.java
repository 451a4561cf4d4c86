/*
 * Holds a tuple's member values in an array that getMembers hands out directly; concat builds a
 * new tuple and leaves both inputs unchanged.
 */
package com.vallalor.loom.lang.api.model.tuples;

/**
 * class to hold values of a tuple.
 */
public class Tuple {
    private final Comparable[] members;

    public Tuple(Comparable[] members)  {
        this.members = members;
    }

    public Comparable[] getMembers() {
        return members;
    }

    /**
     * Example: [1,2] concat [3] gives [1,2,3].
     */
    public Tuple concat(Tuple tuple) {
        Comparable[] newList = new Comparable[this.members.length + tuple.members.length];
        System.arraycopy(this.members, 0, newList, 0, this.members.length);
        System.arraycopy(tuple.members, 0, newList, this.members.length, tuple.members.length);
        return new Tuple(newList);
    }

    /**
     * Null members print as null, for example [a,null,3].
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append('[');
        for (int i = 0; i < members.length; i++) {
            if (i != 0) {
                builder.append(',');
            }
            builder.append(members[i]);
        }
        builder.append (']');
        return builder.toString();
    }
}
