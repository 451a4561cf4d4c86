/*
 * Lists three calculation kinds: materialize, inline and model.
 */
package com.vallalor.loom.lang.api.logicalmodel;

public enum CalculationType {
    materialize,
    inline,
    model
}
