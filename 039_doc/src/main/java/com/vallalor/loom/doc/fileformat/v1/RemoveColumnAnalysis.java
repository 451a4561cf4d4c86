/*
 * Equal only when the parent's equals agrees and the other object is also a RemoveColumnAnalysis.
 */
package com.vallalor.loom.doc.fileformat.v1;

public class RemoveColumnAnalysis extends RemoveColumn {

    @Override
    public boolean equals(Object obj) {
        boolean parentEqual = super.equals(obj);
        return parentEqual && obj instanceof RemoveColumnAnalysis;
    }
}
