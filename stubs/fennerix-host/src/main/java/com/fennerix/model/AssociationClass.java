/* Stand-in for the discovery engine's AssociationClass: a named link between two CIM elements. */
package com.fennerix.model;

import com.fennerix.cim.core.coreelements.ManagedElement;

public class AssociationClass {

    private final String name;
    private final ManagedElement from;
    private final ManagedElement to;
    private final String toRole;

    public AssociationClass(String name, ManagedElement from, ManagedElement to, String toRole) {
        this.name = name;
        this.from = from;
        this.to = to;
        this.toRole = toRole;
    }

    public String getName() {
        return name;
    }

    public ManagedElement getFrom() {
        return from;
    }

    /** The element that plays toRole, e.g. the PartComponent. */
    public ManagedElement getTo() {
        return to;
    }

    public String getToRole() {
        return toRole;
    }

    /** The end that is not the given one, or null when the given element is neither end. */
    public ManagedElement getOtherEnd(ManagedElement end) {
        return end == from ? to : end == to ? from : null;
    }
}
