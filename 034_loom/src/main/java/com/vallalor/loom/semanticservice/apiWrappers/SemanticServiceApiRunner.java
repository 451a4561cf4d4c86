package com.vallalor.loom.semanticservice.apiWrappers;

import java.util.function.Function;

/**
 * An interface of ApiRunner that wraps the Maestro SemanticService API
 *
 */
public interface SemanticServiceApiRunner<T, T1, R> {

  /**
   * Wrap a semanticService API call: build the request, call the API and process its response
   * @param semanticServiceApi The function of semanticService API
   * @return The processed response of semanticService response
   */
  R callApi(Function<T, T1> semanticServiceApi);
}
