/*
 * Describes one custom field of an external system: its id, name, allowed values, default value
 * and value type. All of these are public mutable fields filled in by the constructor.
 */
package com.zenrano.xcommon.type.descriptor;

import java.util.Vector;

public class CThirdPartyCustomFieldDescriptor
{
    public int              customFieldId;
    public String           customFieldName;
    public Vector           customFieldAllowedValues;
    public String           customFieldDefaultValue;
    public String           customFieldValueType;

    public CThirdPartyCustomFieldDescriptor(int customFieldId, String customFieldName, Vector customFieldAllowedValues, String customFieldDefaultValue, String customFieldValueType)
    {
        this.customFieldId = customFieldId;
        this.customFieldName = customFieldName;
        this.customFieldAllowedValues = customFieldAllowedValues;
        this.customFieldDefaultValue = customFieldDefaultValue;
        this.customFieldValueType = customFieldValueType;
    }

    /**
     * Renders id/name/type, then the allowed values in Vector's bracketed form and the default, as
     * in "4/Priority/list  options:[High, Low]  default:Low".
     */
    public String toString()
    {
        return customFieldId + "/" + customFieldName + "/" + customFieldValueType + "  options:" + customFieldAllowedValues + "  default:" + customFieldDefaultValue;
    }
}
