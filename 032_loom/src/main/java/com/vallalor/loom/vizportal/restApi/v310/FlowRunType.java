/*
 * Holds one run of a flow as the REST API's XML gives it: six attributes and no child elements,
 * hence the empty propOrder. The adaptor answers it from getFlowRun, and FlowRunListType holds a
 * list of them under elements named flowRun.
 */
package com.vallalor.loom.vizportal.restApi.v310;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Java class for the flowRunType complex type of the server REST API.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "flowRunType", propOrder = {})
public class FlowRunType {

    @XmlAttribute(name = "id")
    protected String id;
    @XmlAttribute(name = "flowId")
    protected String flowId;
    @XmlAttribute(name = "status")
    protected String status;
    // Kept as the XML date-time type; call toGregorianCalendar().getTime() when a java.util.Date
    // is needed, as the adaptor's toDate does for flow dates.
    @XmlAttribute(name = "startedAt")
    protected XMLGregorianCalendar startedAt;
    @XmlAttribute(name = "completedAt")
    protected XMLGregorianCalendar completedAt;
    // A boxed Integer, so it is null when the attribute is absent, and callers must check for null
    // before unboxing.
    @XmlAttribute(name = "progress")
    protected Integer progress;

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }

    public String getFlowId() {
        return flowId;
    }

    public void setFlowId(String value) {
        this.flowId = value;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String value) {
        this.status = value;
    }

    public XMLGregorianCalendar getStartedAt() {
        return startedAt;
    }

    public void setStartedAt(XMLGregorianCalendar value) {
        this.startedAt = value;
    }

    public XMLGregorianCalendar getCompletedAt() {
        return completedAt;
    }

    public void setCompletedAt(XMLGregorianCalendar value) {
        this.completedAt = value;
    }

    public Integer getProgress() {
        return progress;
    }

    public void setProgress(Integer value) {
        this.progress = value;
    }
}
