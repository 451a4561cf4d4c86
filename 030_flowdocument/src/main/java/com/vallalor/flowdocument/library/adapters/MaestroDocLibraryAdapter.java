/*
 * A Spring component, created only when EnableFlowOrchestrationCondition matches, that exposes the
 * FileUtils pack and unpack operations for a packaged flow file as instance methods. Each method
 * opens the given flow file as a ZipFile and passes it, with this class's logger, to the matching
 * FileUtils call.
 */
package com.vallalor.flowdocument.library.adapters;

import com.vallalor.loom.doc.exceptions.LoomIOException;
import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.vallalor.loom.doc.maestrodocument.FileUtils;
import com.vallalor.loom.rest.spring.EnableFlowOrchestrationCondition;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Component;

@Component
@Conditional(EnableFlowOrchestrationCondition.class)
public class MaestroDocLibraryAdapter
{
    private static final Logger LOGGER = LoggerFactory.getLogger(MaestroDocLibraryAdapter.class);

    /**
     * helper to pickup certain files in packaged flow and write it to a target folder
     */
    public boolean packPackagedFiles(File flowFile, String baseDirectoryRelativePath, String targetDirectoryPath,
        boolean targetContainsDataDirectory, boolean deleteOriginals) throws LoomIOException, IOException
    {
        // The ZipFile constructor throws an IOException (a ZipException for a bad format) when
        // flowFile is not a readable zip, and that exception reaches the caller before any packing
        // starts.
        return FileUtils.packPackagedFiles(new ZipFile(flowFile), baseDirectoryRelativePath, targetDirectoryPath,
            targetContainsDataDirectory, deleteOriginals, LOGGER);
    }

    /**
     * helper to unpack certain file in pacakged flow to a subfolder
     */
    public Map<String, List<String>> unpackPackagedFiles(File flowFile, String baseDirectoryRelativePath, String targetDirectoryPath,
        boolean removeFromZip, LoomDoc doc) throws LoomIOException, IOException
    {
        // The map from FileUtils is returned unchanged, and doc is passed through to FileUtils as
        // the last argument, after the logger.
        return FileUtils.unpackPackagedFiles(new ZipFile(flowFile), baseDirectoryRelativePath, targetDirectoryPath,
            removeFromZip, LOGGER, doc);
    }
}
