/*
 * Handles each Arrow batch: the incoming root is copied into this callback's allocator and the
 * source closed, the copy is parsed into column providers under a running batch number, optionally
 * registered with ArrowManager under requestId, and then passed to processFun, with preProcess and
 * postProcess recording timing. A registered copy is left open for ArrowManager; any other copy is
 * closed before process returns.
 */
package com.vallalor.loom.lang.api.callbacks;

import com.vallalor.loom.common.timingStructure.AnalyzerPartitionTiming;
import com.vallalor.loom.lang.api.ArrowManager;
import com.vallalor.loom.lang.api.model.providers.AbstractColumnProvider;
import com.vallalor.loom.lang.api.parsing.ArrowResultSetParser;
import com.vallalor.minerva.utils.NextResultCallback;
import com.vallalor.structuredlogging.EventType;
import com.vallalor.structuredlogging.StructuredLogger;

import java.util.List;
import java.util.function.Consumer;

import org.apache.arrow.memory.RootAllocator;
import org.apache.arrow.vector.VectorLoader;
import org.apache.arrow.vector.VectorSchemaRoot;
import org.apache.arrow.vector.VectorUnloader;
import org.apache.arrow.vector.ipc.message.ArrowRecordBatch;

public class ArrowSelectCallback extends AnalysisSelectCallback<VectorSchemaRoot> implements NextResultCallback<VectorSchemaRoot> {
	private static StructuredLogger structuredLogger = StructuredLogger.getLogger(ArrowSelectCallback.class);

	private final RootAllocator allocator;
	// Key under which cloned VSRs are registered with ArrowManager
	private final String requestId;
	// When false, cloned VSRs are closed here instead of being handed to ArrowManager
	private final boolean registerVsrInMap;

	public ArrowSelectCallback(AnalyzerPartitionTiming timingInfo, Consumer<AbstractColumnProvider[]> processFun,
							   final List<String> columnNames, final List<String> columnTypes, RootAllocator allocator,
							   final String requestId, final boolean registerVsrInMap) {
		super(timingInfo, processFun, columnNames, columnTypes);
		this.allocator = allocator;
		this.requestId = requestId;
		this.registerVsrInMap = registerVsrInMap;
	}

	@Override
	public void process(VectorSchemaRoot data) {
		// Declared outside the try so the finally block can see whether a copy exists and who owns
		// it.
		VectorSchemaRoot dataClone = null;
		boolean vsrRegistered = false;
		try {
			preProcess();
			// clone the VSR
			dataClone = cloneVectorSchemaRoot(data);
			// Post-increment gives the first batch number 0; the counter advances even if parsing
			// then fails.
			final var columnProviders = ArrowResultSetParser.parse(dataClone, batchNumber++, columnNames, columnTypes);
			// add to global cache for cleanup before calling post process
			if (registerVsrInMap) {
				// Registration happens before processFun runs, so if processFun throws, the copy
				// stays with ArrowManager and is not closed here.
				ArrowManager.addVSRToMap(requestId, dataClone);
				vsrRegistered = true;
			}
			processFun.accept(columnProviders);
			postProcess();
		} catch (Exception e) {
			ArrowSelectCallback.structuredLogger.error(EventType.fromString("analysis-select-callback-error"), "Error occurred in ArrowSelectCallback", e);
			// Every failure, including one from processFun, is logged and rethrown wrapped with
			// the request id.
			throw new IllegalStateException("Failed to process Arrow batch for requestId: " + requestId, e);
		} finally {
			// Ensure cleanup even if exception occurs after cloning
			if (null != dataClone && (!registerVsrInMap || !vsrRegistered)) {
				try {
					dataClone.clear();
					dataClone.close();
				} catch (Exception e) {
					// A failed close is only logged, so it never throws from here.
					ArrowSelectCallback.structuredLogger.error(EventType.fromString("arrow-vsr-close-error"), "Failed to close VSR for requestId: " + requestId + ", batchNumber: " + (batchNumber - 1), e);
				}
			}
		}
	}

	private VectorSchemaRoot cloneVectorSchemaRoot(VectorSchemaRoot vectorSchemaRoot) {
		// The new root has the same schema, but its memory comes from this callback's allocator.
		VectorSchemaRoot vsr = VectorSchemaRoot.create(vectorSchemaRoot.getSchema(), allocator);
		VectorLoader loader = new VectorLoader(vsr);
		VectorUnloader unloader = new VectorUnloader(vectorSchemaRoot);
		// The record batch is closed once loaded; the new root keeps the loaded data.
		try (ArrowRecordBatch recordBatch = unloader.getRecordBatch()) {
			loader.load(recordBatch);
		}
		// The source root is released here, so the caller must not use it after process; if
		// copying throws earlier, it is not closed here.
		vectorSchemaRoot.close();
		return vsr;
	}
}
