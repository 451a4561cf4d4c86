package com.vallalor.loom.vizportal.restApi.v310;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;
import java.util.ArrayList;
import java.util.List;

/**
 * Java class for the flowListType complex type of the server REST API.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "flowListType", propOrder = {"flow"})
public class FlowListType {

    @XmlElement(name = "flow")
    protected List<FlowType> flow;

    /**
     * Gets the live list of the flow property; add to it to change the object.
     */
    public List<FlowType> getFlow() {
        if (flow == null) {
            flow = new ArrayList<>();
        }
        return this.flow;
    }
}
