package com.vallalor.loom.augmenteddataprep.api.inputs.types;

/** The data types augmented data prep analyzes. */
public enum ADPDataType {
    BOOLEAN, INTEGER, REAL, DATE, DATETIME, STRING
}
