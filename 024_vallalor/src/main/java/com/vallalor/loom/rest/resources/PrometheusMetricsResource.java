/*
 * Serves the Prometheus scrape endpoint and periodically samples thread pool load. A scheduled
 * task reads per-runner stats from the injected AsyncRunner and finds the highest
 * active-to-maximum percentage across runners. It records that value in a histogram registered on
 * the default CollectorRegistry. GET /metrics then writes that registry, optionally filtered by
 * name[] query parameters, in the text format chosen from the Accept header. Both paths share the
 * asyncRunner field and do nothing when it is null, which happens whenever the injected runner is
 * not a ThreadPoolExecutorAsync.
 */
package com.vallalor.loom.rest.resources;

import com.codahale.metrics.annotation.Timed;
import com.vallalor.loom.common.spring.config.ConditionalOnApplicationProperty;
import com.vallalor.loom.lang.api.runtime.AsyncRunner;
import com.vallalor.loom.lang.api.runtime.RunnerStats;
import com.vallalor.loom.rest.spring.EnableRestApiCondition;
import com.vallalor.loom.runtime.ThreadPoolExecutorAsync;
import com.elverel.instrumentation.Instrumented;

import io.prometheus.client.CollectorRegistry;
import io.prometheus.client.Histogram;
import io.prometheus.client.exporter.common.TextFormat;
import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Conditional;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "metrics", description = "Metrics API")
@RequestMapping(value = "/")
@RestController
@EnableScheduling
@Conditional(EnableRestApiCondition.class)
@ConditionalOnApplicationProperty("maestro.prometheus.prometheus_metrics_enabled")
public class PrometheusMetricsResource {

  private static final Logger LOGGER = LoggerFactory.getLogger(PrometheusMetricsResource.class);

  /**
   * Set only by the constructor and stays null unless the injected runner is a
   * ThreadPoolExecutorAsync; null turns both the endpoint and the scheduled recording into no-ops.
   */
  AsyncRunner asyncRunner;

  // track the maximum saturation of the managed thread pools as histogram
  static final Histogram threadPoolSaturationHistogram =
      Histogram.build()
          .name("max_thread_pool_saturation")
          .help("Maximum saturation of any managed thread poll in percent [0,100].")
          .linearBuckets(10, 10, 10)
          .register();

  /**
   * Constructor.
   *
   * @param runnerBean a runner implementation; only a ThreadPoolExecutorAsync enables the metrics
   */
  @Autowired
  public PrometheusMetricsResource(AsyncRunner runnerBean) {
    if (runnerBean instanceof ThreadPoolExecutorAsync) {
      asyncRunner = (ThreadPoolExecutorAsync) runnerBean;
    }
    LOGGER.info("PrometheusMetricsResource is initialized with {}", asyncRunner);
  }

  @Timed
  @RequestMapping(value = "/metrics", method = RequestMethod.GET)
  @Operation(summary = "metrics", operationId = "metrics")
  @Instrumented("metrics")
  public void reportMetrics(
          final HttpServletRequest req,
          final HttpServletResponse resp)
      throws IOException {
    LOGGER.trace("prometheus metrics report start");

    // Returns before writeResponse, so no content type or body is written, not even metrics that
    // other code registered on the default registry.
    if (asyncRunner == null) {
      // response will be 200 but contain no data.
      resp.setStatus(HttpServletResponse.SC_OK);
      LOGGER.trace("prometheus metrics disabled");
      return;
    }

    writeResponse(req, resp);
    LOGGER.trace("prometheus metrics reported");
  }

  /**
   * The property is in seconds and the literal 000 is appended to make milliseconds: the default
   * 60 becomes "60000", one minute from the end of one run to the start of the next, and the first
   * run waits a fixed minute.
   */
  @Scheduled(
      fixedDelayString = "${maestro.prometheus.metric_assessment_frequency_seconds:60}000",
      initialDelay = 60000)
  public void recordMetrics() {
    if (asyncRunner == null) {
      return;
    }
    LOGGER.debug("Start to report prometheus metrics");
    recordMaxThreadPoolSaturation(threadPoolSaturationHistogram);
    LOGGER.debug("Finished reporting prometheus metrics");
  }

  /**
   * Package-private and takes the histogram as a parameter, so a caller can pass its own; with no
   * runners, or all of them idle, it still observes 0 and logs an empty pool name.
   */
  void recordMaxThreadPoolSaturation(final Histogram saturationHistogram) {
    Map<String, RunnerStats> runnerStats = asyncRunner.getRunnerStats();
    long maxSaturation = 0;
    String poolName = "";
    try {
      for (final String runnerName : runnerStats.keySet()) {
        RunnerStats stat = runnerStats.get(runnerName);
        long activeCount = stat.activeTaskCount;
        long maximumPoolSize = stat.maxPoolSize;
        String poolSimpleName = runnerName;
        LOGGER.debug(
            "{}: executing:{}; total:{}, queue: {}, max:{}",
            poolSimpleName,
            activeCount,
            stat.poolSize,
            stat.queueSize,
            maximumPoolSize);

        // Integer percentage truncated toward zero: 7 active of a 20-thread maximum gives 700 / 20
        // = 35, and 3 of 8 gives 300 / 8 = 37.
        long currentSaturation = activeCount * 100 / maximumPoolSize;
        // Strict comparison keeps the first runner seen in keySet order when two runners tie.
        if (currentSaturation > maxSaturation) {
          maxSaturation = currentSaturation;
          poolName = poolSimpleName;
        }
      }
    } catch (ConcurrentModificationException cme) {
      // The contents of some pool can change while assessing. Throws ConcurrentModificationException
      // Nothing to see here, just ignore it this time.
      LOGGER.warn("managed pool was modified while assessing, skipping this time");
    }

    // Also reached after a ConcurrentModificationException, so the maximum over the runners
    // visited before it is still logged and observed.
    LOGGER.info("instance max thread pool saturation: {}% on {}", maxSaturation, poolName);
    // linearBuckets(10, 10, 10) gives upper bounds 10, 20 and so on up to 100, plus +Inf, so an
    // observed 35 is counted in the 40 bucket and every bucket above it.
    saturationHistogram.observe(maxSaturation);
  }

  private static void writeResponse(HttpServletRequest req, HttpServletResponse resp) throws IOException {
    resp.setStatus(HttpServletResponse.SC_OK);
    // The Accept header decides between the Prometheus text format and OpenMetrics, and
    // writeFormat below must be given the same content type string.
    final String contentType = TextFormat.chooseContentType(req.getHeader("Accept"));
    resp.setContentType(contentType);

    final Writer writer = new BufferedWriter(resp.getWriter());
    try {
      // The sample-name set comes from parse; an empty set applies no name filter, so every sample
      // in the default registry is written, including the saturation histogram.
      TextFormat.writeFormat(contentType, writer, CollectorRegistry.defaultRegistry
          .filteredMetricFamilySamples(parse(req)));
      writer.flush();
    } finally {
      // Closing in finally releases the response writer even when formatting throws; on the
      // success path the buffer was already flushed.
      writer.close();
    }
  }

  /**
   * Parse query params to return included sample names.
   */
  private static Set<String> parse(HttpServletRequest req) {
    // The parameter name includes the brackets; repeated values such as ?name[]=a&name[]=b become
    // the set {a, b}, with duplicates collapsed.
    String[] includedParam = req.getParameterValues("name[]");
    if (includedParam == null) {
      return Collections.emptySet();
    } else {
      return new HashSet<>(Arrays.asList(includedParam));
    }
  }
}
