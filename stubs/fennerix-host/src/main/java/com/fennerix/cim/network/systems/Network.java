/* Stand-in for the discovery engine's CIM Network: a network, such as a virtual private cloud. */
package com.fennerix.cim.network.systems;

import com.fennerix.cim.core.coreelements.ManagedElement;
import com.fennerix.model.CachingModelInstanceImpl;

public class Network extends ManagedElement {

    public Network(CachingModelInstanceImpl model) {
        super(model);
    }
}
