package com.elverel.db.datasource.db;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.service.discovery.ServiceInstanceInfo;
import com.elverel.db.datasource.config.DataSourceOptions;
import com.elverel.db.datasource.db.selector.IServiceLeaderConsumer;
import com.elverel.db.datasource.db.selector.IServiceLeaderSelector;
import com.elverel.db.datasource.util.AssignMasterRetryForeverStrategy;
import com.elverel.db.datasource.util.IAssignMasterRetryStrategy;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLTimeoutException;
import java.time.Duration;
import java.time.Instant;
import java.util.Date;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.datasource.AbstractDataSource;

/**
 * Routing datasource to connect to the current master database instance. The master database
 * instance is automatically detected using service discovery and leader election to connect to the
 * correct database instance. This datasource will also automatically detect the change in the
 * master database instance.
 * <p>
 *
 * @see PgsqlRoutingDataSource  (sub class for <code>Pgsql</code> databases).
 * @see IServiceLeaderSelector (Using leader election to find the master database instance).
 */
public class RoutingDataSource extends AbstractDataSource implements IServiceLeaderConsumer {

    private final Logger LOGGER = //
        LoggerFactory.getLogger(getClass());

    private static final int SET_TARGET_RETRY_DELAY_MS = 5 * 1000;

    // records the entry
    private final AtomicReference<Holder> m_master = new AtomicReference<>();

    private final DataSourceOptions m_dataSourceOptions;

    private final IServiceLeaderSelector m_leaderSelector;
    private final ICallback m_callback;
    private final Properties m_clientInfoProperties;

    private final MonitoredConnectionFactory m_monitoredConnectionFactory;

    // timeout (in millis) to wait for master instance
    private int m_waitForMasterMax;

    // totals and averages
    private ConnectionWaitTimeTracker m_connTracker;

    // used so that the calls to get connection don't take any additional time
    // when we aren't going to record anything
    private BiConsumer<Boolean, Duration> m_connectionWaitTimeRecorderFn = (
        success, duration
    ) -> {
    };

    /**
     * Guards every change to m_master and the waits on m_masterAvailableCondition. Checking and
     * replacing the master must happen under it even though m_master is atomic.
     */
    private final ReentrantLock m_masterLock = new ReentrantLock();

    /**
     * Get the current master to connect to.
     * <p>
     * Mutex between:
     * <ul>
     *     <li>{@link #triggerAvailableCondition()} - acquire the lock to update the master
     *     instance.
     *     <li>{@link #setTargetImplementation(ServiceInstanceInfo)} - acquire the lock to update
     *     the master instance.
     *     <li>
     *         {@link #waitForMaster()} - first acquire the lock if the master instance is not
     *         available until it is acquired. Note, {@link Condition#await(long, TimeUnit)}
     *         release the lock by default.
     * </ul>
     * <p>
     * Also, we used the default NonfairSync to enforce the mutex.
     */
    private final Condition m_masterAvailableCondition = m_masterLock.newCondition();
    private IAssignMasterRetryStrategy m_assignMasterStrategy;

    @VisibleForTesting
    Consumer<Long> m_waitingOnMasterCallback = //
        (
            waitMs //
        ) -> LOGGER //
            .info(
                "Waiting for up to {} ms for master repository instance to be set",
                waitMs
            );

