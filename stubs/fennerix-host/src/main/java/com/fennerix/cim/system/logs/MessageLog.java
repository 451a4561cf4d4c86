/* Stand-in for the discovery engine's CIM MessageLog: a log of messages or events. */
package com.fennerix.cim.system.logs;

import com.fennerix.cim.core.coreelements.ManagedElement;
import com.fennerix.model.AssociationClass;
import com.fennerix.model.CachingModelInstanceImpl;

public class MessageLog extends ManagedElement {

    public MessageLog(CachingModelInstanceImpl model) {
        super(model);
    }

    public AssociationClass assocAddUseOfLogDependent(ManagedElement other) {
        return assocAdd("UseOfLog", other, "Dependent");
    }
}
