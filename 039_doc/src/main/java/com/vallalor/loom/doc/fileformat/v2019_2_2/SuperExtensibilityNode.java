/*
 * Specializes the generic SuperNode so that its contained nodes are typed as ExtensibilityNode.
 */
package com.vallalor.loom.doc.fileformat.v2019_2_2;

import com.vallalor.loom.doc.fileformat.SuperNode;

public class SuperExtensibilityNode extends SuperNode<ExtensibilityNode> {
  public SuperExtensibilityNode() {
    super();
  }
}
