package com.vallalor.loom.plugin;

import com.vallalor.loom.plugin.execution.DataExtractor;
import com.vallalor.loom.plugin.schema.Column;
import com.vallalor.loom.plugin.schema.DataSet;

import java.util.List;
import java.util.Set;

public interface PluginExecutor {
    /** Get output schema of the plugin */
    Set<Column> getOutputSchema(Set<Column> inputSchema) throws Exception;

    /**
     * Run UDX with the DataExtractor which will handle annotations, and return a data set supported
     * by that same DataExtractor instance.
     *
     * <p>inputColumns describes the input schema. However it doesn't contain the actual data. The
     * DataExtractor gives way to get access to the actual data.
     *
     * @param lazyStream Gets data lazily
     * @param inputColumns describes the input schema. Does not contain the actual data
     */
    DataSet run(DataExtractor lazyStream, List<Column> inputColumns) throws Exception;

    /**
     * Returns hash corresponding to the current scripts and their properties. Used to invalidate
     * caches if the scripts were updated.
     */
    default byte[] computeExternalStateHash() {
        // Null means there is no external state. updateHash then adds nothing to the digest for
        // this executor.
        return null;
    }
}
