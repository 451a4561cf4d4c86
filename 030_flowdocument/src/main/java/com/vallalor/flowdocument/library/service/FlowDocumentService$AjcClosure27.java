/*
 * Replays a captured unpackFlowForDraft call by passing the stored state to FlowDocumentService's
 * static body method.
 */
package com.vallalor.flowdocument.library.service;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDocumentService$AjcClosure27 extends AroundClosure {
  public FlowDocumentService$AjcClosure27(final Object[] os) {
    super(os);
  }

  public Object run(final Object[] args) {
    final Object[] state = (Object[])this.state;
    // Ignores args; state[1] is unboxed to int, followed by a string and the join point.
    return FlowDocumentService.unpackFlowForDraft_aroundBody26((FlowDocumentService)state[0], Conversions.intValue(state[1]), (String)state[2], (JoinPoint)state[3]);
  }
}
