package com.vallalor.loom.lang.validation;

import com.vallalor.loom.crma.models.CrmaAnalyticsData;
import com.vallalor.loom.dataCloud.models.DataCloudData;

/**
 * An interface to be implemented by operations that write out to Salesforce.
 *
 * T is a type of object that the compiler needs to pass to the implementation to be able to decide whether there is a
 * conflict.
 */
public interface SalesforceOutputValidator<T> {
    /**
     * This function returns all the output information necessary to validate and run for the CRMA output node.
     *
     * @param internalResults gets information such as recipe ID, dataset aliases, etc. from this object.
     * @return a CrmaAnalyticsData object with the relevant output info for the CRMA node.
     */
    default CrmaAnalyticsData getCrmaNodeInformation(T internalResults) {
        // Defaults to null, so only implementations that serve a CRMA node need to override this.
        // Callers must expect null from any other node.
        return null;
    }

    /**
     * This function returns all the output information necessary to validate and run for the DataCloud output node.
     *
     * It is a defaulted function because implementations can return this object as null for the
     * datacloud info as only the datacloud output node needs this information.
     *
     * @param internalResults gets information such as recipe ID, dataset aliases, etc. from this object.
     * @return a DataCloudData object with the relevant output info for the DataCloud node.
     */
    default DataCloudData getDataCloudNodeInformation(T internalResults) {
        // Defaults to null, so only implementations that serve a DataCloud node need to override
        // this. Callers must expect null from any other node.
        return null;
    }

    /**
     * Gets the salesforce cloud type from the output node class/object.
     * This is used to differentiate between CRMA(STAX), CRMA serverless(PolarisPrep), or DataCloud(HRM).
     *
     * @param descriptor the output node of the corresponding salesforce type.
     * @return a string constant specifying the salesforce type.
     */
    String getSalesforceOutputIdentifier(T descriptor);
}
