/*
 * Contract for resolving a document directory from the request's app context and a caller-supplied
 * file path.
 */
package com.vallalor.loom.rest.api.getDocumentPath;

import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.common.security.PrepAppContext;

import java.nio.file.Path;

public interface GetDocumentPathStrategy {

    Path getDocumentPath(PrepAppContext prepAppContext, String filepath) throws LoomException;

}
