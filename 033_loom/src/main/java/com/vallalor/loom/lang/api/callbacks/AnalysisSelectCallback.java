package com.vallalor.loom.lang.api.callbacks;

import com.vallalor.loom.common.timingStructure.AnalyzerPartitionTiming;
import com.vallalor.loom.lang.api.model.providers.AbstractColumnProvider;
import com.vallalor.minerva.utils.NextResultCallback;
import com.vallalor.structuredlogging.EventType;
import com.vallalor.structuredlogging.StructuredLogger;

import java.util.List;
import java.util.function.Consumer;

/**
 * Callback for Minerva queries
 *
 * The process method does the actual processing.
 * The done method does not handle any processing - only the timing information for the analysis pipeline.
 */
public abstract class AnalysisSelectCallback<T> implements NextResultCallback<T> {
	/**
	 * Base for result callbacks. Subclasses must call preProcess and postProcess around each
	 * batch, and done once at the end.
	 */
	private static StructuredLogger structuredLogger = StructuredLogger.getLogger(AnalysisSelectCallback.class);
	/**
	 * Stays true until the first batch arrives or done runs.
	 */
	private boolean firstChunk = true;
	/**
	 * Set only by done. Finalize logs an error if it is still false.
	 */
	private boolean done = false;
	private final AnalyzerPartitionTiming timingInfo;
	protected final Consumer<AbstractColumnProvider[]> processFun;
	/**
	 * Starts at 0. Subclasses read it, then increment it once per batch.
	 */
	protected int batchNumber;
	protected List<String> columnNames;
	protected List<String> columnTypes;

	/**
	 * @param timingInfo          the timing information struct
	 * @param processFun          the function to process the data with
	 * @param columnNames         the names of the columns in the generated demands
	 * @param columnTypes         the types of the columns, represented as strings
	 */
	public AnalysisSelectCallback(final AnalyzerPartitionTiming timingInfo, final Consumer<AbstractColumnProvider[]> processFun, final List<String> columnNames, final List<String> columnTypes) {
		this.timingInfo = timingInfo;
		this.processFun = processFun;
		this.batchNumber = 0;
		this.columnNames = columnNames;
		this.columnTypes = columnTypes;
	}

	/**
	 * Call from subclass process method.
	 */
	public void preProcess() {
		// With no timing info, all timing is skipped.
		if (this.timingInfo != null) {
			final long startOfMethod = System.currentTimeMillis();
			// The first batch stamps both first-result and last-read. Later batches move only
			// last-read.
			if (this.firstChunk) {
				this.timingInfo.setQueryReturnedFirstResult(startOfMethod);
				this.timingInfo.setLastResultRead(startOfMethod);
				this.firstChunk = false;
			} else {
				this.timingInfo.setLastResultRead(startOfMethod);
			}
		}
	}

	/**
	 * Call from subclass process method.
	 */
	protected void postProcess() {
		if (this.timingInfo != null) {
			this.timingInfo.end();
			// Adds the time from the latest read to this batch's end. For example, read at 1000 ms
			// and end at 1250 ms adds 250 ms.
			this.timingInfo.addAnalysisResultsTime(this.timingInfo.getEnd() - this.timingInfo.getLastResultRead());
		}
	}

	/**
	 * Call from subclass done method.
	 */
	public void done() {
		// No batch ever arrived. Both timestamps are set to now, so the result phase has no
		// length.
		if (this.firstChunk) {
			AnalysisSelectCallback.structuredLogger.debug(EventType.fromString("analysis-select-callback-no-results"), "No results returned in select callback");
			if (this.timingInfo != null) {
				final long startOfMethod = System.currentTimeMillis();
				this.timingInfo.setQueryReturnedFirstResult(startOfMethod);
				this.timingInfo.setLastResultRead(startOfMethod);
			}
			this.firstChunk = false;
		}
		// Need to set to true no matter what
		this.done = true;
	}

	@Override
	public void finalize() throws Throwable {
		// Only logs. It runs whenever the garbage collector reclaims the object, if ever.
		if (!this.done) {
			AnalysisSelectCallback.structuredLogger.error(EventType.fromString("analysis-select-callback-error"), "Finalize called on a Callback which was not marked done.");
		}
	}

	public Consumer<AbstractColumnProvider[]> getProcessFunction() {
		return this.processFun;
	}
}
