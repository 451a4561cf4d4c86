/*
 * Frontend results for a container node that also carry a FrontendContext alongside the types and
 * node info kept by FrontendResults. The two constructors differ only in whether the node
 * properties are supplied or freshly created.
 */
package com.vallalor.loom.lang.frontend;

import com.vallalor.loom.lang.api.FlowNodeProperties;
import com.vallalor.loom.lang.api.types.TypeNamespace;

// Some additional index information for Container Nodes.
public class ContainerFrontendResults<T> extends FrontendResults<T> {
  /**
   * Set once at construction; the superclass does not receive it.
   */
  public final FrontendContext frontendContext;

  public ContainerFrontendResults(TypeNamespace outputTypes,
                                  T nodeInfo,
                                  TypeNamespace inputTypes,
                                  FrontendContext frontendContext,
                                  FlowNodeProperties nodeProperties) {
    // The fourth superclass argument is always passed as null for container results.
    super(outputTypes, nodeInfo, inputTypes, null, nodeProperties);

    this.frontendContext = frontendContext;
  }

  public ContainerFrontendResults(TypeNamespace outputTypes,
                                  T nodeInfo,
                                  TypeNamespace inputTypes,
                                  FrontendContext frontendContext) {
    // Delegates to the full constructor with a new, default FlowNodeProperties.
    this(outputTypes, nodeInfo, inputTypes,
        frontendContext, new FlowNodeProperties());
  }
}
