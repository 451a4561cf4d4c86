/*
 * Finds the elements that occur more than once in a tree and implement IReferenceable. build()
 * runs a post-order traversal from the root given to setRootElement; during it, visit() counts
 * each occurrence in m_duplicateMap, and entries counted more than once are then gathered into a
 * set.
 */
package com.elverel.maestro.logicalQuery.visitor;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.IReferenceable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DuplicateSetBuilder extends DepthFirstVisitor {

    private Element m_root;
    private Map<Element, Integer> m_duplicateMap;

    public DuplicateSetBuilder() {
        m_duplicateMap = new HashMap<>();
    }

    public DuplicateSetBuilder setRootElement(Element root) {
        m_root= root;
        return this;
    }

    public Set<Element> build() {

        // Populate the duplicate Map
        traversePostOrder(m_root);
        Set<Element> result = new HashSet<>();

        // Loop through the duplicate list
        for (Map.Entry<Element, Integer> entry : m_duplicateMap.entrySet()) {
            if (entry.getValue() > 1) {
                Element v = entry.getKey();

                // Only IReferenceables are allowed
                if (v instanceof IReferenceable) {
                    result.add(v);
                }
            }
        }
        return result;
    }

    @Override
    protected void visit(Element v) {
        // Map keys compare by equals and hashCode, so equal elements share one count; an element
        // reached twice goes to 1, then 2.
        m_duplicateMap.put(v, m_duplicateMap.getOrDefault(v, 0) + 1);
    }
}
