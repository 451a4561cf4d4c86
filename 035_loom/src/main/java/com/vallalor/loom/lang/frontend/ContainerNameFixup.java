package com.vallalor.loom.lang.frontend;

import com.google.common.base.Preconditions;
import com.vallalor.loom.common.fileformat.InputEndpoint;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.lang.operations.ContainsNodes;

import java.util.HashMap;
import java.util.Map;

/**
 * Binds the internal inputs of a container to the outputs of its outer context and collects
 * the outer nodes that feed the container.
 */
public class ContainerNameFixup {
  /**
   * Keyed by node id. Holds the outer nodes whose outputs feed the container's inputs.
   */
  private final Map<String, PrecompiledNode> precompiledNodeAdditions;
  // container inner inputNs -> outer context outputNs
  private final Map<InputEndpoint, OutputEndpoint> inputOutputBridge;

  /**
   * Stays null until addFrontedResults runs.
   */
  private Map<String, FrontendResults<?>> frontendResultsMap;

  public ContainerNameFixup(Map<String, PrecompiledNode> precompiledNodeAdditions, Map<InputEndpoint, OutputEndpoint> inputOutputBridge) {
    this.precompiledNodeAdditions = precompiledNodeAdditions;
    this.inputOutputBridge = inputOutputBridge;
    this.frontendResultsMap = null;
  }

  /**
   * Builds the fixup for a container: for each container input that is connected in the outer context,
   * maps the container's internal input endpoint to the outer output and records the outer node.
   */
  public static ContainerNameFixup create(PrecompiledNode precompiledContainer, Map<String, InputEndpoint> containerNsToInternalEndpoint,
                                        FrontendContext outerContext) {
    // The outer inputToOutputMap and precompiled node map are read below, so pre-compilation must
    // have finished.
    Preconditions.checkArgument(outerContext.compilationStage.hasFinished(FrontendCompilationStage.preCompiled),
        "Make sure this context has at least been pre-compiled.");
    Preconditions.checkArgument(precompiledContainer.nodeCompiler instanceof ContainsNodes);

    Map<String, PrecompiledNode> precompiledNodeAdditions = new HashMap<>();
    Map<InputEndpoint, OutputEndpoint> inputOutputBridge = new HashMap<>();

    ContainsNodes containsNodes = (ContainsNodes) precompiledContainer.nodeCompiler;
    // An empty container produces empty maps.
    if (!containsNodes.isEmpty(precompiledContainer.getOriginalNode())) {
      for (String inputNs : precompiledContainer.getNodeCompiler().getInputNames()) {
        InputEndpoint outerContainerInput = InputEndpoint.of(precompiledContainer.getId(), inputNs);
        OutputEndpoint outerContextOutput = outerContext.inputToOutputMap.get(outerContainerInput);

        // Every container input name needs an internal endpoint. This is checked only when
        // assertions are enabled.
        InputEndpoint innerContainerInput = containerNsToInternalEndpoint.get(inputNs);
        assert innerContainerInput != null;

        // Unconnected inputs are skipped, so the bridge holds only inputs that are connected
        // outside.
        if (outerContextOutput != null) {
          inputOutputBridge.put(innerContainerInput, outerContextOutput);
          PrecompiledNode outerNode = outerContext.getPreCompiledNodeMap().get(outerContextOutput.nodeId);
          // An outer output whose node is missing from the precompiled map is still bridged, but
          // its node is not added.
          if (outerNode != null) {
            precompiledNodeAdditions.put(outerContextOutput.nodeId, outerNode);
          }
        }
      }
    }

    return new ContainerNameFixup(precompiledNodeAdditions, inputOutputBridge);
  }

  /**
   * Collects the outer context's frontend results for the added precompiled nodes.
   *
   * @param outerContext the outer context, at least pre-compiled
   */
  void addFrontedResults(FrontendContext outerContext) {
    // Each call replaces the previously collected map. A value is null when the outer context has
    // no results for that node id.
    Preconditions.checkArgument(outerContext.compilationStage.hasFinished(FrontendCompilationStage.preCompiled),
        "Make sure this context has at least been pre-compiled.");
    frontendResultsMap = new HashMap<>();
    for (String nodeId : precompiledNodeAdditions.keySet()) {
      frontendResultsMap.put(nodeId, outerContext.frontendResultsMap.get(nodeId));
    }
  }

  /**
   * Returns the held map itself, not a copy.
   */
  public Map<String, PrecompiledNode> getPrecompiledNodeAdditions() {
    return precompiledNodeAdditions;
  }

  public Map<InputEndpoint, OutputEndpoint> getInputOutputBridge() {
    return inputOutputBridge;
  }

  public Map<String, FrontendResults<?>> getFrontendResultsMap() {
    return frontendResultsMap;
  }
}
