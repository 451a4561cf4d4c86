/*
 * Concrete SuperNode subtype with its type argument fixed to Unpivot.
 */
package com.vallalor.loom.doc.fileformat.v2018_2_3;

import com.vallalor.loom.doc.fileformat.SuperNode;
import com.vallalor.loom.doc.fileformat.v1.Unpivot;

public class SuperUnpivot extends SuperNode<Unpivot> {}
