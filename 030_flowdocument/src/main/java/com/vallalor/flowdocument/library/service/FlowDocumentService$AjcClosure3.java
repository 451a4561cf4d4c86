/*
 * Replays a captured getConnectionFilesForEncryptionAtRest call by passing the stored state to
 * FlowDocumentService's static body method.
 */
package com.vallalor.flowdocument.library.service;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDocumentService$AjcClosure3 extends AroundClosure {
  public FlowDocumentService$AjcClosure3(final Object[] os) {
    super(os);
  }

  public Object run(final Object[] args) {
    final Object[] state = (Object[])this.state;
    // Ignores args; the state order is target, string, join point.
    return FlowDocumentService.getConnectionFilesForEncryptionAtRest_aroundBody2((FlowDocumentService)state[0], (String)state[1], (JoinPoint)state[2]);
  }
}
