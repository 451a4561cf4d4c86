/*
 * Converts a loom flow document into a datasource written to an output path and returns a string
 * result.
 */
package com.vallalor.loom.rest.services;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomUserException;
import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.vallalor.loom.lang.api.logicalmodel.DisplayProps;

import java.io.IOException;
import java.nio.file.Path;

public interface IConvertToDatasourceService {
    /**
     * Callers must handle both I/O failures and user-facing loom errors.
     */
    String convertToDatasource(String flowName, LoomDoc loomDoc, Path outputPath, DisplayProps fields, FlowEditSession flowEditSession) throws IOException, LoomUserException;
}
