/*
 * Binds the generic SuperNode container to UnpivotExtended nodes and adds no members.
 */
package com.vallalor.loom.doc.fileformat.v2018_3_4;

import com.vallalor.loom.doc.fileformat.SuperNode;

public class SuperUnpivotExtended extends SuperNode<UnpivotExtended> {
}
