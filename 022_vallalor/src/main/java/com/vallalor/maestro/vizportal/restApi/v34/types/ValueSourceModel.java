/*
 * Builds the REST value source for a field from a DataSourceInfo by wrapping its data source id
 * and field name in a data source value store.
 */
package com.vallalor.maestro.vizportal.restApi.v34.types;

import com.vallalor.maestro.vizportal.restApi.v34.DataSourceValueStoreType;
import com.vallalor.maestro.vizportal.restApi.v34.ValueSourceType;
import com.vallalor.semantics.api.contract.fieldConceptService.DataSourceInfo;

public class ValueSourceModel 
{
    public static ValueSourceType toValueSourceType(DataSourceInfo dataSourceInfo)
    {
        ValueSourceType ret = new ValueSourceType();
        DataSourceValueStoreType dataSourceValueStoreType = new DataSourceValueStoreType();

        // Only the id and field name are copied, and a null dataSourceInfo throws a
        // NullPointerException at this field access.
        dataSourceValueStoreType.setDatasourceID(dataSourceInfo.dataSourceId);
        dataSourceValueStoreType.setFieldName(dataSourceInfo.fieldName);

        ret.setDatasourceValueStore(dataSourceValueStoreType);
        return ret;
    }


}
