package com.vallalor.loom.utils;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;

public class JaxbMarshallerFactory {

    /** Create a Marshaller that will handle escaping XML for narrow character sets such as US-ASCII. */
    public static Marshaller createMarshaller(JAXBContext context) throws JAXBException {
        Marshaller marshaller = context.createMarshaller();
        // This property key is the GlassFish JAXB implementation's. The JAXB API has other
        // implementations reject unrecognized properties with a PropertyException.
        marshaller.setProperty("org.glassfish.jaxb.characterEscapeHandler", JaxbEscapeHandler.INSTANCE);
        return marshaller;
    }

    /** Create a formatted (pretty-printed) Marshaller that will handle escaping XML for narrow character sets
     * such as US-ASCII. */
    public static Marshaller createFormattedMarshaller(JAXBContext context) throws JAXBException {
        // Building on createMarshaller means formatted output keeps the same escape handler.
        final Marshaller marshaller = createMarshaller(context);
        marshaller.setProperty(jakarta.xml.bind.Marshaller.JAXB_FORMATTED_OUTPUT, true);
        return marshaller;
    }
}
