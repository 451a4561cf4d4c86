/*
 * A named list of integer values; its constructor takes the name first and the values second.
 */
package com.cyralor.onerx.model.report;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class SeriesItem {
    private java.util.List<Integer> data;
    private String name;
    public SeriesItem(String name, java.util.List<Integer> data) {
        this.name = name;
        this.data = data;
    }
}
