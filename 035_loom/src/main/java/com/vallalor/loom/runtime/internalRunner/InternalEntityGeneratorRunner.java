/*
 * An AqlRunner that only runs entity-generating entities: selectIntoAsync asks the entity to
 * generate a concrete entity for the edit session and hands it, with every other argument
 * unchanged, to the wrapped runner. Row-by-row selection through selectAsync is not supported, and
 * cancellation goes straight to the native API rather than through the wrapped runner.
 */
package com.vallalor.loom.runtime.internalRunner;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.doc.exceptions.LoomIOException;
import com.vallalor.loom.exceptions.ExternalScriptException;
import com.vallalor.loom.exceptions.InputNodeFailureException;
import com.vallalor.loom.exceptions.UnableToWriteXmlException;
import com.vallalor.loom.exceptions.frontend.NoFieldsInOutput;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.EntityGeneratingEntity;
import com.vallalor.loom.lang.api.logicalmodel.MaterializedEntity;
import com.vallalor.loom.nativeApi.NativeApiSingleton;
import com.vallalor.loom.nativeapi.presmodels.WaitForAsyncRequestResultPresModel;
import com.vallalor.loom.runtime.AqlRunner;
import com.vallalor.minerva.exceptions.SessionNotFoundException;
import com.vallalor.minerva.utils.HighWatermarkCallback;
import com.vallalor.minerva.utils.NextResultCallback;
import com.vallalor.minerva.utils.OnStartCallback;

import java.nio.file.Path;
import java.util.Map;

public class InternalEntityGeneratorRunner implements AqlRunner {

    /**
     * Runner that executes the generated entity, supplied by the caller.
     */
    private final AqlRunner defaultRunner;

    public InternalEntityGeneratorRunner(final AqlRunner defaultRunner) {
        this.defaultRunner = defaultRunner;
    }

    @Override
    public WaitForAsyncRequestResultPresModel selectIntoAsync(
        Entity entityToRun,
        MaterializedEntity outputEntity,
        String serialColumnName,
        OutputEndpoint outputEndpoint,
        OnStartCallback onStartCallback,
        HighWatermarkCallback callback,
        Path tempTdsPath,
        int rowsPerBatch,
        FlowEditSession flowEditSession,
        Map<String, String> selectIntoOptions)
        throws UnableToWriteXmlException, InputNodeFailureException, LoomIOException, NoFieldsInOutput, ExternalScriptException {

        // Any other entity type is rejected before generation, with IllegalArgumentException
        // rather than one of the declared checked exceptions.
        if (!(entityToRun instanceof EntityGeneratingEntity)) {
            throw new IllegalArgumentException("Can't execute non generating entities");
        }

        final EntityGeneratingEntity entityGeneratingEntity = (EntityGeneratingEntity) entityToRun;
        // Generation uses the same edit session that is later passed to the wrapped runner.
        final Entity generatedEntity = entityGeneratingEntity.generateEntity(flowEditSession);

        // The caller's selectIntoOptions are passed on to the wrapped runner.
        return defaultRunner.selectIntoAsync(
            generatedEntity,
            outputEntity,
            serialColumnName,
            outputEndpoint,
            onStartCallback,
            callback,
            tempTdsPath,
            rowsPerBatch,
            flowEditSession,
            selectIntoOptions);
    }

    @Override
    public long selectAsync(Entity entityToRun, OnStartCallback onStartCallback, NextResultCallback callback, int chunkSize, String queryDescription, FlowEditSession flowEditSession) {
        // Every call throws, so chunked extraction through this runner is not possible.
        throw new UnsupportedOperationException();
    }

    @Override
    public void cancelAsyncRun(long request, FlowEditSession flowEditSession) {
        try {
            // Cancels by request id within the given session; the wrapped runner is not consulted.
            NativeApiSingleton.getInstance().cancelQuery(flowEditSession, request);
        } catch (SessionNotFoundException e) {
            // Ignored when the session no longer exists
        }
    }

}
