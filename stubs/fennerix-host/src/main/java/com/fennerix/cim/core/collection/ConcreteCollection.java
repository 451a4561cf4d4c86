/* Stand-in for the discovery engine's CIM ConcreteCollection: a collection of elements, such as a security group's members. */
package com.fennerix.cim.core.collection;

import com.fennerix.cim.core.coreelements.ManagedElement;
import com.fennerix.model.AssociationClass;
import com.fennerix.model.CachingModelInstanceImpl;

public class ConcreteCollection extends ManagedElement {

    public ConcreteCollection(CachingModelInstanceImpl model) {
        super(model);
    }

    public AssociationClass assocAddMemberOfCollectionMember(ManagedElement other) {
        return assocAdd("MemberOfCollection", other, "Member");
    }
}
