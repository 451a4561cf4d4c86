/*
 * Runs predictions against a prediction service, splitting large data sets into batches that run
 * on the supplied executor. Small inputs stay on the calling thread. Larger ones are partitioned
 * by batch size, each batch is submitted as its own task, and results are gathered in submission
 * order. Every batch call goes through a shared retry policy that only retries rate-limit
 * failures, and any batch failure cancels the rest and is rethrown as a prediction exception.
 */
package com.vallalor.loom.salesforce.prediction.service;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.plugin.schema.DataSet;
import com.vallalor.loom.plugin.schema.DataSets;
import com.vallalor.loom.salesforce.prediction.exceptions.SalesforcePredictionException;
import com.vallalor.loom.salesforce.prediction.exceptions.SalesforcePredictionRateLimitException;
import com.vallalor.loom.salesforce.prediction.exceptions.SalesforcePredictionUnknownException;
import com.vallalor.loom.salesforce.prediction.service.model.PredictionResult;
import com.vallalor.loom.salesforce.prediction.service.model.PredictionSettings;
import com.vallalor.loom.salesforce.security.model.SalesforceConnectionKey;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.RetryPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BatchPredictionRunner {
  private final SalesforcePredictionService predictionService;
  private final ExecutorService batchExecutor;
  private final int batchSize;
  /**
   * Allows up to 3 retries (4 attempts) on rate-limit errors only, waiting 2 s, then 4 s, then 8
   * s, each shifted randomly by up to 25%; any other exception fails at once.
   */
  private static final RetryPolicy PREDICTION_RETRY_POLICY = new RetryPolicy()
          .withMaxRetries(3)
          .withBackoff(2, 8, TimeUnit.SECONDS)
          .withJitter(0.25)
          .retryOn(SalesforcePredictionRateLimitException.class);
  private static final Logger log = LoggerFactory.getLogger(BatchPredictionRunner.class);

  public BatchPredictionRunner(
          SalesforcePredictionService predictionService,
          ExecutorService batchExecutor,
          int batchSize) {
    this.predictionService = predictionService;
    this.batchExecutor = batchExecutor;
    this.batchSize = batchSize;
  }

  public List<PredictionResult> predict(String definitionId, DataSet data, PredictionSettings settings,
                                        SalesforceConnectionKey connectionKey, FlowEditSession flowEditSession) {
    // Data that fits one batch runs inline with no executor use; e.g. with batchSize 100, 100 rows
    // run here while 101 rows go through partitioning.
    if (data.rowCount() <= batchSize) {
      return predictBatchWithRetries(definitionId, data, settings, connectionKey, flowEditSession);
    }
    List<Future<List<PredictionResult>>> scheduled = schedule(definitionId, data, settings, connectionKey, flowEditSession);
    try {
      List<PredictionResult> results = new ArrayList<>();
      for (Future<List<PredictionResult>> batchRun : scheduled) {
        // Waiting on the futures in submission order keeps the results in the same order as the
        // batches.
        results.addAll(batchRun.get());
      }
      return results;
    } catch (Exception ex) {
      log.error("Prediction execution failed", ex);
      // Cancel every batch, interrupting running ones, so no work continues after one fails.
      scheduled.forEach(s -> s.cancel(true));
      // Task failures arrive wrapped in ExecutionException, so the cause carries the prediction
      // error; anything else, such as an interrupt, becomes an unknown error.
      if (ex.getCause() instanceof SalesforcePredictionException) {
        throw (SalesforcePredictionException) ex.getCause();
      }
      throw new SalesforcePredictionUnknownException();
    }
  }

  private List<Future<List<PredictionResult>>> schedule(String definitionId, DataSet data, PredictionSettings settings,
                                                        SalesforceConnectionKey connectionKey, FlowEditSession flowEditSession) {
    try {
      List<Future<List<PredictionResult>>> scheduled = new ArrayList<>();
      List<DataSet> batches = DataSets.partition(data, batchSize);

      for (DataSet batch : batches) {
        scheduled.add(batchExecutor.submit(
                () -> predictBatchWithRetries(definitionId, batch, settings, connectionKey, flowEditSession)));
      }
      return scheduled;
    } catch (Exception ex) {
      log.error("Scheduling execution failed", ex);
      throw new SalesforcePredictionUnknownException();
    }
  }

  private List<PredictionResult> predictBatchWithRetries(String definitionId, DataSet data, PredictionSettings settings,
                                                         SalesforceConnectionKey connectionKey,
                                                         FlowEditSession flowEditSession) {
    // When the retries run out, the listener logs the last failure and throws a fresh rate-limit
    // exception.
    return Failsafe.with(PREDICTION_RETRY_POLICY).onRetriesExceeded(failure -> {
      log.warn("Prediction retries has been exceeded", failure);
      throw new SalesforcePredictionRateLimitException();
    }).get(() -> predictionService.predict(definitionId, data, settings, connectionKey, flowEditSession));
  }
}
