/*
 * Reads every row of one entity through an AqlRunner and turns the column chunks it delivers into
 * row-based DataSets. Both fetch methods run their work on the AsyncRunner and block the caller
 * until that task ends, so a failure inside the task reaches the caller as an ExecutionException.
 * createCallback picks the result decoding and hands each decoded chunk to a ColumnConsumer.
 * CompleteColumnConsumer gathers all chunks into one DataSet, while StreamColumnConsumer turns
 * each chunk into its own DataSet for the listener. Column order is fixed from the first non-empty
 * chunk.
 */
package com.vallalor.loom.plugin.execution;

import com.vallalor.loom.common.FeatureFlags;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.timingStructure.AnalyzerPartitionTiming;
import com.vallalor.loom.lang.api.callbacks.AnalysisSelectCallback;
import com.vallalor.loom.lang.api.callbacks.ArrowSelectCallback;
import com.vallalor.loom.lang.api.callbacks.FlatBufSelectCallback;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.model.providers.AbstractColumnProvider;
import com.vallalor.loom.lang.api.model.providers.ColumnProviderHelpers;
import com.vallalor.loom.lang.api.runtime.AsyncRunner;
import com.vallalor.loom.plugin.schema.Column;
import com.vallalor.loom.plugin.schema.Columns;
import com.vallalor.loom.plugin.schema.DataSet;
import com.vallalor.loom.plugin.schema.LoomDataSet;
import com.vallalor.loom.plugin.schema.Schema;
import com.vallalor.loom.runtime.AqlRunner;
import com.vallalor.minerva.grpc.MinervaClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

public final class DataExtractorImpl implements DataExtractor {
    private static final Logger logger = LoggerFactory.getLogger(DataExtractorImpl.class);

    /**
     * Rows per chunk requested by fetchAll; fetch uses the caller's batch size instead.
     */
    private static final int CHUNK_SIZE = 1_000_000;

    private final AqlRunner aqlRunner;
    private final AsyncRunner asyncRunner;
    private final Entity entity;
    private final FlowEditSession flowEditSession;

    public DataExtractorImpl(
        AqlRunner aqlRunner,
        AsyncRunner asyncRunner,
        Entity entity,
        FlowEditSession flowEditSession
    ) {
        this.aqlRunner = aqlRunner;
        this.asyncRunner = asyncRunner;
        this.entity = entity;
        this.flowEditSession = flowEditSession;
    }

    @Override
    public DataSet fetchAll() throws ExecutionException, InterruptedException {
        var f = asyncRunner.submit(() -> {
            var columnConsumer = new CompleteColumnConsumer(entity);
            var callback = createCallback(columnConsumer);

            try {
                aqlRunner.selectAsync(entity, null, callback, CHUNK_SIZE, "DataExtractor", flowEditSession);
                // The result is read as soon as selectAsync returns, so it holds the chunks the
                // callback has passed to the consumer by then.
                return columnConsumer.getResult();
            } catch (Exception e) {
                logger.error("Problem extracting data from entity", e);
                throw e;
            } finally {
                // Runs on success and on failure alike, after the return value has already been
                // built.
                callback.done();
            }
        });
        return f.get();
    }

    @Override
    public void fetch(int batchSize, DataSetStreamListener listener) throws ExecutionException, InterruptedException {
        var f = asyncRunner.submit(() -> {
            var columnConsumer = new StreamColumnConsumer(entity, listener);
            var callback = createCallback(columnConsumer);

            try {
                aqlRunner.selectAsync(entity, null, callback, batchSize, "DataExtractor", flowEditSession);
                // The Callable needs a value; the rows have already gone to the listener chunk by
                // chunk.
                return null;
            } catch (Exception e) {
                logger.error("Problem extracting data from entity", e);
                throw e;
            } finally {
                callback.done();
            }
        });
        // Blocks until streaming ends; the returned null is discarded.
        f.get();
    }

