/*
 * Replays a captured combineDraftFiles call by passing the stored state to FlowDocumentService's
 * static body method.
 */
package com.vallalor.flowdocument.library.service;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDocumentService$AjcClosure25 extends AroundClosure {
  public FlowDocumentService$AjcClosure25(final Object[] os) {
    super(os);
  }

  public Object run(final Object[] args) {
    final Object[] state = (Object[])this.state;
    // Ignores args; state[1] is a boxed number unboxed to int, slots 2 to 5 are strings, and slot
    // 6 is the join point.
    return FlowDocumentService.combineDraftFiles_aroundBody24((FlowDocumentService)state[0], Conversions.intValue(state[1]), (String)state[2], (String)state[3], (String)state[4], (String)state[5], (JoinPoint)state[6]);
  }
}
