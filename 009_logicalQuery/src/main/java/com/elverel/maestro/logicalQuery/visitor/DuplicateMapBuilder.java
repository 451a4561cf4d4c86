package com.elverel.maestro.logicalQuery.visitor;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.LogicalExpression;
import com.elverel.maestro.logicalQuery.LogicalOperator;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * A depth first visitor that obtains the duplicates of Elements in a given tree where
 * the root of the tree is provided by method setRootElement().
 *
 * Returns a mapping of duplicated LogicalOperators and LogicalExpressions to the
 * reference numbers assigned to them.
 *
 *
 */
public class DuplicateMapBuilder extends DepthFirstVisitor {
    /**
     * Must be set before build(); a null root fails on its first children() call.
     */
    private Element m_root;
    /**
     * Occurrence count per Element, keyed by its equals and hashCode. It is never cleared, so one
     * instance serves one build.
     */
    private Map<Element, Integer> m_duplicateMap;

    /**
     * Creates the Duplicate Map Builder visitor.
     */
    public DuplicateMapBuilder() {
        m_duplicateMap = new HashMap<>();
    }

    /**
     * Sets the root of the tree to visit.
     *
     * @param root
     *    the root of the tree.
     * @return
     *    this object.
     */
    public DuplicateMapBuilder setRootElement(Element root) {
        m_root= root;
        return this;
    }

    /**
     * Special build method which builds the duplicate map.
     *
     * @return
     *    the mapping of duplicated Elements to their reference numbers, starting at 1.
     */
    public Map<Element, Integer> build() {

        // Populate the duplicate Map
        traversePostOrder(m_root);


        Map<Element, Integer> result = new HashMap<>();
        // Numbers run from 1 to n without gaps, and DictionaryBindingListSerializer relies on this
        // range. Which element gets which number follows HashMap iteration order, not tree order.
        int referenceCount = 1;
        // Loop through the duplicate list

        for (Map.Entry<Element, Integer> entry: m_duplicateMap.entrySet()) {
            // A count above 1 means the same element is reached along more than one path.
            if (entry.getValue() > 1) {
                // Only these two types are numbered, and they are the only ones
                // ReferenceBasedXmlSerializer can write references for.
                Element v = entry.getKey();

                // Only LogicalOperator or LogicalExpressions are referenceable
                if ((v instanceof LogicalOperator) || (v instanceof LogicalExpression)) {
                    if (!result.containsKey(v)) {
                        // Assign a reference number and increase the count
                        result.put(v, referenceCount++);
                    } else {
                        throw new RuntimeException("Unexpected additional duplication while assigning references.");
                    }
                }
            }
        }

        return result;

    }



    @Override
    protected void visit(Element v) {

        if (v != null) {
            // Increase the visit count of the given element
            Integer count = m_duplicateMap.get(v);
            if (count == null) {
                count = 1;
            } else {
                count = count + 1;
            }
            // Each occurrence counts, since post-order visits an element once per path to it; a
            // child shared by two parents ends with 2.
            m_duplicateMap.put(v, count);
        } else {

            // It should NOT be possible to get a null here
            throw new RuntimeException("Null element while creating duplicate map.");
        }

    }
}
