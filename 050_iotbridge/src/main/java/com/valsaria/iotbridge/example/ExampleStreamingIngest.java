/*
 * The example's StreamingIngest: inserts each batch into the configured table through one
 * streaming channel, opened on first use and again whenever it is no longer valid. A batch that
 * finds no open channel, or that the channel rejects, fails with a CirrusException and stays queued.
 */
package com.valsaria.iotbridge.example;

import com.valsaria.common.util.exception.CirrusErrorCode;
import com.valsaria.common.util.exception.CirrusException;
import com.valsaria.iotbridge.snowflake.PhidController;
import com.valsaria.iotbridge.snowflake.ingest.StreamingIngest;

import java.util.List;
import java.util.Map;

import net.snowflake.ingest.streaming.InsertValidationResponse;
import net.snowflake.ingest.streaming.SnowflakeStreamingIngestChannel;

import org.apache.commons.configuration2.ex.ConfigurationException;

public class ExampleStreamingIngest extends StreamingIngest {

    private final String channelName;
    private SnowflakeStreamingIngestChannel channel;
    private long rowCount;

    public ExampleStreamingIngest(ExampleConfig config, PhidController phidController) throws ConfigurationException {
        super("IBSNOW", "example", config.getStreamingTableName(), config.getMaxInsertBatchSize(), false,
                config.getStreamingProperties(), phidController);
        this.channelName = config.getChannelName();
    }

    /**
     * Queues one row for the next run.
     */
    public void add(Map<String, Object> row) {
        synchronized (getInsertLock()) {
            getInsertQueue().add(row);
        }
    }

    @Override
    public void insert(List<Map<String, Object>> rows) throws CirrusException {
        if (channel == null || !channel.isValid()) {
            try {
                channel = openChannel(channelName);
            } catch (Exception e) {
                throw new CirrusException(CirrusErrorCode.INTERNAL_ERROR, "Failed to open the channel " + channelName, e);
            }
        }
        if (channel == null || !channel.isValid()) {
            throw new CirrusException(CirrusErrorCode.INTERNAL_ERROR,
                    "No open streaming channel for " + getStreamingTableName());
        }
        InsertValidationResponse response = channel.insertRows(rows, String.valueOf(rowCount + rows.size()));
        if (response.hasErrors()) {
            throw new CirrusException(CirrusErrorCode.INTERNAL_ERROR, "The channel rejected rows",
                    response.getInsertErrors().get(0).getException());
        }
        rowCount += rows.size();
    }

    /**
     * Closes the channel, which waits until its rows are committed, and then the client.
     */
    public void close() {
        if (channel != null) {
            closeChannels(List.of(channel));
            channel = null;
        }
        closeClient();
    }
}
