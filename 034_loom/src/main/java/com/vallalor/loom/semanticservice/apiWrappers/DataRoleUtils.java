/*
 * Converts data roles between the local SemanticRole document model and the semantics service
 * contract types: FieldConcept, ValueConcept, SemanticsValue and DataType. Going outward,
 * createFieldConceptFromSemanticRole builds the concept's URI, its object-concept URI and its data
 * types, then its value source, which can publish a datasource first when the caller's value
 * source carries a publish model. Coming back, createSemanticRoleFromFieldConcept turns a returned
 * concept into a role and can fetch a value count and sample values on two threads. Other helpers
 * look up project ids and existing data roles through the semantic service and classify roles. The
 * only shared state is the logger and the sample-size constant.
 */
package com.vallalor.loom.semanticservice.apiWrappers;

import com.vallalor.loom.common.I18nString;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.exceptions.LoomRuntimeException;
import com.vallalor.loom.doc.fileformat.v2019_3_1.SemanticRole;
import com.vallalor.loom.lang.api.publishmodel.PublishDataRoleModel;
import com.vallalor.loom.semanticservice.DictionarySemanticRole;
import com.vallalor.loom.semanticservice.IMaestroSemanticService;
import com.vallalor.loom.semanticservice.MaestroSemanticRoleCategory.MaestroSemanticRoleCategoryType;
import com.vallalor.loom.semanticservice.MaestroSemanticRoles;
import com.vallalor.loom.semanticservice.MaestroSemanticService;
import com.vallalor.loom.semanticservice.MaestroSemanticServiceFactory;
import com.vallalor.loom.vizportal.DatasourceMetadata;
import com.vallalor.loom.vizportal.DatasourcePublishParameters;
import com.vallalor.loom.vizportal.DatasourcePublishUtil;
import com.vallalor.loom.vizportal.VizportalAdaptor;
import com.vallalor.loom.vizportal.exceptions.VizportalAuthenticationException;
import com.vallalor.loom.vizportal.exceptions.VizportalPublishDataRoleException;
import com.vallalor.loom.vizportal.exceptions.VizportalPublishDatasourceException;
import com.vallalor.loom.vizportal.exceptions.VizportalQueryException;
import com.vallalor.maestro.vizportal.restApi.v23.VizportalRestApiClientV23;
import com.vallalor.maestro.vizportal.restApi.v34.VizportalRestApiClientV34;
import com.vallalor.maestro.vizportal.VizportalAuthInfo;
import com.vallalor.semantics.api.contract.fieldConcept.DataType;
import com.vallalor.semantics.api.contract.fieldConceptService.DataSourceInfo;
import com.vallalor.semantics.api.contract.fieldConceptService.FieldConcept;
import com.vallalor.semantics.api.contract.fieldConceptService.ValueSource;
import com.vallalor.semantics.api.contract.fieldConceptService.dataRoleServerInfo.DataRoleServerInfo;
import com.vallalor.semantics.api.contract.fieldConceptService.dataRoleServerInfo.Project;
import com.vallalor.semantics.api.contract.name.Name;
import com.vallalor.semantics.api.contract.value.SemanticsValue;
import com.vallalor.semantics.api.contract.valueConcept.ValueConcept;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataRoleUtils {

    /**
     * Upper limit passed to getDomainValues when fetching preview samples.
     */
    private static final Long SAMPLE_VALUE_COUNT = 3L;
    private static Logger logger = LoggerFactory.getLogger(DataRoleUtils.class);

    /**
     * Returns null when the concept has no name and a plain SemanticRole for regex roles;
     * otherwise it returns a DictionarySemanticRole. Server URL and site name are set only for the
     * Custom category when the service has auth info, and that server URL is what
     * isCustomSemanticRole tests.
     */
    public static SemanticRole createSemanticRoleFromFieldConcept(FieldConcept fieldConcept,
            IMaestroSemanticService semanticService, MaestroSemanticRoleCategoryType type, boolean needPreview) {
        String name = fieldConcept.name;
        if (name == null) {
            return null;
        }
        SemanticRole semanticRole = new SemanticRole(fieldConcept.uri, name);
        if (type == MaestroSemanticRoleCategoryType.Custom) {
            VizportalAuthInfo authInfo = semanticService.getAuthInfo();
            if (authInfo != null) {
                semanticRole.setServerUrl(authInfo.getInternalServerHost()).setSiteName(authInfo.getSiteName());
            }
            semanticRole.setDetailsUrl(
                    fieldConcept.dataRoleServerInfo != null ? fieldConcept.dataRoleServerInfo.detailsUrl : null);
        }

        /*
         * Special handling of regex data roles. Skip fetching preview data and total count
         * for those roles.
         */
        boolean isRegex = fieldConcept.valuesCharacteristics != null
                && fieldConcept.valuesCharacteristics.pattern != null
                && fieldConcept.valuesCharacteristics.pattern.regexps != null
                && fieldConcept.valuesCharacteristics.pattern.regexps.size() > 0;
        // Regex roles come back as a plain SemanticRole, not a DictionarySemanticRole, so the
        // instanceof checks in getExistingDataRoleId and isSemanticRoleStringType pass over them.
        if (isRegex) {
            return semanticRole;
        }

        // The worker lambdas can capture only effectively final locals, so each result is written
        // into a field of a small holder object. The count stays 0 when no preview is requested or
        // the count call does not set it.
        class TotalCountWrapper {
            public Long value = 0L;
        }
        TotalCountWrapper totalCount = new TotalCountWrapper();

        List<Object> sampleValueList = null;

        // When needPreview is false, the sample list stays null rather than empty, and the count
        // stays 0.
        if (needPreview) {
            Thread countThread = new Thread(() -> {
                totalCount.value = semanticService.countDomainValues(semanticRole);
            });

            class SampleValuesWrapper {
                public Map<Object, Set<Object>> value = null;
            }
            SampleValuesWrapper sampleValues = new SampleValuesWrapper();

            Thread sampleThread = new Thread(() -> {
                sampleValues.value = semanticService.getDomainValues(semanticRole, SAMPLE_VALUE_COUNT, true);
            });

            // Both calls run at once, and both joins must finish before either holder is read. If
            // the wait is interrupted, the failure is only logged, and whatever the holders
            // contain at that point is used.
            try {
                countThread.start();
                sampleThread.start();
                countThread.join();
                sampleThread.join();
            } catch (InterruptedException | RuntimeException ex) {
                logger.info("Failed to get preview info from server for data role: " + semanticRole.getId(), ex);
            }

            // Sample values are the keys of the returned map. A null key stays null in the list.
            // For example, with a single data type of INT, the key 42.0 becomes "42".
            sampleValueList = (sampleValues.value == null) ? new ArrayList<>()
                    : sampleValues.value.keySet().stream().map(
                            key -> key == null ? null : convertSampleValueToString(key, fieldConcept.dataTypes))
                            .collect(Collectors.toList());
        }

        // Data types are passed on as their toString text; isSemanticRoleStringType later compares
        // this text against "STRING". A null type list becomes an empty list.
        return new DictionarySemanticRole(semanticRole, fieldConcept.description, fieldConcept.ownerId,
                fieldConcept.updatedAt, sampleValueList, totalCount.value, fieldConcept.dataRoleServerInfo,
                fieldConcept.dataTypes != null ? fieldConcept.dataTypes.stream().map(Object::toString).collect(Collectors.toList()) : new ArrayList<>());
    }

    /**
     * Narrows a number only when the role has exactly one data type, that type is INT, and the
     * value is a Double. intValue truncates, so 3.9 gives "3". Every other case uses toString, so
     * value must not be null; the caller maps null keys before calling.
     */
    public static String convertSampleValueToString(Object value, List<DataType> dataTypes) {

        // if single datatype, we can be more aggressive
        if (dataTypes != null && dataTypes.size() == 1) {
            DataType type = dataTypes.get(0);
            if (type.equals(DataType.INT) && value instanceof Double)
                return String.valueOf(((Double) value).intValue());

        }

        return value.toString();
    }

    /**
     * Maps a Java class to a DataType. Integer and Long map to INT, Double and Float to FLOAT.
     * Other Number classes, such as Short, and null (instanceof is false for null) fall through to
     * DATA_TYPE_UNSPECIFIED.
     */
    public static DataType getSemanticDataType(Object value) {
        if (value instanceof String) {
            return DataType.STRING;
        } else if (value instanceof Integer || value instanceof Long) {
            return DataType.INT;
        } else if (value instanceof Double || value instanceof Float) {
            return DataType.FLOAT;
        } else if (value instanceof Boolean) {
            return DataType.BOOL;
        } else if (value instanceof Date) {
            return DataType.DATE;
        } else {
            return DataType.DATA_TYPE_UNSPECIFIED;
        }
    }

    /**
     * Switching on a null String throws NullPointerException, so callers must pass a non-null
     * name. Any unlisted name gives DATA_TYPE_UNSPECIFIED.
     */
    public static DataType getSemanticDataType(String datatype) {
        switch (datatype) {
        case "string":
        case "localstring":
            return DataType.STRING;
        case "integer":
        case "localint":
            return DataType.INT;
        case "real":
        case "localreal":
            return DataType.FLOAT;
        case "boolean":
            return DataType.BOOL;
        case "date":
            return DataType.DATE;
        case "datetime":
            // datetime is reported as DATE here
            return DataType.DATE;
        default:
            return DataType.DATA_TYPE_UNSPECIFIED;
        }
    }

    /**
     * Uses the value's toString as the single name, with weight 1.0. The value itself is encoded
     * by createSemanticsValue with the type inferred, so a value of an unrecognised class throws
     * IllegalStateException there.
     */
    public static ValueConcept createValueConcept(Object value) {
        Name name = new Name(null, value.toString(), 1.0, true);
        List<Name> names = Arrays.asList(name);
        return new ValueConcept(null, null, names, null, createSemanticsValue(value));
    }

    /**
     * The value concept list is null when there are no values. The DataSourceInfo is set only when
     * a publish model exists, publishing yields metadata, and the model names a field.
     */
    private static ValueSource createSemanticValueSource(com.vallalor.loom.semanticservice.ValueSource valueSource,
            VizportalAdaptor vizportalAdaptor) {
        List<ValueConcept> valueConcepts = null;
        List<Object> values = valueSource.getValues();
        if (values != null && values.size() > 0) {
            valueConcepts = values.stream().map(v -> createValueConcept(v)).collect(Collectors.toList());
        }

        DatasourceMetadata dsMetadata = null;
        PublishDataRoleModel publishDataRoleModel = valueSource.getPublishDataRoleModel();
        String projectLuid = null;
        // Publishing, and any server traffic in this method, happens only when the caller supplied
        // a publish model.
        if (valueSource.getPublishDataRoleModel() != null) {
            try {
                // The adaptor path sends the model's data role description, while the direct REST
                // path sends its datasource description.
                if (VizportalAdaptor.isEnabled()) {
                    dsMetadata = vizportalAdaptor.publishDataSource(new DatasourcePublishParameters()
                            .withProjectLuid(projectLuid)
                            .withProjectName(publishDataRoleModel.getProjectName())
                            .withDatasourceName(publishDataRoleModel.getDatasourceName())
                            .withTdsFilePath(publishDataRoleModel.getTdsFilePath())
                            .withExtractFilePath(publishDataRoleModel.getExtractFilePath())
                            .withDescription(publishDataRoleModel.getDataRoleDescription())
                            .withSkipFileOperations(false)
                            .withIsDataRole(true));
                } else {
                    dsMetadata = publishDataSourceFromConductor(projectLuid,
                            publishDataRoleModel.getProjectName(),
                            publishDataRoleModel.getDatasourceName(),
                            publishDataRoleModel.getTdsFilePath(),
                            publishDataRoleModel.getExtractFilePath(),
                            publishDataRoleModel.getDatasourceDescription(),
                            vizportalAdaptor.getServerAuthInfo());
                }
            } catch (FileNotFoundException ex) {
                // Checked failures are rethrown unchecked. A missing file is wrapped in a plain
                // RuntimeException; a LoomException is wrapped in a LoomRuntimeException with a
                // fixed error code.
                throw new RuntimeException(ex);
            } catch (LoomException ex) {
                throw new LoomRuntimeException(new TableauErrorCode(-1285657495), ex);
            }

            // A publish that returns no metadata, or an empty luid, is treated as a failure and
            // throws with the localized "restApiDataRoleFailed" message.
            if (dsMetadata == null || dsMetadata.luid.isEmpty()) {
                ServerStatusInfo serverStatusInfo = new ServerStatusInfo(
                        new TableauErrorCode(-1794979740),
                        TableauErrorSource.NeedsClassification,
                        TableauStatusCode.UNKNOWN);
                throw new LoomRuntimeException(serverStatusInfo.getTableauErrorCode(),
                        new VizportalPublishDataRoleException(serverStatusInfo,
                                new I18nString("loomTableauServerResourceBundle", //$NON-NLS-1$
                                        "restApiDataRoleFailed")));
            }
        }

        DataSourceInfo dataSourceInfo = null;
        // dsMetadata is non-null only after the publish branch ran, so publishDataRoleModel is
        // non-null whenever datasourceId is.
        String datasourceId = dsMetadata != null ? dsMetadata.luid : null;
        if (datasourceId != null && publishDataRoleModel.getFieldName() != null) {
            dataSourceInfo = new DataSourceInfo(datasourceId, publishDataRoleModel.getFieldName());
        }
        return new ValueSource(valueConcepts, dataSourceInfo);
    }

    /**
     * Publishes through DatasourcePublishUtil with a new V34 REST client and the given auth info,
     * bypassing the adaptor. File operations are not skipped, the retry count is left null, and
     * the datasource is flagged as a data role. Checked exceptions reach the caller unchanged.
     */
    public static DatasourceMetadata publishDataSourceFromConductor(String projectLuid, String projectName,
            String datasourceName, String tdsFilePath, String extractFilePath, String description,
            VizportalAuthInfo authInfo) throws VizportalAuthenticationException, FileNotFoundException,
            VizportalPublishDatasourceException, VizportalQueryException {
        VizportalRestApiClientV34 vizportalRestApiClient = new VizportalRestApiClientV34();

        return DatasourcePublishUtil.publish(new DatasourcePublishParameters()
                .withProjectLuid(projectLuid)
                .withProjectName(projectName)
                .withDatasourceName(datasourceName)
                .withTdsFilePath(tdsFilePath)
                .withExtractFilePath(extractFilePath)
                .withDescription(description)
                .withRetryTimes(null)
                .withAuthInfo(authInfo)
                .withVizportalRestApiClient(vizportalRestApiClient)
                .withSkipFileOperations(false)
                .withIsDataRole(true));
    }

    /**
     * Infers the type from the first element only; for example, [1, "a"] gives [INT]. A null or
     * empty list gives null.
     */
    private static List<DataType> getSemanticDatatypes(List<Object> values) {
        if (values != null && values.size() > 0) {
            DataType dataType = getSemanticDataType(values.get(0));
            return Arrays.asList(dataType);
        }
        return null;
    }

    /**
     * Takes the second slash-separated segment. For example, "ontologies/geo/fieldConcepts/city"
     * gives "ontologies/geo/objectConcepts/default". A URI with fewer than two segments gives
     * null.
     */
    private static String getObjectConceptUri(String uri) {
        if (uri == null) {
            return null;
        }
        String[] uriParts = uri.split("/");
        if (uriParts.length < 2) {
            return null;
        }
        return String.format("ontologies/%s/objectConcepts/default", uriParts[1]);
    }

    /**
     * A non-empty datatype name on the publish model overrides inference from the values. For
     * example, "real" gives [FLOAT] even when the values are Integers.
     */
    private static List<DataType> getDatatypeFromValueSource(com.vallalor.loom.semanticservice.ValueSource valueSource) {
        if (valueSource == null) {
            return null;
        }
        PublishDataRoleModel model = valueSource.getPublishDataRoleModel();
        if (model != null && model.getDatatype() != null && !model.getDatatype().isEmpty()) {
            return Arrays.asList(getSemanticDataType(model.getDatatype()));
        }
        return getSemanticDatatypes(valueSource.getValues());
    }

    /**
     * With a null value source, the description, data types and value source are all null; the
     * delete path relies on this. Otherwise building the value source can publish a datasource, so
     * this call may do network work. Created and updated times are both set to the current
     * millisecond clock.
     */
    public static FieldConcept createFieldConceptFromSemanticRole(SemanticRole semanticRole,
            com.vallalor.loom.semanticservice.ValueSource valueSource, DataRoleServerInfo dataRoleServerInfo,
            VizportalAdaptor vizportalAdaptor) {
        String uri = semanticRole.getId();
        String objectConceptUri = getObjectConceptUri(uri);
        return new FieldConcept(uri, objectConceptUri, semanticRole.getName(), null,
                valueSource == null ? null : valueSource.getDataRoleDescription(), null,
                valueSource == null ? null : getDatatypeFromValueSource(valueSource), null, null, null, null,
                System.currentTimeMillis(), System.currentTimeMillis(),
                valueSource == null ? null : createSemanticValueSource(valueSource, vizportalAdaptor), null,
                dataRoleServerInfo);
    }

    /**
     * The type is inferred from the value's class, so the value must be a String, Integer, Long,
     * Double, Float, Boolean or Date.
     */
    public static SemanticsValue createSemanticsValue(Object value) {
        return createSemanticsValue(value, null);
    }

    /**
     * When dataType is null, it is inferred from the value's class. The casts must match the type:
     * FLOAT needs a Number such as Double or Float; DATE and DATETIME need a Long or a Date, sent as
     * its epoch milliseconds.
     * INT with neither Integer nor Long leaves the number unset.
     */
    public static SemanticsValue createSemanticsValue(Object value, DataType dataType) {
        // Only the field matching the type is filled in; dates go into the number field, not the
        // time field.
        SemanticsValue semanticsValue = new SemanticsValue(null, null, null, null);
        if (dataType == null) {
            dataType = getSemanticDataType(value);
        }
        switch (dataType) {
        case BOOL:
            semanticsValue.setBoolValue((Boolean) value);
            break;
        case DATE:
        case DATETIME:
            // A Date contributes its getTime() epoch milliseconds; any other value is cast to
            // Long.
            semanticsValue.setNumberValue((double) (value instanceof Date ? ((Date) value).getTime() : (Long) value));
            break;
        case INT:
            if (value instanceof Integer) {
                // Integer and Long both widen to double; a Long above 2^53 loses precision here.
                semanticsValue.setNumberValue((double) ((Integer) value).intValue());
            } else if (value instanceof Long) {
                semanticsValue.setNumberValue((double) (Long) value);
            }
            break;
        case FLOAT:
            semanticsValue.setNumberValue(((Number) value).doubleValue());
            break;
        case STRING:
            semanticsValue.setStringValue((String) value);
            break;
        case DATA_TYPE_UNSPECIFIED:
        default:
            // This case is also reached when the type was inferred from a value of an unrecognised
            // class or from a null value.
            throw new IllegalStateException("DataType of a user Field should always be specified.");
        }
        return semanticsValue;
    }

    /**
     * Accepts the same names as getSemanticDataType(String), except that "datetime" yields
     * DATETIME here rather than DATE. A null name throws NullPointerException.
     */
    public static DataType getSemanticsDataType(String dataType) {
        switch (dataType) {
        case "boolean":
            return DataType.BOOL;
        case "date":
            return DataType.DATE;
        case "datetime":
            return DataType.DATETIME;
        case "integer":
        case "localint":
            return DataType.INT;
        case "real":
        case "localreal":
            return DataType.FLOAT;
        case "string":
        case "localstring":
            return DataType.STRING;
        default:
            return DataType.DATA_TYPE_UNSPECIFIED;
        }
    }

    /**
     * BOOL uses the bool field when set, else parses the string field; Boolean.valueOf gives false for null or any text other
     * than "true", ignoring case. DATE, DATETIME and INT come back as a rounded Long, so 2.5 gives
     * 3.
     */
    public static Object getValueFromSemanticsValue(SemanticsValue value, DataType dataType) {
        // A null SemanticsValue gives null for every type, before dataType is examined.
        if (value == null) {
            return null;
        }
        switch (dataType) {
        case BOOL:
            return value.isBoolValue() != null ? value.isBoolValue() : Boolean.valueOf(value.getStringValue());
        case DATE:
        case DATETIME:
        case INT:
            return Math.round(value.getNumberValue().doubleValue());
        case FLOAT:
            return value.getNumberValue();
        case STRING:
            return value.getStringValue();
        case DATA_TYPE_UNSPECIFIED:
        default:
            throw new IllegalStateException("DataType of a user Field should always be specified.");
        }
    }

    /**
     * Checks the fields in a fixed order: string, number, time, bool. The first non-null field
     * wins, so a value with both string and number set returns the string. A value with no field
     * set throws.
     */
    public static Object getValueFromSemanticsValue(SemanticsValue value) {
        if (value == null) {
            return null;
        }
        if (value.getStringValue() != null) {
            return value.getStringValue();
        }
        if (value.getNumberValue() != null) {
            return value.getNumberValue();
        }
        if (value.getTimeValue() != null) {
            return value.getTimeValue();
        }
        if (value.isBoolValue() != null) {
            return value.isBoolValue().booleanValue();
        }
        throw new IllegalStateException("Invalid SemanticsValue");
    }

    /**
     * Returns null when there is no publish model or the project name is null or empty. Otherwise
     * only the project part is filled in. Its id comes from getProjectId, which can throw, or
     * return null when there is no auth info.
     */
    public static DataRoleServerInfo getDataRoleServerInfo(IMaestroSemanticService semanticService,
            com.vallalor.loom.semanticservice.ValueSource valueSource) {
        if (valueSource == null || valueSource.getPublishDataRoleModel() == null) {
            return null;
        }
        String projectName = valueSource.getPublishDataRoleModel().getProjectName();
        if (projectName == null || projectName.isEmpty()) {
            return null;
        }
        String projectId = getProjectId(semanticService, projectName);
        return new DataRoleServerInfo(null, new Project(projectId, projectName), null);
    }

    /**
     * Without auth info, it returns null without contacting the server. With auth info, it looks
     * up the project through a V23 REST client. A lookup error, or a project that is not found,
     * becomes a LoomRuntimeException; the not-found case carries the "projectNotFound" message.
     */
    public static String getProjectId(IMaestroSemanticService semanticService, String projectName) {
        VizportalAuthInfo authInfo = semanticService.getAuthInfo();
        String projectId = null;
        if (authInfo != null) {
            try {
                VizportalRestApiClientV23 vizportalRestApiClient = new VizportalRestApiClientV23();
                projectId = vizportalRestApiClient.getProjectId(authInfo, projectName);
            } catch (LoomException ex) {
                throw new LoomRuntimeException(new TableauErrorCode(-445509858), ex);
            }
            if (projectId == null) {
                ServerStatusInfo serverStatusInfo = new ServerStatusInfo(new TableauErrorCode(-1008256464),
                        TableauErrorSource.Content, // error source
                        TableauStatusCode.NOT_FOUND);
                throw new LoomRuntimeException(serverStatusInfo.getTableauErrorCode(),
                        new VizportalPublishDataRoleException(serverStatusInfo,
                                new I18nString("loomTableauServerResourceBundle", "projectNotFound")));
            }
        }

        return projectId;
    }

    public static String getExistingDataRoleId(IMaestroSemanticService semanticService, String projectName,
            String dataRoleName) {
        // The project is resolved first, so a missing project throws before any data roles are
        // fetched.
        String projectId = getProjectId(semanticService, projectName);
        // Fetches all Custom roles without filtering by URI. findAny returns one arbitrary match
        // when several roles satisfy isOverwrite.
        List<SemanticRole> dataRoleList = semanticService
                .getSemanticRoles(MaestroSemanticRoleCategoryType.Custom, false, null);
        if (dataRoleList == null) {
            logger.info("Failed to get data roles from server");
            return null;
        }
        Optional<SemanticRole> dataRole = dataRoleList.stream().filter(role -> role instanceof DictionarySemanticRole)
                .filter(role -> ((DictionarySemanticRole) role).isOverwrite(projectId, dataRoleName)).findAny();
        String id = dataRole.map(SemanticRole::getId).orElse(null);
        logger.info("Searching name {} project {} among {} data roles on Tableau Server returns {}.", dataRoleName,
                projectName, dataRoleList.size(), id);
        return id;
    }

    /**
     * A concept without a name is Unknown; otherwise the category is decided from its name and
     * URI.
     */
    public static MaestroSemanticRoleCategoryType getSemanticRoleCategoryFromFieldConcept(FieldConcept fc) {
        String name = fc.name;
        if (name == null) {
            return MaestroSemanticRoleCategoryType.Unknown;
        }
        return MaestroSemanticRoles.getSemanticRoleCategory(name, fc.uri);
    }

    /**
     * Any role with a server URL counts as custom. createSemanticRoleFromFieldConcept sets that
     * URL only for the Custom category when auth info is present.
     */
    public static boolean isCustomSemanticRole(SemanticRole role) {
        if (role == null) {
            return false;
        }

        return role.getServerUrl() != null;
    }

    /**
     * Asks the service for Geographic roles restricted to this role's id, and is true only when
     * exactly one role comes back. Any exception is logged and yields false.
     */
    public static boolean isGeographicSemanticRole(SemanticRole semanticRole,
                                                   VizportalAdaptor vizportalAdaptor) {

        List<String> fieldConceptUris = new ArrayList<>();
        fieldConceptUris.add(semanticRole.getId());

        List<SemanticRole> roles = null;
        try {
            MaestroSemanticService semanticService = MaestroSemanticServiceFactory.getMaestroSemanticService(
                    vizportalAdaptor
            );
            roles = semanticService.getSemanticRoles(
                    MaestroSemanticRoleCategoryType.Geographic,
                    false,
                    fieldConceptUris
            );
        } catch (Exception exception) {
            logger.error("Error while checking semantic role", exception);
        }

        return (roles != null && roles.size() == 1);
    }

    /**
     * Queries Custom roles for this single id. It is true only when exactly one role comes back,
     * it is a DictionarySemanticRole, and its only data type text is "STRING". A failed lookup is
     * logged and yields false.
     */
    public static boolean isSemanticRoleStringType(SemanticRole semanticRole,
                                                   VizportalAdaptor vizportalAdaptor) {

        List<String> fieldConceptUris = new ArrayList<>();
        fieldConceptUris.add(semanticRole.getId());

        // Check if role should only match STRING type
        List<SemanticRole> roles = null;
        try {
            MaestroSemanticService semanticService = MaestroSemanticServiceFactory.getMaestroSemanticService(
                    vizportalAdaptor
            );
            roles = semanticService.getSemanticRoles(
                    MaestroSemanticRoleCategoryType.Custom,
                    false,
                    fieldConceptUris
            );
        } catch (Exception exception) {
            logger.error("Error while checking semantic role", exception);
        }

        // If role restricted to STRING type, return true
        if (roles != null && roles.size() == 1 && roles.get(0) instanceof DictionarySemanticRole) {
            // Only a DictionarySemanticRole carries data types; other classes, such as regex
            // roles, are not restricted.
            DictionarySemanticRole role = (DictionarySemanticRole) roles.get(0);
            if (role.getDataTypes().size() == 1 && role.getDataTypes().get(0).equals("STRING")) {
                return true;
            }
        }

        // By default, role is not restricted to STRING type
        return false;
    }
}
