/* Stand-in for the discovery engine's CIM Location: a place elements are in, such as a cloud region. */
package com.fennerix.cim.core.physical;

import com.fennerix.cim.core.coreelements.ManagedElement;
import com.fennerix.model.AssociationClass;
import com.fennerix.model.CachingModelInstanceImpl;

public class Location extends ManagedElement {

    public Location(CachingModelInstanceImpl model) {
        super(model);
    }

    public AssociationClass assocAddElementLocationElement(ManagedElement other) {
        return assocAdd("ElementLocation", other, "Element");
    }
}
