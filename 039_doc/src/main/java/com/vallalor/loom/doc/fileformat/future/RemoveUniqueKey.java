package com.vallalor.loom.doc.fileformat.future;

import com.vallalor.loom.doc.fileformat.TransformNode;

/**
 * Transform node that drops the unique key declared on its input; it has no settings of its own.
 */
public class RemoveUniqueKey extends TransformNode {

    @Override
    public boolean equals(Object obj) {
        return obj instanceof RemoveUniqueKey && super.equals(obj);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
