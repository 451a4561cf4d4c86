/*
 * Declares the contract for running queries against an Entity asynchronously, in two forms.
 * selectIntoAsync sends results to an OutputEndpoint and returns a
 * WaitForAsyncRequestResultPresModel. selectAsync hands results to a NextResultCallback and
 * returns a long. cancelAsyncRun takes a long id together with a FlowEditSession, the same session
 * type both select methods take.
 */
package com.vallalor.loom.runtime;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.doc.exceptions.LoomIOException;
import com.vallalor.loom.exceptions.ExternalScriptException;
import com.vallalor.loom.exceptions.InputNodeFailureException;
import com.vallalor.loom.exceptions.UnableToWriteXmlException;
import com.vallalor.loom.exceptions.frontend.NoFieldsInOutput;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.MaterializedEntity;
import com.vallalor.loom.nativeapi.presmodels.WaitForAsyncRequestResultPresModel;
import com.vallalor.minerva.utils.HighWatermarkCallback;
import com.vallalor.minerva.utils.NextResultCallback;
import com.vallalor.minerva.utils.OnStartCallback;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface AqlRunner {
    /**
     * Only the query and the start and high-watermark callbacks may be null. The entity, its
     * MaterializedEntity, the endpoint and the flow file path are required, and failures surface
     * as the declared checked exceptions.
     */
    WaitForAsyncRequestResultPresModel selectIntoAsync(@Nonnull Entity entity,
                                                       @Nonnull MaterializedEntity materializedEntity,
                                                       @Nullable String query,
                                                       @Nonnull OutputEndpoint outputEndpoint,
                                                       @Nullable OnStartCallback onStartCallback,
                                                       @Nullable HighWatermarkCallback highWatermarkCallback,
                                                       @Nonnull Path flowFile, int statementNumber, FlowEditSession flowEditSession, Map<String, String> attributes)
            throws InputNodeFailureException, LoomIOException, NoFieldsInOutput, UnableToWriteXmlException, ExternalScriptException;

    /**
     * Unlike selectIntoAsync, a NextResultCallback is required here, while the OnStartCallback may
     * still be null; batchsize and query carry no nullness annotation.
     */
    long selectAsync(@Nonnull Entity entity,
                     @Nullable OnStartCallback onStartCallback,
                     @Nonnull NextResultCallback nextResultCallback,
                     int batchsize, String query, FlowEditSession flowEditSession)
            throws IOException, LoomIOException, UnableToWriteXmlException;

    /**
     * Returns nothing, so a caller cannot learn from this call whether the id matched a running
     * request.
     */
    void cancelAsyncRun(long id, FlowEditSession flowEditSession);

}
