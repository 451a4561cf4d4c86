/* Stand-in for the discovery engine's CIM StorageSynchronized: a storage element and its synchronized copy. */
package com.fennerix.cim.device.storageservices;

import com.fennerix.cim.core.coreelements.ManagedElement;
import com.fennerix.model.AssociationClass;

public class StorageSynchronized extends AssociationClass {

    private Integer copyType;
    private Integer syncState;

    public StorageSynchronized(ManagedElement systemElement, ManagedElement syncedElement) {
        super("StorageSynchronized", systemElement, syncedElement, "SyncedElement");
    }

    public void setCopyType(Integer copyType) {
        this.copyType = copyType;
    }

    public Integer getCopyType() {
        return copyType;
    }

    public void setSyncState(Integer syncState) {
        this.syncState = syncState;
    }

    public Integer getSyncState() {
        return syncState;
    }
}
