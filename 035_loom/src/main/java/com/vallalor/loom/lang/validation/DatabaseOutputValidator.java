package com.vallalor.loom.lang.validation;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;

/**
 * An interface to be implemented by operations that write out to a database.
 *
 * Interface is used to be able to check for whether the writing operation might overwrite an existing table.
 *
 * T is a type of object that the compiler needs to pass to the implementation to be able to decide whether there is a
 * conflict.
 */
public interface DatabaseOutputValidator<T> {
    /**
     * True when the write described by internalResults may replace an existing table. The edit
     * session is passed in so the check can use it.
     */
    boolean overwritesExistingTable(T internalResults, final FlowEditSession flowEditSession);

    /**
     * This function returns the string specifying the database and table name of the output table for the current node.
     *
     * @param internalResults used to get the output's native API connection ID, output node name, etc.
     * @param scope used to get the runtime value of parameterized connections names and
     *              make sure the returned output identifier string actually points to the output database.
     * @return a string specifying the name of the output database and output table. This string is used
     *  as part of preventing multiple nodes from outputting to the same database and table.
     */
    String getDatabaseOutputIdentifier(T internalResults, final ParameterScope scope);
}
