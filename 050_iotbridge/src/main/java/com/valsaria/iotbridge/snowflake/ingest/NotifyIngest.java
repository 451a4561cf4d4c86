/*
 * Runs stored-procedure work in a Snowflake database when edge nodes are born and when data
 * arrives, with all of it on one scheduled thread pool. notify sends an NBIRTH to a delayed task
 * for that node. The task calls create_edge_node_schema, then checks that the node's schema, UDT
 * definitions and views are present, and reschedules itself until that succeeds or its retries run
 * out. A DATA notify keeps at most one delayed call to synch_device_messages pending, and a
 * SyncResultTracker judges the text that call returns. birthMap holds each node's retry count,
 * success flag and current future under its own lock, and shutdown cancels all of it.
 */
package com.valsaria.iotbridge.snowflake.ingest;

import com.valsaria.common.util.ThreadUtils;
import com.valsaria.common.util.exception.CirrusErrorCode;
import com.valsaria.common.util.exception.CirrusException;
import com.valsaria.iotbridge.snowflake.model.NotifyIngestType;
import com.valsaria.iotbridge.snowflake.util.SnowflakeUtils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.eclipse.tahu.message.model.EdgeNodeDescriptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotifyIngest {

  private static Logger logger = LoggerFactory.getLogger(NotifyIngest.class.getName());

  private final Properties connectionProperties;
  /**
   * Holds the NBIRTH retry state for each edge node. Every compound check and update, including
   * those from running tasks, happens inside synchronized (birthMap), so check-then-act steps stay
   * atomic beyond what the concurrent map itself gives.
   */
  private final Map<EdgeNodeDescriptor, NotifyTaskStatus> birthMap;
  private ScheduledThreadPoolExecutor executor;
  private final int birthRetries;
  private final long birthDelay;
  /**
   * Volatile so that a shutdown made on one thread is seen by notify calls from pool threads,
   * which then schedule nothing more.
   */
  private volatile boolean shuttingDown;
  private final long dataDelay;
  /**
   * Guards notifyDataFuture so that checking for a pending DATA task and scheduling a new one
   * happen as one step.
   */
  private final Object notifyFutureLock;
  private final NotifyThreadPoolInfo notifyThreadPoolInfo;
  /**
   * The single pending or most recent DATA task; null until the first DATA notify.
   */
  private ScheduledFuture<?> notifyDataFuture;
  private final SyncResultTracker syncResultTracker;

  /**
   * Both delays are in milliseconds. birthRetries is the number of attempts each fresh NBIRTH gets
   * before its entry is dropped.
   */
  public NotifyIngest(Properties connectionProperties, int threadCount, int birthRetries, long birthDelay,
                      long dataDelay, long notifyTaskKeepAlive) {
    this.syncResultTracker = new SyncResultTracker();
    this.connectionProperties = connectionProperties;
    this.executor = ThreadUtils.getNamedScheduledThreadPoolExecutor(threadCount, "IBSNOW-NotifyIngest", notifyTaskKeepAlive);
    this.notifyThreadPoolInfo = NotifyThreadPoolInfo.getInstance(executor);
    this.birthRetries = birthRetries;
    this.birthDelay = birthDelay;
    this.dataDelay = dataDelay;
    this.shuttingDown = false;
    this.birthMap = new ConcurrentHashMap<>();
    this.notifyFutureLock = new Object();
  }

  /**
   * Every outside call counts as a fresh start, so an NBIRTH for a node that is already tracked
   * resets its retries and its success flag.
   */
  public void notify(NotifyIngestType type, EdgeNodeDescriptor edgeNodeDescriptor) {
    this.notify(type, edgeNodeDescriptor, true);
  }

  /**
   * Refreshes the shared pool statistics object before handing it out, so callers see current
   * figures.
   */
  public NotifyThreadPoolInfo getNotifyThreadPoolInfo() {
    notifyThreadPoolInfo.refresh();
    return notifyThreadPoolInfo;
  }

  /**
   * freshStart is false only for calls that NotifyTimerTask makes itself, which lets a running
   * NBIRTH chain keep its lowered retry count. Once shuttingDown is set, calls are only logged,
   * and this also ends any retry chain.
   */
  private void notify(NotifyIngestType type, EdgeNodeDescriptor edgeNodeDescriptor, boolean freshStart) {
    if (this.shuttingDown) {
      logger.debug("Ignoring notify call during shutdown for {}", edgeNodeDescriptor);
    }
    else if (type == NotifyIngestType.NBIRTH) {
      this.scheduleBirthFuture(edgeNodeDescriptor, freshStart);
    }
    else if (type == NotifyIngestType.DATA) {
      this.scheduleDataFuture();
    } else {
      logger.error("Invalid notify Ingest type {} for {}", type, edgeNodeDescriptor);
    }
  }

  /**
   * Sets the flag first so that tasks still running cannot schedule new work. It then cancels and
   * forgets every birth task, cancels the pending DATA task, and stops the executor last.
   */
  public void shutdown() {
    this.shuttingDown = true;

    synchronized (birthMap) {
      for (NotifyTaskStatus status : birthMap.values()) {
        if (status.future != null && !status.future.isDone()) {
          status.future.cancel(true);
        }
      }

      this.birthMap.clear();
    }

    synchronized (notifyFutureLock) {
      if (this.notifyDataFuture != null && !this.notifyDataFuture.isDone()) {
        this.notifyDataFuture.cancel(true);
      }
    }


    if (this.executor != null) {
      ThreadUtils.shutdownExecutorNow(this.executor);
    }
  }

  /**
   * There are three cases. A task-driven call for a node that has succeeded or has no retries left
   * removes the entry and ends the chain. Any other call for a known node gives it a new delayed
   * attempt, resetting retries and status only on a fresh start. An unknown node gets a new entry
   * with the full retry count.
   */
  private void scheduleBirthFuture(EdgeNodeDescriptor edgeNodeDescriptor, boolean freshStart) {
    synchronized (this.birthMap) {
      if (birthMap.containsKey(edgeNodeDescriptor)) {
        NotifyIngest.NotifyTaskStatus notifyTaskStatus = birthMap.get(edgeNodeDescriptor);
        // Example with birthRetries 3: the first NBIRTH stores retries 3. Failed attempts lower it
        // to 2, then 1, then 0, and the notify(false) that follows the third failure lands here
        // and removes the entry, so three attempts run in total.
        if (freshStart == false && (notifyTaskStatus.status || notifyTaskStatus.retries <= 0)) {
          if (!notifyTaskStatus.future.isDone()) {
            notifyTaskStatus.future.cancel(true);
          }
          birthMap.remove(edgeNodeDescriptor);
          logger.info("NotifyTimerTask for NBIRTH is completed for {} with {}", edgeNodeDescriptor, notifyTaskStatus.status ? "success" : "failure");
        }
        else {
          if (!notifyTaskStatus.future.isDone()) {
            notifyTaskStatus.future.cancel(true);
          }

          // A repeated outside NBIRTH restarts the count even after success, because a successful
          // entry stays in birthMap until the next NBIRTH or shutdown.
          if (freshStart) {
            notifyTaskStatus.status = false;
            notifyTaskStatus.retries = birthRetries;
          }
          logger.info("Rescheduling the NBIRTH NotifyTimerTask for {} ({} {} left to handle this NBIRTH). ", edgeNodeDescriptor,
                  notifyTaskStatus.retries, (notifyTaskStatus.retries > 1 ? "retries" : "retry"));
          // The existing entry object is reused and only its future is swapped, so the retry count
          // carried along the task-driven path survives.
          ScheduledFuture<?> notifyBirthFuture = executor.schedule(new NotifyTimerTask(this, NotifyIngestType.NBIRTH, edgeNodeDescriptor), birthDelay, TimeUnit.MILLISECONDS);
          notifyTaskStatus.future = notifyBirthFuture;
        }
      } else {
        logger.info("Scheduling the NBIRTH NotifyTimerTask for {}", edgeNodeDescriptor);
        ScheduledFuture<?> notifyBirthFuture = executor.schedule(new NotifyTimerTask(this, NotifyIngestType.NBIRTH, edgeNodeDescriptor), birthDelay, TimeUnit.MILLISECONDS);
        birthMap.put(edgeNodeDescriptor, new NotifyTaskStatus(birthRetries, notifyBirthFuture));
      }

    }
  }

  /**
   * Merges DATA notifies: while a DATA task is pending or running, further calls do nothing.
   * Example with dataDelay 1000: notifies at 0, 200 and 700 ms give one sync at 1000 ms, and a
   * notify after that task finishes schedules the next sync 1000 ms later.
   */
  private void scheduleDataFuture() {

    synchronized (this.notifyFutureLock) {
      if (this.notifyDataFuture != null && !this.notifyDataFuture.isDone() && !this.notifyDataFuture.isCancelled()) {
        logger.trace("Not starting new DATA notify timer - one will execute in {}", this.notifyDataFuture.getDelay(TimeUnit.MILLISECONDS));
      }
      else {
        logger.trace("Scheduling DATA task");
        this.notifyDataFuture = executor.schedule(new NotifyTimerTask(this, NotifyIngestType.DATA), dataDelay, TimeUnit.MILLISECONDS);
      }
    }

  }

  /**
   * One delayed unit of work. edgeNodeDescriptor is null for DATA tasks, whose procedure takes no
   * node arguments.
   */
  private class NotifyTimerTask extends TimerTask {
    private final NotifyIngest notifyIngest;
    private final NotifyIngestType type;
    private final EdgeNodeDescriptor edgeNodeDescriptor;

    public NotifyTimerTask(NotifyIngest notifyIngest, NotifyIngestType type, EdgeNodeDescriptor edgeNodeDescriptor) {
      this.notifyIngest = notifyIngest;
      this.type = type;
      this.edgeNodeDescriptor = edgeNodeDescriptor;
    }

    public NotifyTimerTask(NotifyIngest notifyIngest, NotifyIngestType type) {
      this(notifyIngest, type, null);
    }

    public void run() {
      // NBIRTH: call create_edge_node_schema and verify the schema and views, rescheduling until done or out of retries.
      // DATA: call synch_device_messages.
      logger.debug("Running NotifyTimerTask: for type={} edgeNodeDescriptor={}", type, this.edgeNodeDescriptor);

      // These name where the stored procedures live. The node's own schema name comes separately
      // from SnowflakeUtils.getSchemaName.
      String database = NotifyIngest.this.connectionProperties.getProperty("database");
      String schema = NotifyIngest.this.connectionProperties.getProperty("schema");
      if (this.type == NotifyIngestType.NBIRTH) {
        // The whole NBIRTH attempt, database calls included, runs while holding the birthMap lock,
        // so it cannot interleave with scheduleBirthFuture or shutdown. The nested notify calls
        // re-enter the same lock on this thread.
        synchronized (birthMap) {
          try {
            // Each failure path below takes one retry and clears the success flag before asking
            // for another attempt. If the entry is already gone, only the notify is made, and
            // scheduleBirthFuture then starts a new entry with the full count.
            if (!createEdgeNodeSchema(database, schema)) {
              logger.warn("Schema creation failed for Edge Node '{}' - retrying", edgeNodeDescriptor);
              if (birthMap.containsKey(edgeNodeDescriptor)) {
                birthMap.get(edgeNodeDescriptor).retries -= 1;
                birthMap.get(edgeNodeDescriptor).status = false;
                logger.trace("Used a retry for {} - remaining retries: {}", edgeNodeDescriptor, birthMap.get(edgeNodeDescriptor).retries);
              } else {
                logger.trace("The birthMap doesn't contain an entry for Edge Node after failed schema creation: {}", edgeNodeDescriptor);
              }
              notifyIngest.notify(NotifyIngestType.NBIRTH, edgeNodeDescriptor, false);
            } else {
              boolean schemaExists = this.schemaExists(SnowflakeUtils.getSchemaName(edgeNodeDescriptor));
              boolean hasUdtDefinitions = this.hasUdtDefinitions();
              if (hasUdtDefinitions) {
                logger.debug("Found UDT definitions for {}", edgeNodeDescriptor);

                // For any group other than IBSNOW, success needs the node's schema and both views
                // for every UDT definition, and is followed by a DATA sync. For group IBSNOW, only
                // the schema has to exist and no DATA sync is requested.
                if (!"IBSNOW".equals(edgeNodeDescriptor.getGroupId())) {
                  if (schemaExists && this.allViewsExist()) {
                    logger.info("BIRTH creation succeeded for {}", edgeNodeDescriptor);
                    if (birthMap.containsKey(edgeNodeDescriptor)) {
                      birthMap.get(edgeNodeDescriptor).status = true;
                    } else {
                      logger.trace("The birthMap doesn't contain an entry for non-meta Edge Node: {}", edgeNodeDescriptor);
                    }
                    logger.info("Scheduling data sync after successful schema creation for {}", edgeNodeDescriptor);
                    notifyIngest.notify(NotifyIngestType.DATA, edgeNodeDescriptor, false);
                    // Returning here keeps control out of the retry handling below.
                    return;
                  }

                  logger.debug("Still waiting for schema and view creation for {}", edgeNodeDescriptor);
                  if (birthMap.containsKey(edgeNodeDescriptor)) {
                    birthMap.get(edgeNodeDescriptor).retries -= 1;
                    birthMap.get(edgeNodeDescriptor).status = false;
                  } else {
                    logger.trace("The birthMap doesn't contain an entry for non-meta Edge Node: {}", edgeNodeDescriptor);
                  }
                  notifyIngest.notify(NotifyIngestType.NBIRTH, edgeNodeDescriptor, false);
                } else if (schemaExists) {
                  logger.debug("Schema creation succeeded for {}", edgeNodeDescriptor);
                  if (birthMap.containsKey(edgeNodeDescriptor)) {
                    birthMap.get(edgeNodeDescriptor).status = true;
                  } else {
                    logger.trace("The birthMap doesn't contain an entry for meta Edge Node: {}", edgeNodeDescriptor);
                  }
                } else {
                  if (birthMap.containsKey(edgeNodeDescriptor)) {
                    birthMap.get(edgeNodeDescriptor).retries -= 1;
                    birthMap.get(edgeNodeDescriptor).status = false;
                    logger.trace("Used a retry for {} - remaining retries: {}", edgeNodeDescriptor, birthMap.get(edgeNodeDescriptor).retries);
                  } else {
                    logger.trace("The birthMap doesn't contain an entry for meta Edge Node: {}", edgeNodeDescriptor);
                  }
                  notifyIngest.notify(NotifyIngestType.NBIRTH, edgeNodeDescriptor, false);
                }
              } else {
                logger.warn("The Edge Node '{}' doesn't have UDT definitions yet - retrying", edgeNodeDescriptor);
                if (birthMap.containsKey(edgeNodeDescriptor)) {
                  birthMap.get(edgeNodeDescriptor).retries -= 1;
                  birthMap.get(edgeNodeDescriptor).status = false;
                  logger.trace("Used a retry for {} - remaining retries: {}", edgeNodeDescriptor, birthMap.get(edgeNodeDescriptor).retries);
                } else {
                  logger.trace("The birthMap doesn't contain an entry for {}", edgeNodeDescriptor);
                }
                notifyIngest.notify(NotifyIngestType.NBIRTH, edgeNodeDescriptor, false);
              }
            }
          } catch (Exception e) {
            // An exception from any step takes one retry and asks for another attempt, like the
            // other failure paths.
            logger.error("Error on create_edge_node_schema call", e);
            if (birthMap.containsKey(edgeNodeDescriptor)) {
              birthMap.get(edgeNodeDescriptor).retries -= 1;
              birthMap.get(edgeNodeDescriptor).status = false;
              logger.trace("Used a retry for {} - remaining retries: {}", edgeNodeDescriptor, birthMap.get(edgeNodeDescriptor).retries);
            } else {
              logger.trace("The birthMap doesn't contain an entry for {}", edgeNodeDescriptor);
            }
            notifyIngest.notify(NotifyIngestType.NBIRTH, edgeNodeDescriptor, false);
          }
        }
      }
      else if (this.type == NotifyIngestType.DATA) {
        try {
          // Runs without the birthMap lock. The boolean result is not used further, so sync
          // failures show only in the log.
          syncDeviceMessages(database, schema);
        } catch (Exception e) {
          logger.error("Error on synch_device_messages call", e);
        }
      }
    }

    /**
     * Under JDBC, execute returns true only when the first result is a ResultSet. A call that
     * produces an update count or no result therefore counts as a failure and leads to a retry.
     */
    private boolean createEdgeNodeSchema(String database, String schema) throws CirrusException {
      boolean result = false;

      // The procedure name is built from the configured database and schema. The four arguments
      // are the literal NB_, the group id, the edge node id and false.
      String call = "{call " + database + "." + schema + ".create_edge_node_schema(?,?,?,?)}";
      try {
        try (Connection connection = getConnection();
             CallableStatement callableStatement = connection.prepareCall(call)) {
          callableStatement.setString(1, "NB_");
          callableStatement.setString(2, edgeNodeDescriptor.getGroupId());
          callableStatement.setString(3, edgeNodeDescriptor.getEdgeNodeId());
          callableStatement.setBoolean(4, false);

          result = callableStatement.execute();
          if (result) {
            logger.debug("Exceuted the stored procedure 'create_edge_node_schema' for {}", edgeNodeDescriptor);
          } else {
            logger.warn("Failed to execute {} for {} - retrying", callableStatement, edgeNodeDescriptor);
          }
        }
      } catch (Exception e) {
        // Any connection or SQL error is wrapped so that the catch block in run handles it.
        throw new CirrusException(CirrusErrorCode.INTERNAL_ERROR, "Error on create_edge_node_schema call", e);
      }

      return result;
    }

    private boolean syncDeviceMessages(String database, String schema) throws CirrusException {
      boolean result = false;
      String dataUpdateCall = "{call " + database + "." + schema + ".synch_device_messages()}";
      try {
        try (Connection connection = getConnection();
             CallableStatement callableStatement = connection.prepareCall(dataUpdateCall)) {

          result = callableStatement.execute();

          if (result) {
            // When the first result is a ResultSet, the outcome the procedure reports is read from
            // it.
            result = checkSyncResult(callableStatement, database, schema);
          } else {
            logger.warn("Failed to execute {}", callableStatement);
          }
        }
      } catch (Exception e) {
        throw new CirrusException(CirrusErrorCode.INTERNAL_ERROR, "Error on synch_device_messages call", e);
      }

      return result;
    }

    /**
     * Reads the first column of the first row and passes it, with the current time, to
     * syncResultTracker, which keeps state across calls. SUCCEEDED and RECOVERED give true; FAILED
     * logs the counts and the error and gives false; any other outcome is logged at debug and also
     * gives false.
     */
    private boolean checkSyncResult(CallableStatement callableStatement, String database, String schema) throws Exception {
      boolean z;
      try (ResultSet resultSet = callableStatement.getResultSet()) {
        // A missing or empty result set counts as failure without consulting the tracker.
        if (resultSet == null || !resultSet.next()) {
          logger.warn("No result returned from synch_device_messages on {}.{}", database, schema);
          return false;
        }

        String syncResult = resultSet.getString(1);
        SyncResultTracker.Result result = syncResultTracker.check(syncResult, System.currentTimeMillis());
        switch (result.getOutcome()) {
          case SUCCEEDED:
            logger.debug("Result from synch_device_messages: {}", syncResult);
            return true;

          case RECOVERED:
            logger.info("synch_device_messages on {}.{} is succeeding again: {}", database, schema, syncResult);
            return true;

          case FAILED:
            logger.warn("synch_device_messages on {}.{} reported {} failed statement(s), {} succeeded: {}", database,
                schema, result.getFailures(), result.getSuccesses(), result.getFailureError());
            return false;

          default:
            logger.debug("synch_device_messages on {}.{} still reporting {} failed statement(s)", database, schema,
                result.getFailures());
            z = false;
            break;
        }
      }
      return z;
    }

    /**
     * True only when the lookup returns a non-empty map. Null and empty both mean the node is not
     * ready yet, which costs a retry.
     */
    private boolean hasUdtDefinitions() {
      Map<String, String> udtDefinitions = SnowflakeUtils.getUdtDefinitions(connectionProperties, edgeNodeDescriptor);

      return udtDefinitions != null && !udtDefinitions.isEmpty();
    }

    private boolean schemaExists(String schemaName) {
      // Exact string match against the name SnowflakeUtils.getSchemaName produces for this node.
      boolean ret = SnowflakeUtils.getSchemaNames(connectionProperties, true).contains(schemaName);
      if (!ret) {
        logger.warn("Schema {} doesn't exist in the {} database", schemaName, connectionProperties.getProperty("database"));
      }
      return ret;
    }

    /**
     * Every UDT definition needs both a _VW and an _ASOF_VW view in the node's schema. The first
     * missing view stops the loop, and an empty definition set yields true.
     */
    private boolean allViewsExist() {
      boolean ret = true;

      Set<String> udtDefNames = SnowflakeUtils.getUdtDefinitions(connectionProperties, edgeNodeDescriptor).keySet();
      Set<String> udtDefViewNames = SnowflakeUtils.getUdtDefViewNames(connectionProperties, SnowflakeUtils.getSchemaName(edgeNodeDescriptor));

      for (String udtDefName : udtDefNames) {
        // Example: "Pump Flow/Rate" becomes PUMP_FLOW_RATE, so the views looked for are
        // PUMP_FLOW_RATE_VW and PUMP_FLOW_RATE_ASOF_VW.
        String baseName = udtDefName.replaceAll("[\\W_]+", "_").toUpperCase().replaceAll("_+", "_");
        String expectedVwName = baseName + "_VW";
        String expectedAsOfVwName = baseName + "_ASOF_VW";
        logger.trace("UDT definition name: {}", udtDefName);
        logger.trace("Expected view name: {}", expectedVwName);
        logger.trace("Expected as of view name: {}", expectedAsOfVwName);
        if (!udtDefViewNames.contains(expectedVwName) || !udtDefViewNames.contains(expectedAsOfVwName)) {
          logger.warn("Views for the {} UDT definition don't exist in the {} schema", udtDefName, SnowflakeUtils.getSchemaName(edgeNodeDescriptor));
          ret = false;
          break;
        }
      }

      return ret;
    }

    /**
     * Opens a new connection from the shared properties on every call, and callers close it
     * through try-with-resources. The settings are logged only when debug logging is enabled.
     */
    private Connection getConnection() throws SQLException {
      if (logger.isDebugEnabled()) {
        logger.debug("Using connect string: {}", connectionProperties.getProperty("connect_string"));
        logger.debug("Using database: {}", connectionProperties.getProperty("database"));
        logger.debug("Using schema: {}", connectionProperties.getProperty("schema"));
        logger.debug("Using warehouse: {}", connectionProperties.getProperty("warehouse"));
        logger.debug("Using role: {}", connectionProperties.getProperty("role"));
      }
      return SnowflakeUtils.getConnection(NotifyIngest.this.connectionProperties);
    }

  }

  /**
   * A mutable record for one node, read and written only under the birthMap lock. retries counts
   * down once per failed attempt, status turns true on success, and future is the latest scheduled
   * attempt.
   */
  private class NotifyTaskStatus {

    private int retries;
    private ScheduledFuture<?> future;
    private boolean status;

    private NotifyTaskStatus(int retries, ScheduledFuture<?> future) {
      this.retries = retries;
      this.future = future;
    }
  }
}
