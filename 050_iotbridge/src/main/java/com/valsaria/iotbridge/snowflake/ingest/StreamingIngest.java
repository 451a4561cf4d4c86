/*
 * Drains rows from a shared queue into Snowflake through the streaming ingest SDK, leaving the
 * per-table insert to subclasses. Producers fill the queue returned by getInsertQueue, and run
 * repeatedly takes up to maxStreamingInsertBatchSize rows from its head under insertLock, hands
 * them to the abstract insert, and removes them only after insert returns without a
 * CirrusException. One lazily built client per instance, configured from the supplied properties
 * or a JSON profile file, serves openChannel. Successful and failed operations move the
 * PhidController online or offline and set or clear this class's last error in StatisticsTracker.
 */
package com.valsaria.iotbridge.snowflake.ingest;

import com.valsaria.common.util.SecurityUtils;
import com.valsaria.common.util.StringUtils;
import com.valsaria.common.util.exception.CirrusException;
import com.valsaria.iotbridge.common.info.StatisticsTracker;
import com.valsaria.iotbridge.snowflake.PhidController;
import com.valsaria.iotbridge.snowflake.model.PhidStateChangeReason;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Queue;

import net.snowflake.ingest.streaming.OpenChannelRequest;
import net.snowflake.ingest.streaming.SnowflakeStreamingIngestChannel;
import net.snowflake.ingest.streaming.SnowflakeStreamingIngestClient;
import net.snowflake.ingest.streaming.SnowflakeStreamingIngestClientFactory;

