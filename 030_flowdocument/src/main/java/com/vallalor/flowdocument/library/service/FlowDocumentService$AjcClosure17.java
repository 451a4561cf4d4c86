/*
 * Replays a captured getSupportedFlowDocumentVersion call by passing the stored state to
 * FlowDocumentService's static body method.
 */
package com.vallalor.flowdocument.library.service;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDocumentService$AjcClosure17 extends AroundClosure {
  public FlowDocumentService$AjcClosure17(final Object[] os) {
    super(os);
  }

  public Object run(final Object[] args) {
    final Object[] state = (Object[])this.state;
    // Ignores args; the state holds only the target and the join point.
    return FlowDocumentService.getSupportedFlowDocumentVersion_aroundBody16((FlowDocumentService)state[0], (JoinPoint)state[1]);
  }
}
