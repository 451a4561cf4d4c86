/*
 * Holds a public, mutable map from values to boolean labels.
 */
package com.vallalor.loom.adp.labelling;

import java.util.Map;

public class Labels {
    public Map<Object, Boolean>labels;
    public Labels(Map<Object, Boolean> labels) {
        this.labels = labels;
    }
}
