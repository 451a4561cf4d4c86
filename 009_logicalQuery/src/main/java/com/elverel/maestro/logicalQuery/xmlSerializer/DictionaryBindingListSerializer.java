package com.elverel.maestro.logicalQuery.xmlSerializer;

import com.elverel.maestro.logicalQuery.Element;

import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 
 * This class serializes a dictionary of subexpressions within the context of 
 * a particular Logical Query.
 *  
 * Typical output looks like: 
 * <bindings>
 *   <binding ref=ref#>
 *     sub-tree rooted at duplicate Element v1
 *   </binding> 
 * </bindings>
 *     
 * The dictionary is an ordered collection of subexpressions where the order is 
 * the order of defining a subexpression. 
 *   
 *  
 */
public class DictionaryBindingListSerializer {
    /**
     * Reference numbers must run from 1 to n, as DuplicateMapBuilder assigns them, because
     * serializeFragmentsInOrder waits for every number in that range.
     */
    private Map<Element, Integer> m_duplicates;
    private Map<Integer, String> m_serializedFragments;
    private XmlFormatter m_xmlFormatter;
    /**
     * Maps the ref# of each binding to the ref#s its body references. serializeFragmentsInOrder
     * empties it.
     */
    private Map<Integer, Set<Integer>> m_dependency;
    
    /**
     * Constructor
     * 
     * @param duplicates 
     *    - a mapping of duplicate Elements that occur in a tree to their reference numbers.    
     */
    public DictionaryBindingListSerializer(Map<Element, Integer> duplicates) {
        m_duplicates = duplicates;
        m_xmlFormatter = new XmlFormatter();
        m_serializedFragments = new HashMap<>();
        m_dependency = new HashMap<>();
    }

    /**
     * Serialize the binding list to xml.
     * 
     * @return
     *   returns the binding list as an xml string.
     */
    public String serialize() {
        
        // Serialize the preamble
        serializeListPreamble(m_xmlFormatter);
        
        // Compute all the binding fragments
        computeSerializedBindings();
        
        // Serialize the binding fragments in order so that dependencies are met
        serializeFragmentsInOrder();

        // Serialize the postamble
        serializeListPostamble(m_xmlFormatter);

        // Each call appends to the same formatter, so a second call would repeat the whole list.
        return m_xmlFormatter.toString();
    }

    /**
     * Compute the binding fragments, for later use. 
     */
    private void computeSerializedBindings() {
        
        // For each duplicate subexpression, serialize in ref mode only the children 
        // Loop over the dictionary
        for (Map.Entry<Element, Integer> entry : this.m_duplicates.entrySet()) {
            XmlFormatter mSubformatter = new XmlFormatter();
            int ref = entry.getValue();

            // Serialize the dictionary binding preamble
            serializeRefPreamble(mSubformatter, ref);
            
            // The binding's own tag is written directly rather than looked up as a duplicate;
            // otherwise the binding would only reference itself.
            IXmlSerializable obj = entry.getKey();
            obj.startXmlSerialization(mSubformatter);

            // Indent the dictionary 
            mSubformatter.increaseIndent();

            // Only serialize the children of the subexpression in referenceBased mode
            Deque<Element> children = entry.getKey().children();
            
            Set<Integer> dependencySet = new HashSet<>();
            // A child that is itself a duplicate is written as a reference, and its ref# becomes a
            // dependency of this binding.
            for (Element v : children) {
                // Serialize each child into this fragment; nothing is output
                // until the whole dictionary has been computed
                ReferenceBasedXmlSerializer serializer = new ReferenceBasedXmlSerializer(v, m_duplicates);
                mSubformatter.append(serializer.serialize());
                // Add all of the dependencies obtained from the referenced child into this set
                dependencySet.addAll(serializer.getDependencies());
            }
            // Add the dependency Set to the dependency.
            m_dependency.put(ref, dependencySet);
            
            mSubformatter.decreaseIndent();
            obj.endXmlSerialization(mSubformatter);
            
            // Complete XmlSerializer with the binding end.
            serializeRefPostamble(mSubformatter);
            // Fragments are kept by ref# until the output order is known.
            m_serializedFragments.put(ref, mSubformatter.toString());
        }
    }
    
    /**
     * Serialize the visited subexpressions so that reference dependencies 
     * have been met. 
     * 
     */
    private void serializeFragmentsInOrder() {
        Set<Integer> ordered = new HashSet<>();
        List<String> orderedFragments = new ArrayList<>();
        // Fragments are output in an order that satisfies dependencies
        List<Integer> allReferences = new ArrayList<>();
        // Assumes the refs are exactly 1 to size.
        for (int i = 1; i <= m_serializedFragments.size(); i++) {
            allReferences.add(i);
        }
        // Each pass emits every ref whose dependencies are already emitted, and a ref made ready
        // earlier in the same pass can go out in that pass. Example: if 1 depends on {2} and 2
        // depends on {}, 2 is output before 1.
        while(!(ordered.containsAll(allReferences))) {
            List<Integer> toRemove = new ArrayList<>();
            for (Map.Entry<Integer, Set<Integer>> entry : m_dependency.entrySet()) {
                if (ordered.containsAll(entry.getValue())) {
                    Integer ref = entry.getKey();
                    ordered.add(ref);
                    orderedFragments.add(m_serializedFragments.get(ref));
                    toRemove.add(ref);
                }
            }
            // Removal waits until the pass ends, because removing inside the entrySet loop would
            // throw ConcurrentModificationException.
            for (Integer ref : toRemove) {
                m_dependency.remove((ref));
            }
        }
        // Output the subexpressions in order
        for (String fragment : orderedFragments) {
            m_xmlFormatter.append(fragment);
        }
    }
    
    /**
     * Serialize the dictionary binding list preamble as follows:
     * 
     * <bindings>
     * 
     * @param xmlFormatter
     *    - the formatter used to stream the serialization of the 
     *   dictionary binding list. 
     */
    private void serializeListPreamble(XmlFormatter xmlFormatter) {
        xmlFormatter.append("<bindings>");
        xmlFormatter.increaseIndent();
    }
    
    /**
     * Serialize the dictionary binding list postamble as follows:
     * 
     *  </bindings>
     *  
     * @param xmlFormatter 
     *   - the formatter used to stream the serialization of the
     *   dictionary binding list.
     */
    private void serializeListPostamble(XmlFormatter xmlFormatter) {
        xmlFormatter.decreaseIndent();
        xmlFormatter.append("</bindings>");
    }
    
    /**
     * Serialize the dictionary binding preamble as follows:
     * 
     * <binding ref=ref#>
     * 
     * @param xmlFormatter
     *    - the formatter used to stream the serialization of the
     *    dictionary binding list.
     * @param ref 
     *    - the ref# of the Element being visited in the dictionary.
     */
    private void serializeRefPreamble(XmlFormatter xmlFormatter, int ref) {
        xmlFormatter.append("<binding ref=\""+ ref +"\">");
        xmlFormatter.increaseIndent();
    }
    
    /**
     * Serialize the dictionary binding postamble as follows:
     * 
     * </binding>
     * 
     * @param xmlFormatter
     *    - the formatter used to stream the serialization of the
     *    dictionary binding list.
     */
    private void serializeRefPostamble(XmlFormatter xmlFormatter) {
        xmlFormatter.decreaseIndent();
        xmlFormatter.append("</binding>");
    }
}
