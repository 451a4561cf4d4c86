package com.vallalor.loom.doc.fileformat.future.modelling;

import com.vallalor.loom.doc.fileformat.TransformNode;

/**
 * Base of the modelling steps (change a column's type or default role) that a flow applies like
 * any other transform.
 */
public abstract class ModellingOperationBase extends TransformNode {
}
