/* Stand-in for the discovery engine's CIM LANEndpoint: the LAN endpoint of a network interface. */
package com.fennerix.cim.network.protocolendpoints;

import com.fennerix.cim.core.coreelements.ManagedElement;
import com.fennerix.model.AssociationClass;
import com.fennerix.model.CachingModelInstanceImpl;

public class LANEndpoint extends ManagedElement {

    public LANEndpoint(CachingModelInstanceImpl model) {
        super(model);
    }

    public void setMACAddress(String value) {
        setProperty("MACAddress", value);
    }

    public AssociationClass assocAddBindsToLANEndpointDependent(ManagedElement other) {
        return assocAdd("BindsToLANEndpoint", other, "Dependent");
    }
}
