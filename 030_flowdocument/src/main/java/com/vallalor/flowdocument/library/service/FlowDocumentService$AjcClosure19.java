/*
 * Replays a captured isFlowDocumentVersionCompatible call by passing the stored state to
 * FlowDocumentService's static body method.
 */
package com.vallalor.flowdocument.library.service;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDocumentService$AjcClosure19 extends AroundClosure {
  public FlowDocumentService$AjcClosure19(final Object[] os) {
    super(os);
  }

  public Object run(final Object[] args) {
    final Object[] state = (Object[])this.state;
    // The body returns a primitive boolean, which is boxed here because run must return Object;
    // the state is target, string, join point.
    return Conversions.booleanObject(FlowDocumentService.isFlowDocumentVersionCompatible_aroundBody18((FlowDocumentService)state[0], (String)state[1], (JoinPoint)state[2]));
  }
}
