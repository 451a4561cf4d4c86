/*
 * Two directions, written in JSON as "Previous Value" and "Next Value".
 */
package com.vallalor.loom.doc.fileformat.v2023_2_1;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum DifferenceFromOptionsEnum {
        @JsonProperty("Previous Value")
        Previous,
        @JsonProperty("Next Value")
        Next
}
