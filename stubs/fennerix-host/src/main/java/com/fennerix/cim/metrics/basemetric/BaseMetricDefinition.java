/* Stand-in for the discovery engine's CIM BaseMetricDefinition: the definition of a metric of an element. */
package com.fennerix.cim.metrics.basemetric;

import com.fennerix.cim.core.coreelements.ManagedElement;
import com.fennerix.model.AssociationClass;
import com.fennerix.model.CachingModelInstanceImpl;

public class BaseMetricDefinition extends ManagedElement {

    public BaseMetricDefinition(CachingModelInstanceImpl model) {
        super(model);
    }

    public AssociationClass assocAddMetricInstanceDependent(ManagedElement other) {
        return assocAdd("MetricInstance", other, "Dependent");
    }

    public AssociationClass assocSetHostedDependencyAntecedent(ManagedElement other) {
        return assocSet("HostedDependency", other, "Antecedent");
    }

    public AssociationClass assocAddMetricDefForMEAntecedent(ManagedElement other) {
        return assocAdd("MetricDefForME", other, "Antecedent");
    }
}
