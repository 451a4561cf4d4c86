/* Stand-in for the discovery engine's CIM ResourceAllocationSettingData: one resource (type 3 processor, 4 memory) of a virtual system's settings. */
package com.fennerix.cim.core.resource;

import com.fennerix.cim.core.coreelements.ManagedElement;
import com.fennerix.model.CachingModelInstanceImpl;

public class ResourceAllocationSettingData extends ManagedElement {

    public ResourceAllocationSettingData(CachingModelInstanceImpl model) {
        super(model);
    }

    public void setResourceType(Integer value) {
        setProperty("ResourceType", value);
    }

    public void setVirtualQuantity(Long value) {
        setProperty("VirtualQuantity", value);
    }

    public void setVirtualQuantityUnits(String value) {
        setProperty("VirtualQuantityUnits", value);
    }
}
