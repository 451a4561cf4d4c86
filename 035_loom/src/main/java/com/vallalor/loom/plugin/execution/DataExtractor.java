package com.vallalor.loom.plugin.execution;

import com.vallalor.loom.plugin.schema.DataSet;

import java.util.concurrent.ExecutionException;

public interface DataExtractor {
    /**
     * Blocks until every row of the entity has been read and returns them as one data set.
     */
    DataSet fetchAll() throws ExecutionException, InterruptedException;

    /**
     * Streams the rows instead, handing each fetched batch of up to batchSize rows to the listener
     * as it arrives.
     */
    void fetch(int batchSize, DataSetStreamListener dataSetStreamListener) throws ExecutionException, InterruptedException;

    /**
     * This listener will process portions (batches) of a {@link DataSet} which have been fetched
     * one at a time during streaming.
     */
    @FunctionalInterface
    interface DataSetStreamListener {
        void processPartialDataSet(DataSet partialDataSet);
    }
}
