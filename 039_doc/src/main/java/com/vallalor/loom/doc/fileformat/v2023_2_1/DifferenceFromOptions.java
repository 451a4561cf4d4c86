/*
 * Chooses which value a difference-from calculation uses, Previous or Next, together with a count.
 * The count is a nullable Integer that Jackson binds as it is, and nothing here checks its range.
 */
package com.vallalor.loom.doc.fileformat.v2023_2_1;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class DifferenceFromOptions {

    @JsonProperty("selection")
    DifferenceFromOptionsEnum selection;

    @JsonProperty("count")
    Integer count;

    @JsonCreator
    public DifferenceFromOptions(@JsonProperty("selection") DifferenceFromOptionsEnum selection,
                         @JsonProperty("count")  Integer count) {
        this.selection = selection;
        this.count = count;
    }

    public DifferenceFromOptionsEnum getSelection() {
        return selection;
    }

    public Integer getCount() {
        return count;
    }

}