    /**
     * Sets up the routing datasource.
     *
     * @param leaderSelector used to get the instance we are using as the master
     * @param callback       the callback for creating the DataSource we should be delegating to
     */
    public RoutingDataSource(
        IServiceLeaderSelector leaderSelector,
        ICallback callback,
        IAppConfig appConfig,
        DataSourceOptions dataSourceOptions) {
        Preconditions.checkArgument(callback != null, "factory is null");
        m_leaderSelector = leaderSelector;
        m_callback = callback;
        // The default wait for a master is 5000 ms, the same value as the retry delay.
        // setWaitForMasterMax can change it to any value of 0 or more.
        m_waitForMasterMax = SET_TARGET_RETRY_DELAY_MS;
        m_clientInfoProperties = new Properties();

        m_dataSourceOptions = dataSourceOptions;
        // ApplicationName and ClientHostName are sent as client info on every connection this
        // router hands out.
        m_clientInfoProperties.put("ApplicationName", m_dataSourceOptions.getApplicationName());
        m_clientInfoProperties.put("ClientHostName", getLocalHostName());

        m_monitoredConnectionFactory = new MonitoredConnectionFactory(appConfig);

        Boolean waitTimeLogging = appConfig
            .getProperty("jdbc.connections.conn_wait_time_logging.enabled", Boolean.class)
            .orElse(false);
        Boolean waitTimeSendToNR = appConfig
            .getProperty(
                "jdbc.connections.conn_wait_time_send_to_newrelic.enabled",
                Boolean.class
            )
            .orElse(false);
        Boolean waitTimeSendToODP = appConfig
            .getProperty(
                "jdbc.connections.conn_wait_time_send_to_odp.enabled",
                Boolean.class
            )
            .orElse(false);
        Boolean waitTimeStats = appConfig
            .getProperty("jdbc.connections.conn_wait_time_stats_logging.enabled", Boolean.class)
            .orElse(false);

        // The threshold is read only when at least one of the four wait-time options is on.
        // Otherwise m_connTracker stays null and the recorder stays a no-op. Each option defaults
        // to false when unset.
        if (waitTimeLogging || waitTimeSendToNR || waitTimeSendToODP || waitTimeStats) {
            Double threshold = appConfig.getDouble(
                "jdbc.connections.conn_wait_time_logging.threshold_ms");
            m_connTracker = new ConnectionWaitTimeTracker(
                threshold,
                waitTimeLogging,
                waitTimeSendToNR,
                waitTimeSendToODP,
                waitTimeStats,
                m_dataSourceOptions.getApplicationName(),
                getLocalHostName()
            );
        }

        // Set Retry handler for setTargetImplementation
        setAssignMasterRetryStrategy(new AssignMasterRetryForeverStrategy()
            .withDelayMillis(SET_TARGET_RETRY_DELAY_MS)
            .withFailedAttemptListener((
                instance, error
            ) -> LOGGER.warn(
                "failed to set master target {}; will retry",
                instance,
                error
            ))
            .withOnRetryListener((
                instance,
                error
            ) -> LOGGER.warn("retrying setTarget {}", instance))
            .withSuccessListener((ServiceInstanceInfo serviceInstanceInfo) -> LOGGER.info(
                "setTarget succeeded for instance {}",
                serviceInstanceInfo
            )));
    }

    @VisibleForTesting
    void setAssignMasterRetryStrategy(IAssignMasterRetryStrategy strategy) {
        m_assignMasterStrategy = strategy;
    }

    @Override
    public Connection getConnection() throws SQLException {
        // The recorded duration starts before waitForMaster, so it covers time spent waiting for a
        // master as well as pool acquisition. If waitForMaster times out, it throws before
        // anything is recorded.
        Instant start = Instant.now();

        DataSource ds = waitForMaster();
        Connection connection;

        try {
            connection = ds.getConnection();
            m_connectionWaitTimeRecorderFn.accept(true, Duration.between(start, Instant.now()));
        } catch (Exception ex) {
            // Failures are recorded too, then rethrown unchanged.
            m_connectionWaitTimeRecorderFn.accept(false, Duration.between(start, Instant.now()));
            throw ex;
        }

        // Client info is set on the raw pooled connection before any monitoring wrapper is added.
        return monitored(connection);
    }

    @Override
    public Connection getConnection(String username, String password) throws SQLException {
        Instant start = Instant.now();

        DataSource ds = waitForMaster();
        Connection connection;

        try {
            connection = ds.getConnection(username, password);
            m_connectionWaitTimeRecorderFn.accept(true, Duration.between(start, Instant.now()));
        } catch (Exception ex) {
            m_connectionWaitTimeRecorderFn.accept(false, Duration.between(start, Instant.now()));
            throw ex;
        }

        return monitored(connection);
    }

    /** Sets the client info and adds the monitoring wrapper; if either fails, the connection is closed. */
    private Connection monitored(Connection connection) throws SQLException {
        try {
            connection.setClientInfo(m_clientInfoProperties);
            return m_monitoredConnectionFactory.build(connection);
        } catch (Exception ex) {
            try {
                connection.close();
            } catch (Exception closeEx) {
                ex.addSuppressed(closeEx);
            }
            throw ex;
        }
    }

    @PostConstruct
    public void init() {
        // The holder is cleared and this object registered as consumer before the selector starts,
        // so the first leader notification has a consumer to reach.
        setMasterHolder(null);
        m_leaderSelector.setConsumer(this);
        m_leaderSelector.start();
    }

    @PreDestroy
    public void close() {
        // The selector is stopped first, so no further setTarget can install a master after the
        // holder is cleared here.
        m_leaderSelector.stop();
        Holder entry = setMasterHolder(null);
        if (entry != null) {
            destroy(entry);
        }
    }

