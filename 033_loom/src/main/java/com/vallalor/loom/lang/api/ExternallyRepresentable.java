package com.vallalor.loom.lang.api;

import com.elverel.maestro.logicalQuery.Element;

import java.util.Stack;

/**
 * Implemented by nodes that build their Element from the Elements already built for their
 * children.
 */
public interface ExternallyRepresentable {

  /**
   * Returns the {@link Element} associated with the {@link CompiledExpression} that it is called on.
   * @param children external representation of the children of this expression.
   */
  Element createExternalRepresentation(Stack<Element> children);

}
