package com.elverel.db.resourcegovernance;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.elverel.db.datasource.config.DataSourceOptions;
import com.elverel.db.resourcegovernance.report.IResourceUsageDataConsumer;
import com.elverel.db.resourcegovernance.sample.IPgsqlResourceStatSampler;
import com.elverel.db.resourcegovernance.sample.PgsqlResourceStatSample;
import com.elverel.db.resourcegovernance.tx.ITransactionActorContextTracker;
import com.elverel.db.resourcegovernance.tx.TransactionIdentifier;
import com.elverel.db.resourcegovernance.tx.TransactionResourceUsage;
import com.elverel.service.repository.util.IRepositoryConfigurationUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;

/**
 * Periodically polls information about the pgsql backends so that we can track/terminate/report
 * on intensive transactions.
 */
public class PgsqlResourceUsagePoller implements InitializingBean
{
  private static final Logger s_logger = LoggerFactory.getLogger(PgsqlResourceUsagePoller.class);

  private final DataSourceOptions m_dataSourceOptions;
  private final IRepositoryConfigurationUtils m_repositoryConfigUtils;
  private final IPgsqlResourceStatSampler m_sampleSource;
  private final ITransactionActorContextTracker m_contextTracker;
  private final ConcurrentHashMap<TransactionIdentifier, TransactionResourceUsage> m_usageMap = new ConcurrentHashMap<>();
  private final IResourceUsageDataConsumer m_resourceUsageConsumer;
  private final ThreadFactory m_pollThreadFactory = new ThreadFactoryBuilder().setNameFormat("pgsql-resource-usage-poller-%d").build();
  private final ThreadFactory m_notifierThreadFactory = new ThreadFactoryBuilder().setNameFormat("pgsql-resource-usage-notifier-%d").build();
  /**
   * This is the last notification task. Each poll waits on it before submitting another, so
   * consumer runs are not meant to overlap.
   */
  private Future<?> m_usageConsumerFuture;

  public PgsqlResourceUsagePoller(DataSourceOptions dataSourceOptions,
                                  IRepositoryConfigurationUtils repositoryConfigurationUtils,
                                  ITransactionActorContextTracker contextTracker,
                                  IPgsqlResourceStatSampler sampleSource,
                                  IResourceUsageDataConsumer consumer)
  {
    m_dataSourceOptions = dataSourceOptions;
    m_repositoryConfigUtils = repositoryConfigurationUtils;
    m_sampleSource = sampleSource;
    m_contextTracker = contextTracker;
    m_resourceUsageConsumer = consumer;
  }

  @Override
  public void afterPropertiesSet()
  {
    // Spring calls this once the bean is configured; polling starts with no initial delay.
    startPolling(0L);
  }

  /**
   * Start periodic sampling using the external source.  If a transaction is frequently absent
   * from a batch of samples during it's lifecycle, it will not be included in the usage pings.  Note that this can make it more
   * difficult to know when a transaction is started and stopped; however, it is also likely that long-running, data-intensive
   * transactions will show up in the samples far more often than they do not show up.
   *
   * @param initialDelay initial delay for the polling executor startup; useful for testing
   */
  protected void startPolling(long initialDelay)
  {
    // Each call creates fresh executors. A restart starts a new pair rather than reusing these.
    final ScheduledExecutorService pollExecutor = Executors.newSingleThreadScheduledExecutor(m_pollThreadFactory);
    final ExecutorService notifyExecutor = Executors.newSingleThreadExecutor(m_notifierThreadFactory);
    // Captured once per loop and compared on every tick to detect a config change.
    final long sampleDelay = m_repositoryConfigUtils.getPgsqlResourceUsageSampleDelay();
    s_logger.info("Scheduling pgsql resource usage sampling for every {} ms (if enabled), notifier timeout is {} ms", sampleDelay, m_repositoryConfigUtils.getPgsqlResourceUsageNotifierTimeout());

    // periodic polling.
    pollExecutor.scheduleWithFixedDelay(() -> {
      // An exception escaping a scheduleWithFixedDelay task cancels all later runs, so the whole
      // body is guarded.
      try {
        // if resource management is disabled, don't do anything.
        if (!m_repositoryConfigUtils.isResourceGovernanceEnabled(m_dataSourceOptions.getApplicationName()))
          return;

        // if the sampleDelay time changed, we have to restart the poller with the new delay
        final long newDelay = m_repositoryConfigUtils.getPgsqlResourceUsageSampleDelay();
        // The new loop rereads the delay itself. This loop stops because shutdown prevents further
        // runs of its periodic task.
        if (newDelay != sampleDelay) {
          s_logger.info("resource polling delay has changed from {} to {}; restarting polling loop", sampleDelay, newDelay);

          // restart - kill this polling thread, start a new one
          pollExecutor.shutdown();
          notifyExecutor.shutdown();
          // The new loop waits 5 s before its first poll, then polls at the new delay.
          startPolling(5000L);
          return;
        }

        // make sure the last usage consumption is complete
        if (m_usageConsumerFuture != null)
        {
          try
          {
            // Waits at most the notifier timeout, reread each tick, so a slow consumer delays
            // sampling by that much at most.
            m_usageConsumerFuture.get(m_repositoryConfigUtils.getPgsqlResourceUsageNotifierTimeout(), TimeUnit.MILLISECONDS);
          }
          catch (InterruptedException | TimeoutException | ExecutionException e)
          {
            // if we timed out, were interrupted or the consumer failed, log the error and cancel the task
            s_logger.warn("Exception thrown while waiting for consumer thread to finish", e);
            // cancel(true) interrupts the notifier thread so the single-threaded executor can take
            // the next submission.
            m_usageConsumerFuture.cancel(true);
          }
        }

        // get the usages of the transactions, notify consumer on another thread
        final Map<ITransactionActorContext, TransactionResourceUsage> contexts = getReportableContexts();
        // The map is built on the poll thread and handed over whole. The single notifier thread
        // serializes consumer calls.
        m_usageConsumerFuture = notifyExecutor.submit(() -> {
          m_resourceUsageConsumer.accept(contexts);
        });
      }
      catch (Exception e) {
        // if something bad happens, log it but don't blow up the poller
        s_logger.warn("pgsql resource polling update failed; will keep trying.", e);
      }
    }, initialDelay, sampleDelay, TimeUnit.MILLISECONDS);
  }

