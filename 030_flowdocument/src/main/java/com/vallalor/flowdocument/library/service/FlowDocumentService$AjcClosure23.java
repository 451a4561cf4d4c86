/*
 * Replays a captured getOutputSafePaths call by passing the stored state to FlowDocumentService's
 * static body method.
 */
package com.vallalor.flowdocument.library.service;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDocumentService$AjcClosure23 extends AroundClosure {
  public FlowDocumentService$AjcClosure23(final Object[] os) {
    super(os);
  }

  public Object run(final Object[] args) {
    final Object[] state = (Object[])this.state;
    // Ignores args; the state holds only the target and the join point.
    return FlowDocumentService.getOutputSafePaths_aroundBody22((FlowDocumentService)state[0], (JoinPoint)state[1]);
  }
}
