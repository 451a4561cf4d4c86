package com.vallalor.loom.doc.fileformat.v2021_3_1;

import com.vallalor.loom.doc.fileformat.SuperNode;

/**
 * New rows, super node.
 * */
public class SuperNewRows extends SuperNode<NewRows> {
}
