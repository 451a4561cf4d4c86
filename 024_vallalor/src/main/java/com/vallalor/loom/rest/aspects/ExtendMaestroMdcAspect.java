/*
 * Wraps each method annotated with the Swagger Operation annotation and, before running it,
 * records the document id found in its arguments under the logging MDC key document_id.
 */
package com.vallalor.loom.rest.aspects;

import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.vallalor.loom.rest.api.flowRequest.FlowRequestMsg;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.MDC;

@Aspect
public class ExtendMaestroMdcAspect {
  @Around("@annotation(io.swagger.v3.oas.annotations.Operation)")
  public Object extendMaestroMdc(ProceedingJoinPoint pjp) throws Throwable {
    // If several arguments carry a document, the last one scanned wins.
    for (Object arg : pjp.getArgs()) {
      if (arg instanceof FlowRequestMsg) {
        MDC.put("document_id", ((FlowRequestMsg) arg).getDoc().getDocumentId());
      } else if (arg instanceof LoomDoc) {
        MDC.put("document_id", ((LoomDoc) arg).getDocumentId());
      }
    }
    return pjp.proceed();
  }
}