    /**
     * Updates and returns the previous master instance.
     *
     * @param masterHolder The new master instance.
     * @return The previous master instance.
     */
    Holder setMasterHolder(Holder masterHolder) {
        m_masterLock.lock();

        Holder oldValue;
        try {
            // The swap and the signal happen under one lock hold, so a waiter cannot check
            // m_master between them and miss the signal. Clearing to null signals nobody, since
            // waiters only care about a non-null master. triggerAvailableCondition takes the lock
            // again, which a ReentrantLock allows.
            oldValue = m_master.getAndSet(masterHolder);
            if (masterHolder != null) {
                triggerAvailableCondition();
            }
        } finally {
            m_masterLock.unlock();
        }

        return oldValue;
    }

    @VisibleForTesting
    void triggerAvailableCondition() {
        m_masterLock.lock();
        try {
            m_masterAvailableCondition.signalAll();
        } finally {
            m_masterLock.unlock();
        }
    }

    /**
     * Blocks until a master holder exists or m_waitForMasterMax elapses. The deadline is computed
     * once, so repeated wake-ups never extend the total wait; with the default of 5000 ms a caller
     * gives up about 5 s after entering. With 0 the deadline is already past, so the first await
     * returns false and the call fails at once unless a master is set. An interrupt surfaces as a
     * RuntimeException wrapping the InterruptedException.
     */
    DataSource waitForMaster() throws SQLTimeoutException {
        Holder holder;

        m_masterLock.lock();
        try {
            holder = m_master.get();
            if (holder == null) {
                m_waitingOnMasterCallback.accept((long) m_waitForMasterMax);
                Date deadLine = new Date(System.currentTimeMillis() + m_waitForMasterMax);

                boolean stillWaiting = true;
                // m_master is re-read after every wake-up because a wake-up can come without a
                // master being set. awaitUntil returns false once the deadline has passed, which
                // ends the loop even if no master arrived.
                while ((holder = m_master.get()) == null && stillWaiting) {
                    // If {@param Thread.interrupted} is true then the await() will
                    // throw  an InterruptException, this will break out of waiting for the
                    // master CPINS to  be set and quickly return
                    stillWaiting = m_masterAvailableCondition.awaitUntil(deadLine);
                    LOGGER.debug(
                        "Woke up while waiting for master repository; timed out {}",
                        !stillWaiting
                    );
                }
            }
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        } finally {
            m_masterLock.unlock();
        }

        if (holder == null) {
            throw new SQLTimeoutException("master db instance not determined in time");
        }

        return holder.m_dataSource;
    }

    @SuppressWarnings("unused")
    private void setupWaitTimeTracker() {
        if (m_connTracker != null) {
            m_connectionWaitTimeRecorderFn = m_connTracker.getConnectionWaitTimeTrackerFn();
        } else {
            m_connectionWaitTimeRecorderFn = (
                success, duration
            ) -> {
            };
        }
    }

    /**
     * Set new datasource to point to the new master database instance. See {@link
     * #setTargetImplementation(ServiceInstanceInfo)} for details of the actual implementation
     *
     * @param newMaster The database instance to connect to.
     * @return Return a future of the actual execution of the runnable task configured by {@link
     * IAssignMasterRetryStrategy#assignMaster(ServiceInstanceInfo, IAssignMasterRetryStrategy.ISetTarget)}.
     */
    @Override
    public Future<ServiceInstanceInfo> setTarget(ServiceInstanceInfo newMaster) {
        // The same lock is held while the work goes to the retry strategy. Because the lock is
        // reentrant, a setTargetImplementation run on this thread does not block on it.
        m_masterLock.lock();
        try {
            return m_assignMasterStrategy.assignMaster(newMaster, this::setTargetImplementation);
        } finally {
            m_masterLock.unlock();
        }
    }

