/*
 * Binds SuperNode's type parameter to PredictionNode, with no added members.
 */
package com.vallalor.loom.doc.fileformat.v2021_1_3;

import com.vallalor.loom.doc.fileformat.SuperNode;

public class SuperPredictionNode extends SuperNode<PredictionNode> {
}
