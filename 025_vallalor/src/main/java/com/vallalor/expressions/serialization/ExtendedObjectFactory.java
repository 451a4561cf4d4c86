/*
 * Adds to the generated ObjectFactory a factory for a root element named compiled-expression in
 * the empty namespace, so a CompiledExpression can be marshalled as a top-level document.
 */
package com.vallalor.expressions.serialization;

import com.vallalor.expressions.aqlFormat.ObjectFactory;
import com.vallalor.expressions.lang.expressions.api.CompiledExpression;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.annotation.XmlElementDecl;
import jakarta.xml.bind.annotation.XmlRegistry;

import javax.xml.namespace.QName;

@XmlRegistry
public class ExtendedObjectFactory extends ObjectFactory {
  private static final QName _CompiledExpression_QNAME = new QName("", "compiled-expression");

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link CompiledExpression }{@code >}
   */
  @XmlElementDecl(namespace = "", name = "compiled-expression")
  public JAXBElement<CompiledExpression> createCompiledExpression(CompiledExpression value) {
    // A null scope declares this as a global element rather than one local to another type.
    return new JAXBElement<>(_CompiledExpression_QNAME, CompiledExpression.class, null, value);
  }
}
