package com.vallalor.loom.vizportal.restApi.v310;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;
import java.util.ArrayList;
import java.util.List;

/**
 * Java class for the flowRunListType complex type of the server REST API.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "flowRunListType", propOrder = {"flowRuns"})
public class FlowRunListType {

    @XmlElement(name = "flowRun")
    protected List<FlowRunType> flowRuns;

    /**
     * Gets the live list of the flowRuns property; add to it to change the object.
     */
    public List<FlowRunType> getFlowRuns() {
        if (flowRuns == null) {
            flowRuns = new ArrayList<>();
        }
        return this.flowRuns;
    }
}