    /**
     * Field names and types are collected in the iteration order of getFields(), so index i in
     * both lists describes the same field. The useArrowResultFormat flag is read on each call and
     * chooses Arrow decoding, with the Minerva client's buffer allocator and the requestId from
     * the MDC of the thread running this call, or FlatBuffers decoding otherwise.
     */
    AnalysisSelectCallback createCallback(Consumer<AbstractColumnProvider[]> consumer) {
        boolean useArrowResultFormat = FeatureFlags.isFeatureFlagEnabled("useArrowResultFormat");

        List<String> columnNames = new ArrayList<>();
        List<String> columnTypes = new ArrayList<>();
        for (var field : entity.getFields().values()) {
            columnNames.add(field.getName());
            columnTypes.add(field.getDatatype());
        }

        AnalyzerPartitionTiming timingInfo = new AnalyzerPartitionTiming();
        return useArrowResultFormat
               ? new ArrowSelectCallback(
                    timingInfo,
                    consumer,
                    columnNames,
                    columnTypes,
                    MinervaClient.getInstance().getArrowBufferAllocator(),
                    MDC.get("requestId"),
                    false
               )
               : new FlatBufSelectCallback(
                    timingInfo,
                    consumer,
                    columnNames,
                    columnTypes
               );
    }



    /**
     * Base for both consumers: columns holds the schema built from the entity, and columnOrder
     * records the provider names of the first non-empty chunk so the schema can be arranged to
     * match value positions.
     */
    private abstract static class ColumnConsumer implements Consumer<AbstractColumnProvider[]> {

        protected final Set<Column> columns;
        protected List<String> columnOrder;

        ColumnConsumer(Entity entity) {
            this.columns = Schema.fromEntity(entity);
        }

        /**
         * Only the first call records the order; later chunks are placed by position, so they are
         * expected to list providers in the same order.
         */
        protected void setColumnOrderIfNull(AbstractColumnProvider[] columnProviders) {
            if (columnOrder == null) {
                columnOrder = new ArrayList<>(columnProviders.length);
                for (var columnProvider : columnProviders) {
                    columnOrder.add(columnProvider.getName());
                }
            }
        }

        /**
         * Transposes a column chunk into row lists appended to values. The row count comes from
         * the first provider, so all providers are expected to have the same size; e.g. providers
         * a=[1,2,3] and b=[x,y,z] append [1,x], [2,y] and [3,z]. Callers pass only non-empty
         * arrays, since index 0 is read.
         */
        protected void addValues(AbstractColumnProvider[] columnProviders, List<List<Object>> values) {
            var numRecs = columnProviders[0].getSize();
            for (int rowIndex = 0; rowIndex < numRecs; rowIndex++) {
                List<Object> record = new ArrayList<>();
                for (var columnProvider : columnProviders) {
                    var cellValue = ColumnProviderHelpers.getValueFromRowIndex(columnProvider, rowIndex);
                    record.add(cellValue);
                }
                values.add(record);
            }
        }

    }

    private static class CompleteColumnConsumer extends ColumnConsumer {

        private final List<List<Object>> values;

        CompleteColumnConsumer(Entity entity) {
            super(entity);
            values = new ArrayList<>();
        }

        @Override
        public void accept(AbstractColumnProvider[] columnProviders) {
            // Null or empty chunks carry nothing and are skipped before the column order is fixed.
            if (columnProviders == null || columnProviders.length == 0) {
                return;
            }

            setColumnOrderIfNull(columnProviders);
            addValues(columnProviders, values);
        }

        public DataSet getResult() {
            // If no non-empty chunk arrived there is no provider order, so the result has no rows
            // and the schema columns in the Set's iteration order.
            var orderedColumns = columnOrder == null ? new ArrayList<>(columns) : Columns.arrangeColumns(columns, columnOrder);
            return new LoomDataSet(values, orderedColumns);
        }
    }

    /**
     * Hands each chunk to the listener as soon as it is decoded, on the thread running the
     * callback, instead of holding all rows in memory.
     */
    static class StreamColumnConsumer extends ColumnConsumer {

        private final DataSetStreamListener listener;
        private List<Column> orderedColumns;

        StreamColumnConsumer(Entity entity, DataSetStreamListener listener) {
            super(entity);
            this.listener = listener;
        }

        @Override
        public void accept(AbstractColumnProvider[] columnProviders) {
            if (columnProviders == null || columnProviders.length == 0) {
                return;
            }

            setColumnOrderIfNull(columnProviders);
            // Arranged once and reused for every batch, because the column order cannot change
            // after the first chunk.
            if (orderedColumns == null) {
                orderedColumns = Columns.arrangeColumns(columns, columnOrder);
            }

            // A new list per batch, so each DataSet the listener receives holds only this chunk's
            // rows.
            List<List<Object>> values = new ArrayList<>();
            addValues(columnProviders, values);
            listener.processPartialDataSet(new LoomDataSet(values, orderedColumns));
        }
    }
}
