package com.vallalor.loom.doc.fileformat.future;

import com.vallalor.loom.doc.fileformat.InputNode;

/**
 * This is a dummy FutureNode.
 */
public class FutureDummyNode extends InputNode { }
