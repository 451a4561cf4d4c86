/*
 * Replays a captured editFlowConnections call by passing the stored state to FlowDocumentService's
 * static body method.
 */
package com.vallalor.flowdocument.library.service;

import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDocumentService$AjcClosure5 extends AroundClosure {
  public FlowDocumentService$AjcClosure5(final Object[] os) {
    super(os);
  }

  public Object run(final Object[] args) {
    final Object[] state = (Object[])this.state;
    // Ignores args; the state order is target, string, list, map, join point.
    return FlowDocumentService.editFlowConnections_aroundBody4((FlowDocumentService)state[0], (String)state[1], (List)state[2], (Map)state[3], (JoinPoint)state[4]);
  }
}
