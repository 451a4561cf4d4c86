/*
 * Immutable holder that bundles a precompiled container node, the context it is compiled in, the
 * fixup that links its inner inputs to outer outputs, and the enclosing outer context.
 */
package com.vallalor.loom.lang.frontend;

public class ContainerFrontendContext {
  public final PrecompiledNode precompiledContainerNode;
  public final FrontendContext containerContext;
  public final ContainerNameFixup containerNameFixup;

  public final FrontendContext outerContext;

  public ContainerFrontendContext(PrecompiledNode precompiledContainerNode, FrontendContext containerContext, ContainerNameFixup containerNameFixup, FrontendContext outerContext) {
    this.precompiledContainerNode = precompiledContainerNode;
    this.containerContext = containerContext;
    this.containerNameFixup = containerNameFixup;
    this.outerContext = outerContext;
  }
}
