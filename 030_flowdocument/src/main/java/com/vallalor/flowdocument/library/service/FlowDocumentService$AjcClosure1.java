/*
 * Replays a captured updateFlowConnectionsForEncryptionAtRest call by passing the stored state to
 * FlowDocumentService's static body method.
 */
package com.vallalor.flowdocument.library.service;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDocumentService$AjcClosure1 extends AroundClosure {
  public FlowDocumentService$AjcClosure1(final Object[] os) {
    super(os);
  }

  public Object run(final Object[] args) {
    final Object[] state = (Object[])this.state;
    // Ignores args; the state order is target, string, map, join point.
    return FlowDocumentService.updateFlowConnectionsForEncryptionAtRest_aroundBody0((FlowDocumentService)state[0], (String)state[1], (Map)state[2], (JoinPoint)state[3]);
  }
}
