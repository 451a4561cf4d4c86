/* Stand-in for the discovery engine's CIM IPProtocolEndpoint: an IP address of an endpoint. */
package com.fennerix.cim.network.protocolendpoints;

import com.fennerix.cim.core.coreelements.ManagedElement;
import com.fennerix.model.CachingModelInstanceImpl;

public class IPProtocolEndpoint extends ManagedElement {

    public IPProtocolEndpoint(CachingModelInstanceImpl model) {
        super(model);
    }

    public void setIPv4Address(String value) {
        setProperty("IPv4Address", value);
    }
}
