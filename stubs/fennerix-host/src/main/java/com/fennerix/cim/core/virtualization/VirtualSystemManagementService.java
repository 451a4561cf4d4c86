/* Stand-in for the discovery engine's CIM VirtualSystemManagementService: the service that manages virtual systems, such as a cloud account. */
package com.fennerix.cim.core.virtualization;

import com.fennerix.cim.core.coreelements.ManagedElement;
import com.fennerix.model.CachingModelInstanceImpl;

public class VirtualSystemManagementService extends ManagedElement {

    public VirtualSystemManagementService(CachingModelInstanceImpl model) {
        super(model);
    }
}