  /**
   * Retrieve a map of resource usages for transactions of interest.  Useful for testing.
   */
  @VisibleForTesting
  Map<ITransactionActorContext, TransactionResourceUsage> getReportableContexts()
  {
    // get all the contexts we're tracking; if there's nothing, don't bother polling; we can't use them anyway.
    final Map<TransactionIdentifier, ITransactionActorContext> trackedContexts = m_contextTracker.getTrackedContexts();
    // Collected into a set because several tracked transaction identifiers may share a pid.
    final Set<Integer> pids = trackedContexts.keySet().stream().map(TransactionIdentifier::getPid).collect(Collectors.toSet());
    if (pids.isEmpty())
    {
      if (s_logger.isTraceEnabled())
        s_logger.trace("No active transactions for which to fetch resource usage samples");
      // This return happens before updateTrackedUsages, so m_usageMap keeps its previous entries
      // until a poll finds tracked pids. The returned map is immutable.
      return Collections.EMPTY_MAP;
    }

    // fetch resource statistics
    final List<PgsqlResourceStatSample> samples;
    try
    {
      // The returned list must be mutable, because removeIf is applied to it below.
      samples = m_sampleSource.sampleResourceStats(pids);
    }
    catch (SQLException e)
    {
      // Rethrown unchecked. The poll loop's catch logs it, and that tick reports nothing.
      throw new RuntimeException(e);
    }

    // if we are tracking a pid but not a transaction for that pid, we have no way of knowing if our samples are for
    // the current transaction or not, so we have to leave them out of the usage.
    samples.removeIf(sample -> !trackedContexts.containsKey(sample.getTransactionIdentifier()));

    // calculate resource usages
    final List<TransactionResourceUsage> resourceUsages = updateTrackedUsages(samples);

    // some samples may not be valid for usage calculation; remove unreportable usages
    final int allUsageListSize = resourceUsages.size();
    // These are removed only from the returned list. m_usageMap still holds them, so they keep
    // accumulating samples.
    resourceUsages.removeIf(usage -> !usage.canGetUsage());
    final int usageListWithValuesSize = resourceUsages.size();

    // transform the map so the consumers don't have to deal with transaction identifiers - contexts are a much
    // more convenient thing to pass around.
    Map<ITransactionActorContext, TransactionResourceUsage> reportable = resourceUsages.stream()
        .collect(Collectors.toMap(resourceUsage -> trackedContexts.get(resourceUsage.getTransactionIdentifier()), Function.identity()));

    // allUsageListSize counts usages that survived the tracked-transaction filter;
    // usageListWithValuesSize counts those that can also report a usage.
    if (s_logger.isTraceEnabled())
      s_logger.trace("Fetched {} samples; {} of them are for current transactions; {} of them had calculable usages", samples.size(), allUsageListSize, usageListWithValuesSize);

    return reportable;
  }

  /**
   * Update the list of transactions that are currently being tracked
   *
   * @param samples the newest sampled information for the transactions
   * @return list of usages that should be used for all future sample updates
   */
  synchronized List<TransactionResourceUsage> updateTrackedUsages(final List<PgsqlResourceStatSample> samples)
  {
    List<TransactionResourceUsage> usagesToKeepTracking = new ArrayList<>();

    // add new samples to the usage objects to keep tracking resource utilization
    samples.forEach(sample -> {
      final TransactionResourceUsage txResourceUsage = m_usageMap.computeIfAbsent(sample.getTransactionIdentifier(), transactionIdentifier -> new TransactionResourceUsage(transactionIdentifier));
      txResourceUsage.addSample(sample);
      usagesToKeepTracking.add(txResourceUsage);
    });

    // clear the usage map and use the usages kept track of
    m_usageMap.clear();
    usagesToKeepTracking.forEach(usage -> m_usageMap.put(usage.getTransactionIdentifier(), usage));

    return usagesToKeepTracking;
  }
}
