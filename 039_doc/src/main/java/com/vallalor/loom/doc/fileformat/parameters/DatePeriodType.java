/*
 * Calendar units in which a range domain's increment is counted.
 */
package com.vallalor.loom.doc.fileformat.parameters;

public enum DatePeriodType {
    year,
    quarter,
    month,
    week,
    day,
    hour,
    minute,
    second
}