import org.apache.kerby.kerberos.kerb.common.PrivateKeyReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class StreamingIngest implements Runnable {

    private static Logger logger = LoggerFactory.getLogger(StreamingIngest.class.getName());

    // unified log catch error message
    protected static final String FAILED_TO_INSERT_MSG = "Failed to insert messages ";
    protected static final String ERROR_CLOSING_CANNEL_MSG = "Failed to close the streaming API channel";

    protected static final int MAX_RETRIES = 50;

    /**
     * Read only when the constructor receives null or empty properties.
     */
    private static final String PROFILE_PATH = "/opt/ibsnow/conf/snowflake_streaming_profile.json";
    private static final ObjectMapper mapper = new ObjectMapper();
    /**
     * A single lock shared by every instance of every subclass, handed out by
     * getPerformanceMonitorLock; nothing in this class synchronizes on it.
     */
    private static Object performanceMonitorLock = new Object();

    private final String partnerName;
    private final String toolName;
    private final String streamingTableName;

    private final Properties streamingProps;


    private final PhidController phidController;

    /**
     * Zero or negative means no limit, so batchInsert then takes the whole queue as one batch.
     */
    private final int maxStreamingInsertBatchSize;
    private final boolean performanceMetricsEnabled;

    /**
     * Built on the first getClient call and reset to null by closeClient, so the next getClient
     * builds a new one; both methods synchronize on this instance.
     */
    private SnowflakeStreamingIngestClient client;

    /**
     * Volatile because requestStop is called from another thread; run checks it only between
     * passes.
     */
    private volatile boolean stopping = false;

    /**
     * ArrayDeque is not thread-safe, so run reads and polls it only while holding insertLock, and
     * anything adding rows through getInsertQueue has to take the same lock.
     */
    private final Queue<Map<String, Object>> insertQueue;
    private final Object insertLock;

    private boolean hasInserted = false;

    /**
     * Cleared at the start of each run pass, so only the first error of a pass reaches
     * StatisticsTracker and a later success in that pass does not clear it.
     */
    private volatile boolean ingestErrorRecorded = false;

    protected StreamingIngest(String partnerName,
                              String toolName,
                              String streamingTableName,
                              int maxStreamingInsertBatchSize,
                              boolean performanceMetricsEnabled,
                              Properties streamingProperties, PhidController phidController) {
        this.partnerName = partnerName;
        this.toolName = toolName;
        this.streamingTableName = streamingTableName;
        // A null or empty Properties falls back to reading the profile file, once per instance.
        if (streamingProperties != null && !streamingProperties.isEmpty()) {
            // if specific streaming properties were provided, use them
            this.streamingProps = streamingProperties;
        } else {
            this.streamingProps = getStreamingProperties();
        }
        this.phidController = phidController;

        this.maxStreamingInsertBatchSize = maxStreamingInsertBatchSize;
        this.performanceMetricsEnabled = performanceMetricsEnabled;

        insertQueue = new ArrayDeque<Map<String, Object>>();
        insertLock = new Object();
        client = null;

    }

    /**
     * Receives one batch taken from the head of the queue; throwing CirrusException leaves every
     * row of the batch queued for a retry, while returning normally lets batchInsert remove them.
     */
    public abstract void insert( List<Map<String, Object>> rows) throws CirrusException;
    /**
     * Close the list of provided channels. Handles any exceptions encountered and logs as appropriate.
     *
     * @param channels Records that need to be closed.
     */

    protected void closeChannels(Collection<SnowflakeStreamingIngestChannel> channels) {
        // close the channels one by one so we can handle exceptions independently
        for (SnowflakeStreamingIngestChannel channel : channels) {
            // Waiting on each close future closes channels one after another, and a failure on one
            // does not stop the rest.
            try {
                channel.close().get();
            } catch (InterruptedException ie) {
                // restore the interrupt flag.
                logger.error("{}", ERROR_CLOSING_CANNEL_MSG, ie);
                Thread.currentThread().interrupt();
            } catch (Exception e) {
                logger.error("{}", ERROR_CLOSING_CANNEL_MSG, e);
            }
        }
        // once the channels are closed, mark the device offline if it is currently online
        if ((phidController != null) && (phidController.isOnline())) {
            // Runs whether or not the closes above succeeded.
            phidController.setOffline(PhidStateChangeReason.FAILED_OPEN_CHANNEL);
        }
    }

    /**
     * Log the message at ERROR level and record it as the last error for the stat window. The
     * source is this stage's simple class name so it won't clobber errors from other stages.
     */
    protected void recordIngestError(String message, Throwable t) {
        if (t != null) {
            logger.error(message, t);
        } else {
            logger.error(message);
        }
        // Every call is logged, but only the first since the flag was last cleared is sent to
        // StatisticsTracker.
        if (!ingestErrorRecorded) {
            ingestErrorRecorded = true;
            StatisticsTracker.getInstance().setLastErrorMessage(message, getErrorSource());
        }
    }

    private String getErrorSource() {
        return getClass().getSimpleName();
    }

    /**
     * Falls back to toString, which includes the exception class, when the exception has no
     * message.
     */
    private static String describe(Throwable t) {
        return t.getMessage() == null ? t.toString() : t.getMessage();
    }

    @Override
    public void run() {

        boolean keepInserting = true;
        while (keepInserting && !stopping) {

            // reset the per-run flag so an error recorded this iteration sets the status once
            ingestErrorRecorded = false;
            try {
                synchronized (insertLock) {
                    Iterator<Map<String, Object>> insertQueueIterator =
                            insertQueue.iterator();
                    // An empty queue ends this run call; otherwise batchInsert reports whether
                    // rows remain, and a non-empty result keeps the loop going.
                    keepInserting = insertQueueIterator.hasNext() ? batchInsert(insertQueueIterator) : false;
                }

                // yield the thread so the message handler threads have a chance of filling
                // up the queue again.
                if (keepInserting) {
                    // Sleeping after the lock is released lets producers add rows between batches;
                    // an interrupt only restores the flag, so the loop continues.
                    sleep(100);
                }
            } catch (Exception e) {
                recordIngestError(StringUtils.join(new String[] {
                        "Unexpected error during streaming ingest, retrying next run: ",
                        describe(e)}), e);
                // Ends this run call; rows still queued stay there for the next call of run.
                keepInserting = false;
            } catch (Throwable t) {
                // Catches errors that are not Exceptions so they never escape run, and swallows
                // any failure of the logging itself; these are not passed to recordIngestError.
                try {
                    logger.error("Unexpected error during streaming ingest, retrying next run", t);
                } catch (Throwable ignore) {
                    // ignore failures while logging
                }
                keepInserting = false;
            }
        }
    }

    /**
     * Takes effect at the next loop check in run; it does not interrupt a batch in progress or
     * close the client.
     */
    public void requestStop() {
        stopping = true;
    }

    public Properties getStreamingProps() {
        return streamingProps;
    }

    public String getPartnerName() {
        return this.partnerName;
    }

    public String getToolName() {
        return this.toolName;
    }

    public String getStreamingTableName() {
        return this.streamingTableName;
    }

    /**
     * Returns the live queue held by this instance, so callers should hold getInsertLock while
     * touching it.
     */
    public Queue<Map<String, Object>> getInsertQueue() {
        return insertQueue;
    }

    public Object getInsertLock() {
        return insertLock;
    }

    public boolean isPerformanceMetricsEnabled() {
        return performanceMetricsEnabled;
    }

    public static Object getPerformanceMonitorLock() {
        return performanceMonitorLock;
    }

    /**
     * Open a channel using the provided connection information as well as
     * streaming ingest table.
     *
     * @param channelName Name of the channel to open.
     * @return an open channel or null if failed to open the channel.
     */
    protected SnowflakeStreamingIngestChannel openChannel(String channelName) throws Exception {
        try {
            SnowflakeStreamingIngestClient client = getClient();
            OpenChannelRequest openChannelRequest = OpenChannelRequest.builder(channelName)
                    .setDBName(getStreamingProps().getProperty("database"))
                    .setSchemaName(getStreamingProps().getProperty("schema"))
                    .setTableName(streamingTableName)
                    .setOnErrorOption(OpenChannelRequest.OnErrorOption.CONTINUE)
                    .build();
            if ((client != null) && (openChannelRequest != null)) {
                SnowflakeStreamingIngestChannel channel = client.openChannel(openChannelRequest);
                // An invalid channel is still returned after the controller is moved offline, so
                // callers must check isValid themselves.
                if ((null != channel) && channel.isValid()) {
                    if ((phidController != null) && (!phidController.isOnline())) {
                        phidController.setOnline(PhidStateChangeReason.SUCCESSFUL_OPEN_CHANNEL);
                    }
                } else {
                    // channel operations failed
                    if ((phidController != null) && (phidController.isOnline())) {
                        phidController.setOffline(PhidStateChangeReason.FAILED_OPEN_CHANNEL);
                    }
                }
                return channel;
            } else {
                // Reached when getClient could not build a client and returned null.
                logger.warn("Failed to open the streaming ingest channel: client={}, openChannelRequest={}",
                        client, openChannelRequest);
                if ((phidController != null) && (phidController.isOnline())) {
                    phidController.setOffline(PhidStateChangeReason.FAILED_CLIENT_CREATE);
                }
                return null;
            }
        } catch (Exception e) {
            // Exceptions from getClient, the request builder or openChannel are recorded and
            // turned into a null return.
            recordIngestError(StringUtils.join(new String[] {
                    "Failed to open the channel for ", channelName, ": ", describe(e)}), e);
            return null;
        }
    }

    /**
     * Must run while insertLock is held, since it walks the queue and then polls it.
     */
    private boolean batchInsert(Iterator<Map<String, Object>> insertQueueIterator) {
        List<Map<String, Object>> rowsToInsert = new ArrayList<Map<String, Object>>();
        try {

            // With a batch size of 100 and 250 queued rows, this pass copies the first 100; after
            // a successful insert the next passes take 100 and then 50.
            while (insertQueueIterator.hasNext() &&
                    ((maxStreamingInsertBatchSize <= 0)  || (rowsToInsert.size() < maxStreamingInsertBatchSize))) {
                rowsToInsert.add(insertQueueIterator.next());
            }

            if (!rowsToInsert.isEmpty()) {
                if (batchInsert(rowsToInsert)) {
                    // remove everything that was inserted
                    for (int i=0; i < rowsToInsert.size(); i++) {
                        // Polling from the head removes exactly the copied rows, because they were
                        // taken from the front and the lock keeps the queue from changing
                        // meanwhile.
                        insertQueue.poll();
                    }
                    return !insertQueue.isEmpty();
                }
            }
            // Reached when insert failed: the rows stay queued, and if more rows lie beyond the
            // batch, run loops again after its pause and retries the same head rows; otherwise run
            // returns.
            return insertQueueIterator.hasNext();
        } catch (Exception e) {
            recordIngestError(StringUtils.join(new String[] {
                    FAILED_TO_INSERT_MSG, ": ", describe(e)}), e);
            return false;
        }
    }

    /**
     * Only CirrusException is handled here; any other exception from insert propagates to the
     * iterator overload, which records it and returns false.
     */
    private boolean batchInsert(List<Map<String, Object>> rowsToInsert) {
        boolean retVal = false;
        try {
            insert(rowsToInsert);
            if ((phidController != null) && (!phidController.isOnline())) {
                phidController.setOnline(PhidStateChangeReason.SUCCESSFUL_INSERT);
            }
            // clear any error reported since the last successful operation
            if (!ingestErrorRecorded) {
                StatisticsTracker.getInstance().clearLastError(getErrorSource());
            }
            retVal = true;
        } catch (CirrusException ce) {
            recordIngestError(StringUtils.join(new String[] {
                    FAILED_TO_INSERT_MSG, ": ", describe(ce)}), ce);
            if ((phidController != null) && (phidController.isOnline())) {
                phidController.setOffline(PhidStateChangeReason.FAILED_INSERT);
            }
        }
        return retVal;
    }

    private void sleep(long tout) {
        try {
            Thread.sleep(tout);
        } catch (InterruptedException e) {
            // restore the interrupt flag.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Return the current Snowflake streaming ingest client.
     * @return the current client
     */
    public synchronized SnowflakeStreamingIngestClient getClient() {
        if (client == null) {
            try {
                // The client name joins partnerName, an underscore and toolName, so partner A and
                // tool B give A_B.
                client = SnowflakeStreamingIngestClientFactory.
                        builder(StringUtils.join(new String[] {this.partnerName, "_", this.toolName})).
                        setProperties(streamingProps).
                        build();
            } catch (Exception e) {
                // A build failure leaves client null, so the caller receives null and the next
                // call tries again.
                recordIngestError(StringUtils.join(new String[] {
                        "Unable to create Snowflake streaming ingest client: ", describe(e)}), e);
            }
        }
        return client;
    }

    /**
     * Close the client unless it's already closed.
     */
    protected synchronized void closeClient() {
        // ensure the connection is initialized and has not already been closed
        if ((client == null) || client.isClosed()) {
            logger.debug("close() called with no active client (client={})",(client == null)? "null": "already closed");

            return;
        }
        try {
            client.close();
        } catch (Exception ex) {
            logger.error("Error encountered while attempting to close client: ", ex);
        } finally {
           // Cleared even when close throws, so the next getClient builds a new client rather than
           // returning this one.
           client = null;
        }
    }

    /**
     * Every top-level JSON field becomes a string property, except private_key_file, whose file is
     * parsed with SecurityUtils.parsePrivateKey and stored under private_key.
     */
    private Properties getStreamingProperties() {
        Properties streamProps = new Properties();
        try {
            JsonNode node = mapper.readTree(new String(Files.readAllBytes(Paths.get(PROFILE_PATH))));
            Iterator<Map.Entry<String, JsonNode>> propIt = node.fields();
            while (propIt.hasNext()) {
                Map.Entry<String, JsonNode> prop = propIt.next();
                if ("private_key_file".equals(prop.getKey()) &&
                        (prop.getValue() != null) &&
                        (prop.getValue().asText() != null)) {
                    // if private key was specified using a file path (vs inlining the private key)
                    // then parse out the private key from the file and place into the streaming properties
                    String parsedKeyFileContents = SecurityUtils.parsePrivateKey(prop.getValue().asText());
                    streamProps.put("private_key", parsedKeyFileContents);
                } else {
                    streamProps.put(prop.getKey(), prop.getValue().asText());
                }
            }
            // Adds the loaded key object under privateKey; Properties.put accepts a non-string
            // value, but getProperty returns null for it.
            streamProps.put("privateKey", PrivateKeyReader.loadPrivateKey(streamProps.getProperty("private_key")));
        } catch (Exception e) {
            // Any failure, including a missing file, is only logged, and whatever properties were
            // read so far are returned, possibly none.
            logger.error("Failed to handle properties for the NotifyIngest service", e);
        }
        return streamProps;
    }

    /**
     * Counts messages since a start time to give a messages-per-second rate; it has no
     * synchronization of its own.
     */
    protected class MessageInflowMetric {
        private long timestamp;
        private long messageCnt;

        protected MessageInflowMetric() {
            reset();
        }

        protected void reset() {
            this.timestamp = System.currentTimeMillis();
            this.messageCnt = 0;
        }

        protected void newMessages(int numMessages) {
            this.messageCnt += numMessages;
        }

        protected Float getInflowRate() {
            Float inflowRate = null;
            float elapsedTime = getElapsedTime();
            // Returns null until at least one second has passed, avoiding division by a tiny or
            // zero elapsed time; 300 messages over 2.5 seconds give 120.0.
            if (elapsedTime >= 1) {
                inflowRate = this.messageCnt / elapsedTime;
            }
            return inflowRate;
        }

        /**
         * timeWindow is in seconds and is compared with the seconds elapsed since the last reset.
         */
        protected boolean hasExipred(int timeWindow) {
            return (getElapsedTime() > timeWindow);
        }

        private float getElapsedTime() {
            return (System.currentTimeMillis() - this.timestamp) / 1000f;
        }
    }
}
