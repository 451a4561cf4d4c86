package com.vallalor.loom.lang.validation;

import com.vallalor.loom.vizportal.VizportalAdaptor;
import com.vallalor.loom.vizportal.exceptions.VizportalAuthenticationException;
import com.vallalor.loom.vizportal.exceptions.VizportalQueryException;

/**
 * An interface to be implemented by operations that publish a datasource to Server.
 */
public interface PublishOutputValidator<T> {
    /**
     * Check if the publishing operation may overwrite an existing datasource on Server.
     * This function will only be called when publishMode = createAndReplace, and will be used to decide whether to
     * add a warning in the validation result.
     * @param vizportalAdaptor is used to check whether the datasource already exists.
     * @param internalResults is used to get the target project's name, datasource's name, and the unique identifier.
     * @return a boolean whether the node will overwrite an existing datasource. Should return false if publishMode =
     * createNew, since in that case the validation result shouldn't have a warning or error for this node.
     */
    boolean overwritesExistingDataSource(final VizportalAdaptor vizportalAdaptor, T internalResults) throws VizportalQueryException, VizportalAuthenticationException;

    /**
     * This function should only be called when publishMode = createNew, and will be used to check for multiple nodes
     * publishing with the same name to the same datasource. Therefore the string that this function outputs should be
     * unique; no two nodes should have the same unique identifier.
     *
     * @param internalResults is used to get the target project's name and datasource's name.
     * @return a string that denotes the target project and datasource name. Should be unique for the current node;
     * no two nodes should have the same output unique identifier.
     */
    String getPublishOutputIdentifier(T internalResults);

}
