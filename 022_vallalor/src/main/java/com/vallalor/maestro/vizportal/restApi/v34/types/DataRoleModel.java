/*
 * Converts between the semantics-service FieldConcept and the v34 DataRoleType. Going out, the
 * nested FieldConceptType is built first and the role's description, timestamps and owner are read
 * back from it, while site and project come from the concept's server info. Coming back, the
 * role's name, site, project and URL are merged with the nested concept's fields into a new
 * FieldConcept.
 */
package com.vallalor.maestro.vizportal.restApi.v34.types;

import com.google.common.base.Preconditions;
import com.vallalor.maestro.vizportal.VizportalAuthInfo;
import com.vallalor.maestro.vizportal.restApi.v34.DataRoleType;
import com.vallalor.maestro.vizportal.restApi.v34.FieldConceptType;
import com.vallalor.maestro.vizportal.restApi.v34.ProjectType;
import com.vallalor.semantics.api.contract.fieldConceptService.DataSourceInfo;
import com.vallalor.semantics.api.contract.fieldConceptService.FieldConcept;
import com.vallalor.semantics.api.contract.fieldConceptService.dataRoleServerInfo.DataRoleServerInfo;

import java.util.Map;

public class DataRoleModel
{
    public static DataRoleType toDataRoleType(FieldConcept fieldConcept, DataSourceInfo dataSourceInfo, VizportalAuthInfo authInfo)
    {
        // The owner set below is read from this object, so it already falls back to the
        // authenticated user's name when the concept has no owner id.
        FieldConceptType fc = FieldConceptModel.toFieldConceptType(fieldConcept, dataSourceInfo, authInfo);
        DataRoleType ret = new DataRoleType();

        // A null or empty concept name throws IllegalArgumentException.
        Preconditions.checkArgument(fieldConcept.name != null && !fieldConcept.name.isEmpty());
        ret.setName(fieldConcept.name);
        ret.setDescription(fc.getDescription());
        ret.setCreatedAt(fc.getCreatedAt());
        ret.setUpdatedAt(fc.getUpdatedAt());
        ret.setOwner(UserModel.toUserType(fc.getOwnerID()));
        ret.setFieldConcept(fc);

        DataRoleServerInfo dataRoleServerInfo = fieldConcept.dataRoleServerInfo;
        // Site and project are each set only when present; with no server info the role has
        // neither.
        if (dataRoleServerInfo != null)
        {
            if (dataRoleServerInfo.site != null)
            {
                ret.setSite(SiteModel.toSiteType(dataRoleServerInfo.site));
            }
            if (dataRoleServerInfo.project != null)
            {
                ret.setProject(ProjectModel.toProjectType(dataRoleServerInfo.project));
            }
        }

        return ret;
    }

    /**
     * Returns null when the role carries no nested field concept.
     */
    public static FieldConcept toFieldConcept(DataRoleType dataRole, Map<String, ProjectType> projects)
    {
        FieldConceptType fc = dataRole.getFieldConcept();
        if (fc == null)
        {
            return null;
        }

        // With a projects map, the project is looked up in it by the role's project id in place of
        // the role's own ProjectType; an id missing from the map gives a null project.
        DataRoleServerInfo serverInfo = new DataRoleServerInfo(SiteModel.toSite(dataRole.getSite()),
                ProjectModel.toProject(projects == null ? dataRole.getProject() : projects.get(dataRole.getProject().getId())),
                dataRole.getUrl());

        // The name comes from the role rather than the nested concept, and the created and updated
        // times become epoch milliseconds.
        return new FieldConcept(
                fc.getUri(),
                fc.getObjectConceptURI(),
                dataRole.getName(),
                NameCharacteristicsModel.toNameCharacteristics(fc.getNameCharacteristics()),
                fc.getDescription(),
                fc.getParentFieldConceptURI(),
                DataTypeModel.toDataTypes(fc.getDataTypes()),
                FieldRoleModel.toFieldRoles(fc.getFieldRoles()),
                fc.getDefaultFormats(),
                ValuesCharacteristicsModel.toValuesCharacteristics(fc.getValueCharacteristics()),
                fc.getOwnerID(),
                Long.valueOf(fc.getCreatedAt().toGregorianCalendar().getTimeInMillis()),
                Long.valueOf(fc.getUpdatedAt().toGregorianCalendar().getTimeInMillis()),
                null,
                serverInfo);
    }
}
