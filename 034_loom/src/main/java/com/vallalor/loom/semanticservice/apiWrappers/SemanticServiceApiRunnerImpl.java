/*
 * Implements callApi as a fixed sequence: the subclass builds the request, the supplied function
 * makes the service call, and the subclass turns the response into the result.
 */
package com.vallalor.loom.semanticservice.apiWrappers;

import com.vallalor.loom.semanticservice.IMaestroSemanticService;

import java.util.function.Function;

/**
 * The implementation of SemanticServiceApiRunner. It adopts a classical pattern called template method pattern
 *
 */
public abstract class SemanticServiceApiRunnerImpl<T, T1, R> implements SemanticServiceApiRunner<T, T1, R> {

  /**
   * Kept for subclasses, which use it for auth info when building requests and for converting
   * responses into roles.
   */
  protected final IMaestroSemanticService semanticService;

  private SemanticServiceApiRunnerImpl() {
    this.semanticService = null;
  }

  public SemanticServiceApiRunnerImpl(IMaestroSemanticService semanticService) {
    this.semanticService = semanticService;
  }

  protected abstract T createRequest();

  protected abstract R processResponse(T1 response);

  @Override
  public R callApi(Function<T, T1> semanticServiceApi) {
    T request = createRequest();

    T1 response = semanticServiceApi.apply(request);
    return processResponse(response);
  }

}
