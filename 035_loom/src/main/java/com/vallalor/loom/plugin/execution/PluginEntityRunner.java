/*
 * Runs plugin entities: the plugin executor reads the input entity's rows through a
 * DataExtractorImpl, and its result is checked, converted into an in-memory DataEntity and handed
 * to whichever runner serves that DataEntity for the actual write. The runner provider is
 * consulted twice, once to read the input entity and once to write the produced rows. Only
 * selectIntoAsync does this work; selectAsync is not supported, and cancelAsyncRun forwards the
 * request id to the native API.
 */
package com.vallalor.loom.plugin.execution;

import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.base.Provider;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.doc.exceptions.LoomIOException;
import com.vallalor.loom.exceptions.ExternalScriptException;
import com.vallalor.loom.exceptions.InputNodeFailureException;
import com.vallalor.loom.exceptions.UnableToWriteXmlException;
import com.vallalor.loom.exceptions.frontend.NoFieldsInOutput;
import com.vallalor.loom.lang.api.logicalmodel.DataEntity;
import com.vallalor.loom.lang.api.logicalmodel.DataEntityBuilder;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.MaterializedEntity;
import com.vallalor.loom.lang.api.runtime.AsyncRunner;
import com.vallalor.loom.nativeApi.NativeApiSingleton;
import com.vallalor.loom.nativeapi.presmodels.WaitForAsyncRequestResultPresModel;
import com.vallalor.loom.plugin.schema.Column;
import com.vallalor.loom.plugin.schema.Columns;
import com.vallalor.loom.plugin.schema.DataSet;
import com.vallalor.loom.plugin.schema.Schema;
import com.vallalor.loom.plugin.schema.ValidationUtils;
import com.vallalor.loom.runtime.AqlRunner;
import com.vallalor.minerva.exceptions.MinervaRuntimeException;
import com.vallalor.minerva.exceptions.SessionNotFoundException;
import com.vallalor.minerva.utils.HighWatermarkCallback;
import com.vallalor.minerva.utils.NextResultCallback;
import com.vallalor.minerva.utils.OnStartCallback;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PluginEntityRunner implements AqlRunner {
    private static Logger logger = LoggerFactory.getLogger(PluginEntityRunner.class);

    private final Provider<Entity, AqlRunner> availableRunners;
    private final AsyncRunner asyncRunner;

    public PluginEntityRunner(
        Provider<Entity, AqlRunner> availableRunners,
        AsyncRunner asyncRunner
    ) {
        this.availableRunners = availableRunners;
        this.asyncRunner = asyncRunner;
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
        Map<String, String> selectIntoOptions
    ) throws InputNodeFailureException, LoomIOException, NoFieldsInOutput, UnableToWriteXmlException,
        ExternalScriptException {
        // This rejection happens outside the try below, so it reaches the caller as
        // IllegalArgumentException rather than ExternalScriptException.
        if (!(entityToRun instanceof PluginEntity externalEntity)) {
            throw new IllegalArgumentException("Can't execute non script entities");
        }

        DataEntity inputEntity;
        try {
            // The extractor queries the input entity with the runner registered for it, so the
            // plugin's input can be any entity kind the provider serves.
            var inputDataSetLoader = new DataExtractorImpl(
                availableRunners.get(externalEntity.getInputEntity()),
                asyncRunner,
                externalEntity.getInputEntity(),
                flowEditSession
            );

            // The executor's DataSet passes through ValidationUtils.ensureOutputIsNotEmpty before
            // conversion; anything it throws is wrapped below like any other failure.
            var result = ValidationUtils.ensureOutputIsNotEmpty(execute(inputDataSetLoader, externalEntity));
            inputEntity = createDataEntity(externalEntity.getInputEntity(), externalEntity, result);
        } catch (Exception e) {
            // Every failure while reading input, running the plugin or building rows, checked
            // exceptions included, becomes one ExternalScriptException with a fixed system error
            // code and the original as its cause.
            throw new ExternalScriptException(
                new ServerStatusInfo(
                    new TableauErrorCode(1877492217),
                    TableauErrorSource.System,
                    TableauStatusCode.UNKNOWN
                ),
                e
            );
        }

        // selectIntoOptions is passed as null, so the options given to this call do not reach the
        // delegate runner.
        return availableRunners.get(inputEntity).selectIntoAsync(
            inputEntity,
            outputEntity,
            serialColumnName,
            outputEndpoint,
            onStartCallback,
            callback,
            tempTdsPath,
            rowsPerBatch,
            flowEditSession,
            null
        );
    }

    @Override
    public long selectAsync(
        Entity entityToRun,
        OnStartCallback onStartCallback,
        NextResultCallback callback,
        int chunkSize,
        String queryDescription,
        FlowEditSession flowEditSession
    ) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void cancelAsyncRun(long request, FlowEditSession flowEditSession) {
        // Cancellation errors are not rethrown: a missing session is ignored and other Minerva
        // errors are only logged.
        try {
            NativeApiSingleton.getInstance().cancelQuery(flowEditSession, request);
        } catch (SessionNotFoundException e) {
            // Ignored: the session no longer exists.
        } catch (MinervaRuntimeException mre) {
            logger.error("Minerva error processing cancelAsyncRun ({})", mre.getServerStatusInfo(), mre);
        }
    }

    /**
     * The executor receives the extractor and the output schema as a list, not the input rows, so
     * input is read only through the calls it makes on the extractor.
     */
    private DataSet execute(DataExtractor inputDataExtractor, PluginEntity entity) throws Exception {
        var outputSchema = new ArrayList<>(Schema.fromEntity(entity));
        var executor = entity.getPluginExecutor();
        return executor.run(inputDataExtractor, outputSchema);
    }

    /**
     * The new DataEntity takes the plugin entity's name and node ids, points back to the original
     * input entity, and gets rows copied one by one from the result, each checked against the
     * result's own columns.
     */
    private DataEntity createDataEntity(Entity input, Entity output, DataSet scriptResult) {
        var fields = Columns.select(
            scriptResult.getColumns(),
            output.getFields()
        );
        List<List<Object>> rows = new ArrayList<>(scriptResult.rowCount());
        var columns = scriptResult.getColumns();

        for (int i = 0; i < scriptResult.rowCount(); i++) {
            var rawData = scriptResult.getRowData(i);
            var adjustedRows = adjustTypes(rawData, columns);
            rows.add(adjustedRows);
        }

        var builder = new DataEntityBuilder(
            output.getName(),
            fields,
            rows,
            input,
            ImmutableMap.copyOf(DataEntity.convertLogicalFieldListToMap(fields)),
            output.getAssociatedNodeIds());
        return builder.build();
    }

    /**
     * Returns the same row object; any conversion or rejection happens inside
     * Schema.ensureCorrectType. The assert runs only with assertions enabled, so otherwise a row
     * longer than the schema fails at schema.get and a shorter one checks only its own values.
     */
    private static List<Object> adjustTypes(List<Object> row, List<Column> schema) {
        assert (row.size() == schema.size());
        for (int i = 0; i < row.size(); i++) {
            var expectedType = schema.get(i).getType();
            var value = row.get(i);
            Schema.ensureCorrectType(value, expectedType);
        }
        return row;
    }
}
