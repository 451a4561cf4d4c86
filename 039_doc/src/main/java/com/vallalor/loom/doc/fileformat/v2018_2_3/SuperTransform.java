/*
 * Concrete SuperNode subtype with its type argument fixed to TransformNode.
 */
package com.vallalor.loom.doc.fileformat.v2018_2_3;

import com.vallalor.loom.doc.fileformat.SuperNode;
import com.vallalor.loom.doc.fileformat.TransformNode;

public class SuperTransform extends SuperNode<TransformNode> {}
