package com.vallalor.loom.lang.validation;

import java.util.List;

/**
 * An interface to be implemented by validation for input types that could be a published datasource on Server.
 *
 * Interface is used to be able to check for whether the input datasource exists on Server.
 *
 * T is a type of object that the validator needs to pass to the implementation.
 */
public interface PublishedDatasourceInputValidator<T> {
    /**
     * @return list of project and datasource names configured as inputs for the node properties of this class.
     * In the list, each project name is at an even index followed by the corresponding datasource name at an odd index.
     */
    List<String> collectPublishedDatasourceInputs(final T node);
}
