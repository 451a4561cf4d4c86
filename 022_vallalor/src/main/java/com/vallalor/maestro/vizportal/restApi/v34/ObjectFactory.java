/*
 * Acts as the JAXB registry for this package, and JAXB reads its create methods to learn which
 * classes belong to the context. Each create method returns a fresh, empty instance of one bound
 * type. Nothing is shared or cached between calls, so every call yields a separate object whose
 * fields are null, zero or false. No method wraps values in a JAXBElement; the root elements come
 * from the XmlRootElement annotations on TsRequest and TsResponse.
 */
package com.vallalor.maestro.vizportal.restApi.v34;

import jakarta.xml.bind.annotation.XmlRegistry;

/**
 * Factory for the JAXB types of the server REST API (version 3.4).
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * JAXB instantiates the registry reflectively, which needs this public no-argument
     * constructor.
     */
    public ObjectFactory() {
    }

    public DataRoleType createDataRoleType() {
        return new DataRoleType();
    }

    public DataSourceType createDataSourceType() {
        return new DataSourceType();
    }

    public DataSourceValueStoreType createDataSourceValueStoreType() {
        return new DataSourceValueStoreType();
    }

    public DistinctValueListType createDistinctValueListType() {
        return new DistinctValueListType();
    }

    public DistinctValueType createDistinctValueType() {
        return new DistinctValueType();
    }

    public ErrorType createErrorType() {
        return new ErrorType();
    }

    /**
     * The returned concept has every list null until that list's getter is first called, so an
     * unpopulated instance marshals with no child elements.
     */
    public FieldConceptType createFieldConceptType() {
        return new FieldConceptType();
    }

    public FieldMatchListType createFieldMatchListType() {
        return new FieldMatchListType();
    }

    public FieldMatchType createFieldMatchType() {
        return new FieldMatchType();
    }

    public FieldType createFieldType() {
        return new FieldType();
    }

    public IndexingStatusType createIndexingStatusType() {
        return new IndexingStatusType();
    }

    public ListDataRolesType createListDataRolesType() {
        return new ListDataRolesType();
    }

    public ListValueConceptsType createListValueConceptsType() {
        return new ListValueConceptsType();
    }

    public MatchValuesResultType createMatchValuesResultType() {
        return new MatchValuesResultType();
    }

    public NameCharacteristicsType createNameCharacteristicsType() {
        return new NameCharacteristicsType();
    }

    public NameType createNameType() {
        return new NameType();
    }

    public PaginationType createPaginationType() {
        return new PaginationType();
    }

    public ProjectListType createProjectListType() {
        return new ProjectListType();
    }

    public DataSourceListType createDataSourceListType() {
        return new DataSourceListType();
    }

    public ProjectType createProjectType() {
        return new ProjectType();
    }

    public SemanticsValueType createSemanticsValueType() {
        return new SemanticsValueType();
    }

    public SiteType createSiteType() {
        return new SiteType();
    }

    public TextPatternType createTextPatternType() {
        return new TextPatternType();
    }

    /**
     * TsRequest and TsResponse carry XmlRootElement, so one of them is what goes straight to a
     * marshaller. A type without that annotation needs a JAXBElement wrapper to be marshalled on
     * its own.
     */
    public TsRequest createTsRequest() {
        return new TsRequest();
    }

    public TsResponse createTsResponse() {
        return new TsResponse();
    }

    public UserType createUserType() {
        return new UserType();
    }

    public ValueCharacteristicsType createValueCharacteristicsType() {
        return new ValueCharacteristicsType();
    }

    public ValueConceptCountType createValueConceptCountType() {
        return new ValueConceptCountType();
    }

    public ValueConceptType createValueConceptType() {
        return new ValueConceptType();
    }

    public ValueMatchType createValueMatchType() {
        return new ValueMatchType();
    }

    public ValueSourceType createValueSourceType() {
        return new ValueSourceType();
    }
}
