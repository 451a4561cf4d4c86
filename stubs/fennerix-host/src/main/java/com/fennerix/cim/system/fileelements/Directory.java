/* Stand-in for the discovery engine's CIM Directory: a folder of a file system. */
package com.fennerix.cim.system.fileelements;

import com.fennerix.cim.core.coreelements.ManagedElement;
import com.fennerix.model.AssociationClass;
import com.fennerix.model.CachingModelInstanceImpl;

public class Directory extends ManagedElement {

    public Directory(CachingModelInstanceImpl model) {
        super(model);
    }

    public AssociationClass assocSetFileStorageGroupComponent(ManagedElement other) {
        return assocSet("FileStorage", other, "GroupComponent");
    }
}
