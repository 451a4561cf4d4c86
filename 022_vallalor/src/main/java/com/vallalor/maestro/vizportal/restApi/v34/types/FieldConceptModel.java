/*
 * Converts field concepts between the semantics contract and the v34 FieldConceptType.
 * toFieldConcept takes the name, server info and owner from its caller instead of the REST object
 * and turns timestamps into epoch milliseconds. toFieldConceptType copies URIs, formats,
 * characteristics and data types, derives the value source from the data source info, and builds
 * one primary name entry.
 */
package com.vallalor.maestro.vizportal.restApi.v34.types;

import com.google.common.collect.ImmutableList;
import com.vallalor.maestro.vizportal.VizportalAuthInfo;
import com.vallalor.maestro.vizportal.restApi.v34.FieldConceptType;
import com.vallalor.semantics.api.contract.fieldConceptService.DataSourceInfo;
import com.vallalor.semantics.api.contract.fieldConceptService.FieldConcept;
import com.vallalor.semantics.api.contract.fieldConceptService.dataRoleServerInfo.DataRoleServerInfo;
import com.vallalor.semantics.api.contract.name.Name;

public class FieldConceptModel
{
    /**
     * Returns null for a null FieldConceptType, so callers such as FieldMatchModel can pass an
     * absent nested concept straight through.
     */
    public static FieldConcept toFieldConcept(String name, FieldConceptType fc, DataRoleServerInfo dataRoleServerInfo, String ownerName)
    {
        if (fc == null)
        {
            return null;
        }

        return new FieldConcept(
                fc.getUri(),
                fc.getObjectConceptURI(),
                name,
                NameCharacteristicsModel.toNameCharacteristics(fc.getNameCharacteristics()),
                fc.getDescription(),
                fc.getParentFieldConceptURI(),
                DataTypeModel.toDataTypes(fc.getDataTypes()),
                FieldRoleModel.toFieldRoles(fc.getFieldRoles()),
                fc.getDefaultFormats(),
                ValuesCharacteristicsModel.toValuesCharacteristics(fc.getValueCharacteristics()),
                ownerName,
                Long.valueOf(fc.getCreatedAt().toGregorianCalendar().getTimeInMillis()),
                Long.valueOf(fc.getUpdatedAt().toGregorianCalendar().getTimeInMillis()),
                null,
                dataRoleServerInfo);
    }

    public static FieldConceptType toFieldConceptType(FieldConcept fieldConcept, DataSourceInfo dataSourceInfo, VizportalAuthInfo authInfo)
    {
        FieldConceptType ret = new FieldConceptType();
        ret.setUri(fieldConcept.uri);
        ret.setObjectConceptURI(fieldConcept.objectConceptUri);
        ret.setParentFieldConceptURI(fieldConcept.parentFieldConceptUri);
        // With null formats the list holds only the format appended at the end.
        if (fieldConcept.defaultFormats != null)
        {
            ret.getDefaultFormats().addAll(fieldConcept.defaultFormats);
        }
        ret.setValueCharacteristics(ValuesCharacteristicsModel.toValuesCharacteristicsType(fieldConcept.valuesCharacteristics));
        ret.setNameCharacteristics(NameCharacteristicsModel.toNameCharacteristicsType(fieldConcept.nameCharacteristics));
        ret.setValueSource(ValueSourceModel.toValueSourceType(dataSourceInfo));
        // The concept's own name becomes the sole entry, with no locale, weight 1.0 and marked
        // primary; NameModel turns the null locale into an empty string.
        ImmutableList<Name> names = ImmutableList.of(new Name(null, fieldConcept.name, 1.0, true));
        ret.getNames().addAll(NameModel.toNameTypes(names));
        ret.getDataTypes().addAll(DataTypeModel.toDataTypeList(fieldConcept.dataTypes));
        // The owner id wins; the authenticated user's name is used only when it is null and auth
        // info is given, otherwise the owner stays null.
        String ownerName = fieldConcept.ownerId;
        if (ownerName == null && authInfo != null)
        {
            ownerName = authInfo.getUserName();
        }
        ret.setOwnerID(ownerName);
        ret.setDescription(fieldConcept.description);

        ret.getDefaultFormats().add("p0%"); // Always append a percentage default format.

        return ret;
    }
}
