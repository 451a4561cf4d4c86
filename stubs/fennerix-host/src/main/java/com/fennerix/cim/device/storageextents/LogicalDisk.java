/* Stand-in for the discovery engine's CIM LogicalDisk: a disk as a system sees it, such as a volume. */
package com.fennerix.cim.device.storageextents;

import com.fennerix.cim.core.coreelements.ManagedElement;
import com.fennerix.cim.core.storageextent.StorageExtent;
import com.fennerix.cim.device.storageservices.StorageSynchronized;
import com.fennerix.model.CachingModelInstanceImpl;

public class LogicalDisk extends ManagedElement {

    public LogicalDisk(CachingModelInstanceImpl model) {
        super(model);
    }

    public void setBlockSize(Long value) {
        setProperty("BlockSize", value);
    }

    public void setDeviceID(String value) {
        setProperty("DeviceID", value);
    }

    public void setNumberOfBlocks(Long value) {
        setProperty("NumberOfBlocks", value);
    }

    /** Links a synchronized copy (SystemElement is this disk, SyncedElement the copy). */
    public StorageSynchronized assocAddStorageSynchronizedSystemElement(StorageExtent synced) {
        return assocAdd(new StorageSynchronized(this, synced));
    }
}
