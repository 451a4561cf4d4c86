/*
 * Loads flow documents by path, optionally upgrading them while reading, and saves a document
 * under a flow name in an output directory.
 */
package com.vallalor.loom.rest.services;

import com.vallalor.loom.common.exceptions.LoomRuntimeException;
import com.vallalor.loom.doc.exceptions.FileNotFoundLoomException;
import com.vallalor.loom.doc.exceptions.InvalidRelativePathException;
import com.vallalor.loom.doc.exceptions.MaestroDocumentException;
import com.vallalor.loom.doc.maestrodocument.MaestroDocument;
import com.vallalor.loom.doc.maestrodocument.ReadOptions;

import java.io.IOException;
import java.util.EnumSet;

/**
 * This class is responsible for loading and saving files from a workbook/flow
 */
public interface FileService {
    MaestroDocument getDoc(String flowPath) throws FileNotFoundLoomException, LoomRuntimeException, InvalidRelativePathException;

    /**
     * ignoreMissingFlow is passed in beside the path.
     */
    MaestroDocument getDoc(String flowPath, boolean ignoreMissingFlow) throws FileNotFoundLoomException, LoomRuntimeException, InvalidRelativePathException;

    /**
     * Declares only LoomRuntimeException; the getDoc file-not-found and relative-path exceptions
     * are not part of this signature.
     */
    MaestroDocument getAndUpgradeDoc(String flowPath) throws LoomRuntimeException;

    MaestroDocument getAndUpgradeDoc(String flowPath, EnumSet<ReadOptions> readOptions) throws LoomRuntimeException;

    /**
     * saveAsCopy is a boxed Boolean, so it can be passed null.
     */
    MaestroDocument saveDoc(String outputDirectory, String flowName, MaestroDocument maestroDocument, Boolean saveAsCopy, String nuCrictoSavePath) throws MaestroDocumentException, IOException;
}
