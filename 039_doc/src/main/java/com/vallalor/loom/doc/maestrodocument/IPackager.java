package com.vallalor.loom.doc.maestrodocument;

import com.vallalor.loom.doc.exceptions.MaestroDocumentException;
import com.vallalor.loom.doc.fileformat.LoomDoc;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipOutputStream;

/**
 * Packs the files a flow refers to into a packaged flow file (under {@link #getDirectory()}) and
 * points the flow back at them on unpacking.
 */
public interface IPackager {
    /**
     * The folder of the packaged flow file that holds this packager's files.
     */
    String getDirectory();

    /**
     * Rewrites the flow to use the files unpacked under targetDirectory.
     *
     * @param idToFilePathsMap the unpacked files, by the id they were packaged under
     */
    void updateLoomDocForUnpackaging(LoomDoc loomDoc, File targetDirectory, Map<String, List<String>> idToFilePathsMap,
                                     boolean isTflx) throws MaestroDocumentException, IOException;

    /**
     * Writes the files the flow refers to into zipOutput and rewrites the flow to refer to them.
     */
    void updateLoomDocForPackaging(LoomDoc loomDoc, ZipOutputStream zipOutput) throws MaestroDocumentException, IOException;

    boolean loomDocHasPackageableAttributes(LoomDoc loomDoc);

    boolean docHasPackagedAttributes(MaestroDocument maestroDocument);

    boolean docHasPackagedAttributes(LoomDoc loomDoc);
}
