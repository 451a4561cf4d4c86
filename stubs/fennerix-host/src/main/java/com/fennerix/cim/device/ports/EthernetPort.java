/* Stand-in for the discovery engine's CIM EthernetPort: a network port of a system. */
package com.fennerix.cim.device.ports;

import com.fennerix.cim.core.coreelements.ManagedElement;
import com.fennerix.model.AssociationClass;
import com.fennerix.model.CachingModelInstanceImpl;

public class EthernetPort extends ManagedElement {

    public EthernetPort(CachingModelInstanceImpl model) {
        super(model);
    }

    public AssociationClass assocAddPortImplementsEndpointDependent(ManagedElement other) {
        return assocAdd("PortImplementsEndpoint", other, "Dependent");
    }
}
