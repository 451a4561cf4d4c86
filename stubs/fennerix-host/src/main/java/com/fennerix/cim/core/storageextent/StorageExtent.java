/* Stand-in for the discovery engine's CIM StorageExtent: a storage area, such as a volume snapshot. */
package com.fennerix.cim.core.storageextent;

import com.fennerix.cim.core.coreelements.ManagedElement;
import com.fennerix.model.CachingModelInstanceImpl;

public class StorageExtent extends ManagedElement {

    public StorageExtent(CachingModelInstanceImpl model) {
        super(model);
    }

    public void setDeviceID(String value) {
        setProperty("DeviceID", value);
    }
}
