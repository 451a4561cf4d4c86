/*
 * Handles each flatbuffer ColumnSet batch by parsing it into column providers under a running
 * batch number and passing them to processFun, with the base class timing hooks before and after.
 */
package com.vallalor.loom.lang.api.callbacks;

import com.vallalor.data.flatbuffer.ColumnSet;
import com.vallalor.loom.common.timingStructure.AnalyzerPartitionTiming;
import com.vallalor.loom.lang.api.model.providers.AbstractColumnProvider;
import com.vallalor.loom.lang.api.parsing.FlatbufResultSetParser2;
import com.vallalor.minerva.utils.NextResultCallback;
import com.vallalor.structuredlogging.EventType;
import com.vallalor.structuredlogging.StructuredLogger;

import java.util.List;
import java.util.function.Consumer;

public class FlatBufSelectCallback extends AnalysisSelectCallback<ColumnSet> implements NextResultCallback<ColumnSet> {
	private static StructuredLogger structuredLogger = StructuredLogger.getLogger(FlatBufSelectCallback.class);

	public FlatBufSelectCallback(AnalyzerPartitionTiming timingInfo, Consumer<AbstractColumnProvider[]> processFun,
								 final List<String> columnNames, final List<String> columnTypes) {
		super(timingInfo, processFun, columnNames, columnTypes);
	}

	@Override
	public void process(ColumnSet columnSet) {
		try {
			preProcess();
			// Post-increment numbers the first batch 0, and the counter advances even if parsing
			// throws.
			final var columnProviders = FlatbufResultSetParser2.parse(columnSet, batchNumber++, columnNames, columnTypes);
			processFun.accept(columnProviders);
			postProcess();
		} catch (Exception e) {
			FlatBufSelectCallback.structuredLogger.error(EventType.fromString("analysis-select-callback-error"), "Error occurred in FlatBufSelectCallback", e);
			// The failure is logged and then rethrown as an unchecked exception, so the caller
			// still sees it.
			throw new RuntimeException("Error occurred in FlatBufSelectCallback", e);
		}
	}

}
