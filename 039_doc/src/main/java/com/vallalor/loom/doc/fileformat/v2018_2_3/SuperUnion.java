/*
 * Concrete SuperNode subtype with its type argument fixed to SimpleUnion.
 */
package com.vallalor.loom.doc.fileformat.v2018_2_3;

import com.vallalor.loom.doc.fileformat.SuperNode;
import com.vallalor.loom.doc.fileformat.v1.SimpleUnion;

public class SuperUnion extends SuperNode<SimpleUnion> {}
