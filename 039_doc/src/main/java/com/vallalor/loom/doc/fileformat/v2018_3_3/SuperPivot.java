/*
 * Binds the generic SuperNode container to Pivot nodes and adds no members.
 */
package com.vallalor.loom.doc.fileformat.v2018_3_3;

import com.vallalor.loom.doc.fileformat.SuperNode;

public class SuperPivot extends SuperNode<Pivot> {
}
