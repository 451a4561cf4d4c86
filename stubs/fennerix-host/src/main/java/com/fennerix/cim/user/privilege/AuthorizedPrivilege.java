/* Stand-in for the discovery engine's CIM AuthorizedPrivilege: a privilege granted to a subject on a target. */
package com.fennerix.cim.user.privilege;

import com.fennerix.cim.core.coreelements.ManagedElement;
import com.fennerix.model.AssociationClass;
import com.fennerix.model.CachingModelInstanceImpl;

public class AuthorizedPrivilege extends ManagedElement {

    public AuthorizedPrivilege(CachingModelInstanceImpl model) {
        super(model);
    }

    public void setPrivilegeGranted(Boolean value) {
        setProperty("PrivilegeGranted", value);
    }

    public AssociationClass assocAddAuthorizedSubjectPrivilegedElement(ManagedElement other) {
        return assocAdd("AuthorizedSubject", other, "PrivilegedElement");
    }

    public AssociationClass assocAddAuthorizedTargetTargetElement(ManagedElement other) {
        return assocAdd("AuthorizedTarget", other, "TargetElement");
    }
}
