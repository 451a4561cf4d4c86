/* Stand-in for the discovery engine's CIM VirtualSystemSettingData: the settings of a virtual system. */
package com.fennerix.cim.system.systemelements;

import com.fennerix.cim.core.coreelements.ManagedElement;
import com.fennerix.model.AssociationClass;
import com.fennerix.model.CachingModelInstanceImpl;

public class VirtualSystemSettingData extends ManagedElement {

    public VirtualSystemSettingData(CachingModelInstanceImpl model) {
        super(model);
    }

    public AssociationClass assocAddVirtualSystemSettingDataComponentPartComponent(ManagedElement other) {
        return assocAdd("VirtualSystemSettingDataComponent", other, "PartComponent");
    }
}
