/*
 * Binds the pagination element of a paged REST API answer to its page number, page size and total
 * count, each read from an XML attribute of the same name by JAXB field access.
 */
package com.vallalor.loom.vizportal.restApi.v310;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Java class for the paginationType complex type of the server REST API.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "paginationType", propOrder = {})
public class PaginationType {

    // The paging loops start this at 1 and stop once pageNumber times pageSize reaches
    // totalAvailable. An attribute the answer leaves out stays 0, so an all-zero element gives 0
    // >= 0 and ends paging at once.
    @XmlAttribute(name = "pageNumber")
    protected int pageNumber;
    @XmlAttribute(name = "pageSize")
    protected int pageSize;
    @XmlAttribute(name = "totalAvailable")
    protected int totalAvailable;

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int value) {
        this.pageNumber = value;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int value) {
        this.pageSize = value;
    }

    public int getTotalAvailable() {
        return totalAvailable;
    }

    public void setTotalAvailable(int value) {
        this.totalAvailable = value;
    }
}
