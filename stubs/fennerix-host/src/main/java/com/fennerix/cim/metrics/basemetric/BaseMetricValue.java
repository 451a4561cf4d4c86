/* Stand-in for the discovery engine's CIM BaseMetricValue: one value of a metric. */
package com.fennerix.cim.metrics.basemetric;

import com.fennerix.cim.core.coreelements.ManagedElement;
import com.fennerix.model.CachingModelInstanceImpl;

public class BaseMetricValue extends ManagedElement {

    public BaseMetricValue(CachingModelInstanceImpl model) {
        super(model);
    }

    public void setMetricValue(String value) {
        setProperty("MetricValue", value);
    }
}
