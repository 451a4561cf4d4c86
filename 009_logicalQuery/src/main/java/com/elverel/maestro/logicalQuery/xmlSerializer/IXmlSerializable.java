package com.elverel.maestro.logicalQuery.xmlSerializer;

/**
 * The start and end calls bracket the element's children; serializers raise the indent between the
 * two.
 */
public interface IXmlSerializable {

    /**
     * Serializes the preamble of instances of subclasses.
     * 
     * @param xmlFormatter
     *    - the formatter used for serialization.
     */
    void startXmlSerialization(XmlFormatter xmlFormatter);
    
    /**
     * Serializes the postamble of instances of subclasses.
     * @param xmlFormatter
     *   - the formatter used for serialization.
     */
    void endXmlSerialization(XmlFormatter xmlFormatter);
    
}
