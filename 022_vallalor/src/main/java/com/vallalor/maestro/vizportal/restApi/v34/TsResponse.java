/*
 * Top-level response envelope, bound from the tsResponse root element. It has one optional slot
 * per payload kind, covering an error, pagination data, projects, data sources, data roles, field
 * concepts, matches, value concepts and an indexing status. Unmarshalling fills only the slots
 * whose elements appear in the XML and leaves the rest null. Read the getter for the expected
 * payload and null-check its result.
 */
package com.vallalor.maestro.vizportal.restApi.v34;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Root of every response body returned by the server REST API.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tsResponse", propOrder = {"error", "pagination", "projects", "datasources", "datasource", "dataRole", "fieldConcept", "listDataRoles", "fieldMatches", "valueMatches", "listValueConcepts", "valueConceptCount", "getIndexingStatus"})
@XmlRootElement(name = "tsResponse")
public class TsResponse {

    // Error is first in propOrder, so on marshalling an error element comes before any other
    // payload in the same response.
    @XmlElement(name = "error")
    protected ErrorType error;
    @XmlElement(name = "pagination")
    protected PaginationType pagination;
    @XmlElement(name = "projects")
    protected ProjectListType projects;
    // The plural datasources and the singular datasource are separate elements bound to different
    // types; a response may fill one, both or neither.
    @XmlElement(name = "datasources")
    protected DataSourceListType datasources;
    @XmlElement(name = "datasource")
    protected DataSourceType datasource;
    @XmlElement(name = "dataRole")
    protected DataRoleType dataRole;
    @XmlElement(name = "fieldConcept")
    protected FieldConceptType fieldConcept;
    @XmlElement(name = "listDataRoles")
    protected ListDataRolesType listDataRoles;
    // Holds the FieldMatchListType wrapper, so the individual matches are reached through its
    // getFieldMatch list, which is created empty if none arrived.
    @XmlElement(name = "fieldMatches")
    protected FieldMatchListType fieldMatches;
    // The field is named valueMatches but holds a MatchValuesResultType wrapper, whose own
    // getValueMatches returns the actual list.
    @XmlElement(name = "valueMatches")
    protected MatchValuesResultType valueMatches;
    @XmlElement(name = "listValueConcepts")
    protected ListValueConceptsType listValueConcepts;
    @XmlElement(name = "valueConceptCount")
    protected ValueConceptCountType valueConceptCount;
    // The element name itself starts with get, so the bean getter becomes getGetIndexingStatus.
    // Renaming this field also means changing propOrder, which lists it by field name.
    @XmlElement(name = "getIndexingStatus")
    protected IndexingStatusType getIndexingStatus;

    public ErrorType getError() {
        return error;
    }

    public void setError(ErrorType value) {
        this.error = value;
    }

    public PaginationType getPagination() {
        return pagination;
    }

    public void setPagination(PaginationType value) {
        this.pagination = value;
    }

    public ProjectListType getProjects() {
        return projects;
    }

    public void setProjects(ProjectListType value) {
        this.projects = value;
    }

    public DataSourceListType getDatasources() {
        return datasources;
    }

    public void setDatasources(DataSourceListType value) {
        this.datasources = value;
    }

    public DataSourceType getDatasource() {
        return datasource;
    }

    public void setDatasource(DataSourceType value) {
        this.datasource = value;
    }

    public DataRoleType getDataRole() {
        return dataRole;
    }

    public void setDataRole(DataRoleType value) {
        this.dataRole = value;
    }

    public FieldConceptType getFieldConcept() {
        return fieldConcept;
    }

    public void setFieldConcept(FieldConceptType value) {
        this.fieldConcept = value;
    }

    public ListDataRolesType getListDataRoles() {
        return listDataRoles;
    }

    public void setListDataRoles(ListDataRolesType value) {
        this.listDataRoles = value;
    }

    public FieldMatchListType getFieldMatches() {
        return fieldMatches;
    }

    public void setFieldMatches(FieldMatchListType value) {
        this.fieldMatches = value;
    }

    public MatchValuesResultType getValueMatches() {
        return valueMatches;
    }

    public void setValueMatches(MatchValuesResultType value) {
        this.valueMatches = value;
    }

    public ListValueConceptsType getListValueConcepts() {
        return listValueConcepts;
    }

    public void setListValueConcepts(ListValueConceptsType value) {
        this.listValueConcepts = value;
    }

    public ValueConceptCountType getValueConceptCount() {
        return valueConceptCount;
    }

    public void setValueConceptCount(ValueConceptCountType value) {
        this.valueConceptCount = value;
    }

    public IndexingStatusType getGetIndexingStatus() {
        return getIndexingStatus;
    }

    public void setGetIndexingStatus(IndexingStatusType value) {
        this.getIndexingStatus = value;
    }
}
