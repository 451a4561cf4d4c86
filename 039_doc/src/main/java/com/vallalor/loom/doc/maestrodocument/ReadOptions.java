package com.vallalor.loom.doc.maestrodocument;

/**
 * Options for reading a flow document from a file.
 */
public enum ReadOptions {
    /** Keep the relative paths of packaged files as they are, instead of resolving them against the flow file. */
    UseRelativePathsForPackagedFiles
}