    /**
     * Set new datasource to point to the new master database instance.
     * <p>
     * Mutex between:
     * <ul>
     *     <li>{@link #triggerAvailableCondition()} - acquire the lock to update the master
     *     instance.
     *     <li>{@link #setTargetImplementation(ServiceInstanceInfo)} - acquire the lock to update
     *     the master instance.
     *     <li>
     *         {@link #waitForMaster()} - first acquire the lock if the master instance is not
     *         available until it is acquired. Note, {@link Condition#await(long, TimeUnit)}
     *         release the lock by default.
     * </ul>
     * <p>
     * Also, we use the default NonfairSync to enforce the mutex.
     *
     * @param newMaster The database instance to connect to.
     */
    @VisibleForTesting
    ServiceInstanceInfo setTargetImplementation(ServiceInstanceInfo newMaster) throws Exception {
        // The whole switch runs under the lock, so waitForMaster sees it as one step. The old
        // holder is cleared before it is destroyed, so new callers block instead of receiving a
        // datasource that is being closed, and they wake only when the new holder is set. An equal
        // instance, including null to null, changes nothing. A null newMaster only tears down the
        // old datasource, leaving callers to time out. If create throws, m_master stays null and
        // the exception goes back to the retry strategy.
        try {
            m_masterLock.lockInterruptibly();
            Holder oldMasterHolder = m_master.get();

            ServiceInstanceInfo oldMaster = oldMasterHolder == null ? null :
                oldMasterHolder.m_instance;

            if (Objects.equals(oldMaster, newMaster)) {
                // return normally because everything is according to the expected state
                return newMaster;
            }

            LOGGER.info("master changed from {} to {}", oldMaster, newMaster);

            if (oldMasterHolder != null) {
                setMasterHolder(null);
                destroy(oldMasterHolder);
            }

            if (newMaster != null) {
                CloseableDataSource dataSource = create(newMaster);
                if (dataSource != null) {
                    // Runs on every new master, so the recorder used by getConnection is switched
                    // to the tracker only once a datasource exists. Without a tracker it stays a
                    // no-op.
                    setupWaitTimeTracker();
                    // register entry before waiting for master start
                    setMasterHolder(new Holder(newMaster, dataSource));
                }
            }

            // return normally because everything is according to the expected state
            return newMaster;
        } catch (InterruptedException e) {
            LOGGER.warn(
                "retryableSetTarget() was interrupted trying " +
                    "to get the lock to set up {}",
                newMaster,
                e
            );
            throw e;
        } finally {
            // the lock is not held if acquiring it was interrupted
            if (m_masterLock.isHeldByCurrentThread()) {
                m_masterLock.unlock();
            }
        }
    }

    /**
     * Create a datasource for the specified database instance.
     *
     * @param instance The database instance.
     * @return A datasource for the database instance.
     */
    private CloseableDataSource create(ServiceInstanceInfo instance) throws Exception {
        LOGGER.info("create datasource for {}", instance);

        try {
            CloseableDataSource dataSource = m_callback
                .createDataSource(instance, m_dataSourceOptions);
            // create never returns null. A null from the callback becomes an
            // IllegalStateException, and every failure is logged and rethrown to the caller.
            if (dataSource == null) {
                throw new IllegalStateException("factory did not return a datasource");
            }
            return dataSource;
        } catch (Exception e) {
            LOGGER.warn("failed to create {}", instance, e);
            throw e;
        }
    }

    /**
     * Destroy the datasource for the specified database instance.
     *
     * @param entry the {@link Holder} entry for the previous created datasource.
     */
    private void destroy(Holder entry) {
        LOGGER.info("destroy datasource for {}", entry.m_instance);

        // Errors are logged and swallowed, so a failing close never stops a master switch or
        // shutdown.
        try {
            m_callback.destroyDataSource(entry.m_instance, entry.m_dataSource);
        } catch (Exception e) {
            LOGGER.warn("failed to destroy {}", entry.m_instance, e);
        }
    }

    /**
     * Set the maximum amount of time (milliseconds) to hold requests whilst waiting for the
     * active-master database to become available during failover.
     *
     * @param waitForMasterMax The maximum wait time in milliseconds
     */
    public void setWaitForMasterMax(int waitForMasterMax) {
        Preconditions.checkArgument(waitForMasterMax >= 0, "waitForMasterMax < 0");
        m_waitForMasterMax = waitForMasterMax;
    }

    private String getLocalHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException ex) {
            // A failed host lookup is not fatal. "localhost" is used for client info and the
            // wait-time tracker instead.
            LOGGER.error("Failed to get localhostname, use default \"localhost\"");
            return "localhost";
        }
    }

    /**
     * Callback which create and destroy datasources whenever the database instance is changed.
     */
    public interface ICallback {

        /**
         * Create a datasource to connect only to the specified database instance.
         *
         * @param instance The instance to which the datasource should be connected.
         * @return The datasource.
         */
        CloseableDataSource createDataSource(
            ServiceInstanceInfo instance, DataSourceOptions dataSourceOptions) throws Exception;

        /**
         * Destroy the datasource connecting to the specified database instance.
         *
         * @param instance   The instance to which the datasource was connected.
         * @param dataSource The datasource to destroy.
         */
        void destroyDataSource(
            ServiceInstanceInfo instance, CloseableDataSource dataSource) throws Exception;
    }

    /**
     * Pairs a master instance with the datasource built for it, so destroyDataSource receives the
     * same instance that createDataSource was given.
     */
    private static class Holder {

        private final ServiceInstanceInfo m_instance;
        private final CloseableDataSource m_dataSource;

        Holder(ServiceInstanceInfo instance, CloseableDataSource dataSource) {
            m_instance = instance;
            m_dataSource = dataSource;
        }
    }
}
