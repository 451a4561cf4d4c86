/* Stand-in for the discovery engine's CIM ConcreteJob: a job, such as a scheduled instance event. */
package com.fennerix.cim.core.coreelements;

import com.fennerix.model.AssociationClass;
import com.fennerix.model.CachingModelInstanceImpl;

public class ConcreteJob extends ManagedElement {

    public ConcreteJob(CachingModelInstanceImpl model) {
        super(model);
    }

    public void setStartTime(String value) {
        setProperty("StartTime", value);
    }

    public void setUntilTime(String value) {
        setProperty("UntilTime", value);
    }

    public AssociationClass assocAddAffectedJobElementAffectedElement(ManagedElement other) {
        return assocAdd("AffectedJobElement", other, "AffectedElement");
    }
}
