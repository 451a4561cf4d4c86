/*
 * Wraps a LoomDoc flow document so that the document migrators can pass it around as typed
 * content.
 */
package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.fileformat.LoomDoc;

public class FlowDocContent extends Content<LoomDoc>{
    public FlowDocContent(LoomDoc content) {
        super(content);
    }

    public FlowDocContent(FlowDocContent copy) {
        super(copy);
    }
}
