/*
 * Writes query and expression objects as XML strings using one JAXBContext built once for the
 * aqlFormat package. Each call wraps the object in a root JAXBElement from ExtendedObjectFactory,
 * marshals it into a StringWriter with a fresh Marshaller, and returns the text. JAXB errors
 * become SerializationException.
 */
package com.vallalor.expressions.serialization;

import com.vallalor.expressions.aqlFormat.LogicalQueryType;
import com.vallalor.expressions.lang.expressions.api.CompiledExpression;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;

import java.io.IOException;
import java.io.StringWriter;

public class JaxbSerializer implements Serializer {

  // Created once and shared by all instances.
  private final static JAXBContext context;

  static {
    try {
      context = JAXBContext.newInstance("com.vallalor.expressions.aqlFormat");
    } catch (JAXBException e) {
      // Thrown from the static initializer, so a context failure shows up as
      // ExceptionInInitializerError when the class is first used.
      throw DeserializationException.getBuilder()
        .withDescription("Exception in Deserializer constructor while creating jaxbcontext")
        .withCause(e)
        .build();
    }
  }

  public String serialize(LogicalQueryType query) {
    try (StringWriter writer = new StringWriter()) {
      ExtendedObjectFactory extendedObjectFactory = new ExtendedObjectFactory();
      Marshaller marshaller = context.createMarshaller();
      // The JAXBElement wrapper supplies the root element name the marshaller needs for the
      // object.
      marshaller.marshal(extendedObjectFactory.createLogicalQuery(query), writer);
      return writer.toString();
    } catch (IOException ex) {
      throw SerializationException.getBuilder()
          .withDescription("StringWriter had an exception while trying to serialize a logical op")
          .withCause(ex)
          .build();
    } catch (JAXBException ex) {
      throw SerializationException.getBuilder()
          .withDescription("JAXB had an exception while trying to serialize a logical op")
          .withCause(ex)
          .build();
    }
  }

  public String serialize(CompiledExpression expression) {
    try (StringWriter writer = new StringWriter()) {
      ExtendedObjectFactory extendedObjectFactory = new ExtendedObjectFactory();
      Marshaller marshaller = context.createMarshaller();
      // Uses the compiled-expression root element that ExtendedObjectFactory adds on top of the
      // generated factory.
      marshaller.marshal(extendedObjectFactory.createCompiledExpression(expression), writer);
      return writer.toString();
    } catch (IOException ex) {
      throw SerializationException.getBuilder()
          .withDescription("StringWriter had an exception while trying to serialize a compiled expression")
          .withCause(ex)
          .build();
    } catch (JAXBException ex) {
      throw SerializationException.getBuilder()
          .withDescription("JAXB had an exception while trying to serialize a compiled expression")
          .withCause(ex)
          .build();
    }
  }
}
