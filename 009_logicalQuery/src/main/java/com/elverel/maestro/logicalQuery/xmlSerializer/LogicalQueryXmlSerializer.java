package com.elverel.maestro.logicalQuery.xmlSerializer;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.instance.LogicalQuery;
import com.elverel.maestro.logicalQuery.visitor.DuplicateMapBuilder;

import java.util.Map;

/**
 * This class outputs a XML string representation of a Logical Query.
 * 
 * If dictionary compression is enabled then the Logical Query returned is dictionary based
 * by eliminating subexpressions and outputing a dictionary of those expressions.
 * 
 * <logical-query>
 *  <dictionaryOp class= logical-operator >
 *   <bindings>
 *     <binding ref= 1 >
 *       foo 
 *     </binding>
 *   </bindings>
 *    foo2 
 *  </dictionaryOp>
 *  </logical-query>
 * 
 */
public class LogicalQueryXmlSerializer {
    private XmlFormatter m_xmlFormatter;
    private LogicalQuery m_query;
    private boolean m_useDictionaryCompression;
    
    /**
     * Constructor.
     * 
     * Creates a logical query XML serializer.
     * 
     * @param query 
     *    the logical query to serialize.
     *    
     * @param useDictionaryCompression
     *    true if dictionary compression is to be used or false if not.
     */
    public LogicalQueryXmlSerializer(LogicalQuery query, boolean useDictionaryCompression) {
        // Pretty printing is never enabled here, so indent calls have no effect and fragments are
        // concatenated as-is.
        m_xmlFormatter = new XmlFormatter();
        m_query = query;
        m_useDictionaryCompression = useDictionaryCompression;
    }
    
    /**
     * 
     * @return 
     *     the XML string representation of the logical query.
     *     
     */
    public String serialize() {
        
        // Serialize the preamble
        serializePreamble();

        // Serialize the selects
        serializeSelects();

        // If dictionary serialization is enabled and duplicate sub-expressions exist then
        // serialize them as a dictionary otherwise reference compression is omitted 
        // and the logical definition is serialized.
        if (m_useDictionaryCompression) {

            // Serializes the logicalOp
            Element logicalOp = m_query.getLogicalOp();
            // Only LogicalOperators and LogicalExpressions reached more than once, numbered from 1
            // to n.
            Map<Element, Integer> duplicates = new DuplicateMapBuilder()
                .setRootElement(logicalOp).build();
            // Without duplicates the dictionaryOp wrapper is omitted, and the output matches the
            // uncompressed form.
            if (!duplicates.isEmpty()) {

                // Serialize the logical op using the references.
                ReferenceBasedXmlSerializer logicalOpSerializer = new ReferenceBasedXmlSerializer(logicalOp,
                    duplicates);
                // Serialized before the dictionary is written, but appended after it, so bindings
                // come before the references to them.
                String serializedLogicalOp = logicalOpSerializer.serialize();
                
                // Serializes the dictionary preamble
                serializeDictionaryPreamble();
                
                // Serialize the binding list based on the duplicates
                DictionaryBindingListSerializer dictionaryBindingSerializer = new DictionaryBindingListSerializer(
                    duplicates);
                // Built from the same map as the logical op, so every ref# that op uses has a
                // binding.
                m_xmlFormatter.append(dictionaryBindingSerializer.serialize());
                
                // Append the reference based logical operator
                m_xmlFormatter.append(serializedLogicalOp);
                
                // Serialize the dictionary postamble
                serializeDictionaryPostamble();
            } else {
                
                // Turned on but no duplicates were found, sub-expressions are fully enumerated.
                serializeLogicalOp();
            }

        } else {
            // Turned off so the sub-expressions are fully enumerated
            serializeLogicalOp();
        }

        // Serialize the post amble
        serializePostamble();

        return m_xmlFormatter.toString();
    }
    
    /**
     * Serializes the dictionary preamble:
     * 
     * <dictionaryOp class= logical-operator >
     * 
     */
    private void serializeDictionaryPreamble() {
        m_xmlFormatter.append("<dictionaryOp class=\"logical-operator\">");
        m_xmlFormatter.increaseIndent();
    }
    
    /**
     * Serializes the dictionary postamble:
     * 
     * </dictionaryOp>
     */
    private void serializeDictionaryPostamble() {
        m_xmlFormatter.decreaseIndent();
        m_xmlFormatter.append("</dictionaryOp>");
    }
    
    /**
     * Serializes the preamble:
     * 
     * <?xml version= 1.0  encoding= UTF-8  standalone= yes ?>
     * <logical-query>
     */
    private void serializePreamble() {

        // The XML declaration must be the very first output.
        m_xmlFormatter.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
        m_xmlFormatter.append("<logical-query>");
        m_xmlFormatter.increaseIndent();
    }
    
    /**
     * Serializes the postamble:
     * 
     * </logical-query>.
     */
    private void serializePostamble() {

        m_xmlFormatter.decreaseIndent();
        m_xmlFormatter.append("</logical-query>");
    }
    
    /**
     * Serializes the select statements of the logical query.
     */
    private void serializeSelects() {
        // Selects are always fully enumerated; compression covers only the logical op.
        m_xmlFormatter.append(serializeElement(m_query.getSelects()));
    }
    
    /**
     * Serializes the logical operator and its subtree.
     */
    private void serializeLogicalOp() {
        m_xmlFormatter.append(serializeElement(m_query.getLogicalOp()));
    }
    
    /**
     * Serializes a generic tree element.
     * 
     * @param v
     *    - the element to serialize
     *   
     * @return 
     *   - the serialized subtree as an XML string.
     */
    private String serializeElement(Element v) {
        XmlSerializer serializer = new XmlSerializer(v);
        return serializer.serialize();
    }
}
