/*
 * Reads XML into query or expression objects using one shared JAXBContext for the aqlFormat
 * package and a hardened stream reader factory. Each call makes its own Unmarshaller and parses
 * through an XMLStreamReader. It then unwraps a JAXBElement root with JAXBIntrospector and casts
 * the result to the requested type. Parse and binding errors become a DeserializationException
 * carrying the XML.
 */
package com.vallalor.expressions.serialization;

import com.vallalor.expressions.aqlFormat.LogicalQueryType;
import com.vallalor.expressions.lang.expressions.api.CompiledExpression;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.JAXBIntrospector;
import jakarta.xml.bind.Unmarshaller;

import java.io.StringReader;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class JaxbDeserializer implements Deserializer {
  // Created once and shared by all instances.
  private final static JAXBContext context;

  // Parser with DTDs and external entities disabled.
  private final static XMLInputFactory xmlInputFactory = XMLInputFactory.newFactory();

  static {
    xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
    xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
    try {
      context = JAXBContext.newInstance("com.vallalor.expressions.aqlFormat");
    } catch (JAXBException e) {
      // Thrown from a static initializer, this surfaces as ExceptionInInitializerError the first
      // time the class is used.
      throw DeserializationException.getBuilder()
        .withDescription("Exception in Deserializer constructor while creating Unmarshaller")
        .withCause(e)
        .build();
    }
  }

  public LogicalQueryType deserialize(String xml) {
    try (StringReader reader = new StringReader(xml)) {
      // A JAXBContext may be shared across threads but an Unmarshaller may not, so one is made per
      // call.
      Unmarshaller unmarshaller = context.createUnmarshaller();
      XMLStreamReader xmlReader = xmlInputFactory.createXMLStreamReader(reader);
      // A root of another type fails this cast with ClassCastException, which the catch does not
      // cover. A null xml fails earlier, in the StringReader constructor, with
      // NullPointerException.
      return (LogicalQueryType) JAXBIntrospector.getValue(unmarshaller.unmarshal(xmlReader));
    } catch (JAXBException | XMLStreamException ex) {
      throw DeserializationException.getBuilder()
        .withDescription("Exception unmarshalling XML string")
        .withXml(xml)
        .withCause(ex)
        .build();
    }
  }

  public CompiledExpression deserializeToExpression(String xml) {
    try (StringReader reader = new StringReader(xml)) {
      Unmarshaller unmarshaller = context.createUnmarshaller();
      XMLStreamReader xmlReader = xmlInputFactory.createXMLStreamReader(reader);
      return (CompiledExpression) JAXBIntrospector.getValue(unmarshaller.unmarshal(xmlReader));
    } catch (JAXBException | XMLStreamException ex) {
      throw DeserializationException.getBuilder()
        .withDescription("Exception unmarshalling expression XML string")
        .withXml(xml)
        .withCause(ex)
        .build();
    }
  }
}
