/*
 * Reads every row of an entity into memory as an InternalDataSet. fetchData hands the work to the
 * AsyncRunner, and run collects the entity's field names and types, picks an Arrow or FlatBuffer
 * select callback by feature flag, and starts aqlRunner.selectAsync with that callback feeding a
 * ColumnConsumer. The consumer turns each batch of column providers into row lists and records the
 * column order from its first non-empty batch. getResult then uses that order to arrange the
 * schema columns derived from the entity.
 */
package com.vallalor.loom.runtime.internalRunner;

import com.vallalor.loom.common.FeatureFlags;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.timingStructure.AnalyzerPartitionTiming;
import com.vallalor.loom.lang.api.callbacks.AnalysisSelectCallback;
import com.vallalor.loom.lang.api.callbacks.ArrowSelectCallback;
import com.vallalor.loom.lang.api.callbacks.FlatBufSelectCallback;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.lang.api.model.providers.AbstractColumnProvider;
import com.vallalor.loom.lang.api.model.providers.ColumnProviderHelpers;
import com.vallalor.loom.lang.api.runtime.AsyncRunner;
import com.vallalor.loom.runtime.AqlRunner;
import com.vallalor.minerva.grpc.MinervaClient;
import com.vallalor.minerva.utils.NextResultCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

public class InternalDataExtractor {
    private static final Logger logger = LoggerFactory.getLogger(InternalDataExtractor.class);
    /**
     * Chunk size handed to selectAsync: 1000_000 is one million.
     */
    private static final int CHUNK_SIZE = 1000_000;

    private InternalDataExtractor() {
    }

    public static Future<InternalDataSet> fetchData(
            final AqlRunner aqlRunner,
            final AsyncRunner asyncRunner,
            final Entity entity,
            final FlowEditSession flowEditSession) {
        return asyncRunner.submit(() -> run(aqlRunner, entity, flowEditSession));
    }

    private static InternalDataSet run(
            final AqlRunner aqlRunner,
            final Entity entity,
            final FlowEditSession flowEditSession) throws Exception {

        boolean shouldUseArrow = FeatureFlags.isFeatureFlagEnabled("useArrowResultFormat");

        final List<String> columnNames = new ArrayList<>();
        final List<String> columnTypes = new ArrayList<>();

        // Names and types are added in the same loop, so equal positions describe the same field
        // for the callback.
        for (final LogicalField field : entity.getFields().values()) {
            columnNames.add(field.getName());
            columnTypes.add(field.getDatatype());
        }

        AnalyzerPartitionTiming timingInfo = new AnalyzerPartitionTiming();
        final ColumnConsumer columnConsumer = new ColumnConsumer(entity);

        // Either callback gets the same consumer and the parallel name and type lists; the Arrow
        // one also gets Minerva's buffer allocator and the request id from the logging MDC.
        final AnalysisSelectCallback selectCallback = shouldUseArrow
            ? new ArrowSelectCallback(timingInfo, columnConsumer, columnNames, columnTypes, MinervaClient.getInstance().getArrowBufferAllocator(), MDC.get("requestId"), false)
            : new FlatBufSelectCallback(timingInfo, columnConsumer, columnNames, columnTypes);

        try {
            // The callback is cast to NextResultCallback as selectAsync requires, and no on-start
            // callback is passed; the result is read from the consumer once this call returns.
            aqlRunner.selectAsync(entity, null, (NextResultCallback) selectCallback, CHUNK_SIZE, "InternalDataExtractor", flowEditSession);
            return columnConsumer.getResult();
        } catch (Exception e) {
            logger.error("Problem extracting data from entity", e);
            throw e;
        } finally {
            // done() runs on success and failure alike, after getResult has already built the data
            // set.
            selectCallback.done();
        }
    }

    /**
     * Accumulates rows across all batches in one list, each row holding one value per provider in
     * provider order.
     */
    private static class ColumnConsumer implements Consumer<AbstractColumnProvider[]> {

        private final Set<InternalColumn> columns;
        private final List<List<Object>> values = new ArrayList<>();

        //  Column order is taken from the first batch only
        private List<String> columnOrder;

        private ColumnConsumer(final Entity entity) {
            this.columns = InternalSchema.fromEntity(entity);
        }

        /**
         * With no non-empty batch the columns keep the set's iteration order; otherwise
         * arrangeColumns needs exactly as many provider names as schema columns, each naming one
         * of them, or it throws IllegalArgumentException.
         */
        public InternalDataSet getResult() {
            final List<InternalColumn> orderedColumns = columnOrder == null ?
                    new ArrayList<>(columns) :
                    InternalColumns.arrangeColumns(columns, columnOrder);

            return new InternalDataSet(values, orderedColumns);
        }

        @Override
        public void accept(AbstractColumnProvider[] columnProviders) {
            // Empty batches are skipped, so they neither fix the column order nor add rows.
            if (columnProviders.length == 0) {
                return;
            }

            // The row count comes from the first provider and every provider is read at those
            // indices, e.g. three providers of size 2 add two rows of three values.
            final int numRecs = columnProviders[0].getSize();

            if (columnOrder == null) {
                columnOrder = new ArrayList<>(columnProviders.length);
                for (final AbstractColumnProvider columnProvider : columnProviders) {
                    columnOrder.add(columnProvider.getName());
                }
            }

            for (int rowIndex = 0; rowIndex < numRecs; rowIndex++) {
                final List<Object> record = new ArrayList<>();
                for (final AbstractColumnProvider columnProvider : columnProviders) {
                    Object cellValue = ColumnProviderHelpers.getValueFromRowIndex(columnProvider, rowIndex);
                    record.add(cellValue);
                }
                values.add(record);
            }
        }
    }

}
