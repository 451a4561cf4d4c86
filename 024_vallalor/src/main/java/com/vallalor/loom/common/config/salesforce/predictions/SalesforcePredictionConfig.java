/*
 * Wires the runtime path for prediction calls, loaded only when prediction mode is v1 or v2. A
 * pooled HTTP client and the credentials provider feed RemoteSalesforcePredictionService. That
 * service, a fixed-size named thread pool and the configured batch size then feed
 * BatchPredictionRunner. In v1 mode a legacy credentials store is also registered. The two helper
 * beans carry qualifiers so that the service and the runner receive these exact instances and not
 * other beans of the same types.
 */
package com.vallalor.loom.common.config.salesforce.predictions;

import com.launchdarkly.shaded.com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.vallalor.loom.common.spring.config.ConditionalOnApplicationProperty;
import com.vallalor.loom.salesforce.prediction.service.BatchPredictionRunner;
import com.vallalor.loom.salesforce.prediction.service.RemoteSalesforcePredictionService;
import com.vallalor.loom.salesforce.prediction.service.SalesforcePredictionService;
import com.vallalor.loom.salesforce.security.LegacyBuilderSalesforceCredentialsStore;
import com.vallalor.loom.salesforce.security.SalesforceCredentialsProvider;
import com.vallalor.loom.salesforce.security.SalesforceCredentialsStore;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.hc.client5.http.ConnectionKeepAliveStrategy;
import org.apache.hc.client5.http.impl.DefaultConnectionKeepAliveStrategy;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClientBuilder;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManager;
import org.apache.hc.core5.http.HttpResponse;
import org.apache.hc.core5.http.protocol.HttpContext;
import org.apache.hc.core5.util.TimeValue;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;

/**
    A configuration class that sets up required dependencies for
    Salesforce Prediction Nodes.
 */
@Configuration()
@Conditional(PredictionEnabledCondition.class)
public class SalesforcePredictionConfig {

    /**
     * Inner, non-static configuration added only when the mode is exactly v1; in v2 no
     * SalesforceCredentialsStore bean comes from here.
     */
    @Configuration
    @ConditionalOnApplicationProperty(
        value = "maestro.prediction.mode",
        expected = "v1")
    public class LegacyProviderConfig {
        @Bean
        public SalesforceCredentialsStore getCredentialsStore() {
            return new LegacyBuilderSalesforceCredentialsStore();
        }
    }

    /**
     * The service gets whichever credentials provider the run-mode configuration registered, and
     * the HTTP client is picked by the SalesforceHttpClient qualifier.
     */
    @Bean
    public SalesforcePredictionService getPredictionService(
        SalesforceCredentialsProvider credentialsProvider,
        @Qualifier("SalesforceHttpClient") CloseableHttpClient httpClient) {
        return new RemoteSalesforcePredictionService(credentialsProvider, httpClient);
    }

    /**
     * The batch size comes from a placeholder with no default, so Spring fails at startup if
     * maestro.prediction.batch_size cannot be resolved.
     */
    @Bean
    public BatchPredictionRunner getBatchPredictionRunner(
        SalesforcePredictionService predictionService,
        @Qualifier("SalesforcePredictionBatchExecutor")
        ExecutorService batchExecutor,
        @Value(
            "${maestro.prediction.batch_size}")
        int maxPredictionBatchSize
    ) {
        return new BatchPredictionRunner(predictionService, batchExecutor, maxPredictionBatchSize);
    }

    /**
     * Create the fixed-size thread pool executor that runs prediction batches.
     *
     * @return An {@link ExecutorService} to use to run prediction batches.
     */
    @Bean
    @Scope("singleton")
    @Qualifier("SalesforcePredictionBatchExecutor")
    protected ExecutorService createBatchExecutor(
        @Value("${maestro.prediction.thread_pool_size}") int threadPoolSize) {
        // Guava's name format numbers threads from zero, giving names such as Maestro-Prediction-0
        // and Maestro-Prediction-1 that make pool threads easy to spot in thread dumps.
        ThreadFactory factory = new ThreadFactoryBuilder()
            .setNameFormat("Maestro-Prediction-%d")
            .build();
        // Executors.newFixedThreadPool rejects a size of zero or less with
        // IllegalArgumentException. With thread_pool_size 4, at most four batches run at once and
        // later ones wait in the executor's queue.
        return Executors.newFixedThreadPool(threadPoolSize, factory);
    }

    @Bean
    @Scope("singleton")
    @Qualifier("SalesforceHttpClient")
    protected CloseableHttpClient createHttpClient(
        @Value("${maestro.prediction.max_http_connections}") int maxHttpConnections,
        @Value("${maestro.prediction.max_http_connections_per_route}") int maxHttpConnectionsPerRoute) {
        // The anonymous subclass keeps the library's duration parsing and changes only how the
        // parsed value is used.
        ConnectionKeepAliveStrategy keepAliveStrategy = new DefaultConnectionKeepAliveStrategy() {
            @Override
            public TimeValue getKeepAliveDuration(HttpResponse response, HttpContext context) {
                // super returns the duration the default strategy derives, for example from a
                // response's Keep-Alive timeout parameter.
                TimeValue keepAliveDuration = super.getKeepAliveDuration(response, context);
                // Comparing against zero separates a positive duration, which is stretched, from
                // zero or negative values, which pass through untouched. For example, a server
                // sending timeout=5 yields 5 seconds here and 60 minutes on return.
                if (keepAliveDuration.compareTo(TimeValue.ofMilliseconds(0)) > 0) {
                    // Any positive keep-alive duration is replaced by 60 minutes.
                    return TimeValue.ofMinutes(60);
                } else {
                    return keepAliveDuration;
                }
            }
        };
        // A pooling manager lets prediction requests reuse connections instead of opening a new
        // one each time.
        PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager();
        // This total cap applies across all routes together.
        connectionManager.setMaxTotal(maxHttpConnections);
        // The per-route cap limits each target host separately. For example, 100 total with 20 per
        // route means at least five distinct routes are needed to reach the total.
        connectionManager.setDefaultMaxPerRoute(maxHttpConnectionsPerRoute);
        // The client combines the keep-alive override with the pool configured above.
        return HttpClientBuilder.create()
            .setKeepAliveStrategy(keepAliveStrategy)
            .setConnectionManager(connectionManager)
            .build();
    }
}
