/*
 * A name and value pair that sorts by name.
 */
package com.cyralor.onerx.model;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class OneTime implements Comparable<OneTime> {
    private String name;
    private String value;
    public OneTime(String name, String value) {
        this.name = name;
        this.value = value;
    }
    /**
     * Compares names ignoring case; String.valueOf turns a null name into "null", so it sorts as
     * that word instead of throwing.
     */
    @Override public int compareTo(OneTime other) { return String.valueOf(name).compareToIgnoreCase(String.valueOf(other.name)); }
}
