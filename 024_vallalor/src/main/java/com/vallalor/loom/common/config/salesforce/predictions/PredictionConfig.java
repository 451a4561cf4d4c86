/*
 * Registers the compiler factory for prediction nodes, keyed by the document node class each
 * factory compiles. The whole class loads only when PredictionEnabledCondition sees mode v1 or v2.
 * Within it, each of the two bean methods is further gated on one exact value of
 * maestro.prediction.mode, so at most one of them contributes a map. Both delegate to
 * createPredictionCompilerFactories, which differ only in the legacy flag. The map's inputs are
 * the batch runner, the prediction service and the credentials provider, which come from the other
 * Salesforce configurations, plus the app context and site settings.
 */
package com.vallalor.loom.common.config.salesforce.predictions;

import com.vallalor.loom.common.security.PrepAppContext;
import com.vallalor.loom.common.spring.config.ConditionalOnApplicationProperty;
import com.vallalor.loom.doc.fileformat.v2021_1_3.PredictionNode;
import com.vallalor.loom.doc.fileformat.v2021_1_3.SuperPredictionNode;
import com.vallalor.loom.lang.operationRegistry.NodeCompilerFactory;
import com.vallalor.loom.salesforce.PredictionNodesCompilerFactory;
import com.vallalor.loom.salesforce.prediction.service.BatchPredictionRunner;
import com.vallalor.loom.salesforce.prediction.service.SalesforcePredictionService;
import com.vallalor.loom.salesforce.security.SalesforceCredentialsProvider;
import com.vallalor.loom.utils.SiteSettingsService;

import java.util.HashMap;
import java.util.Map;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;

/**
 * A configuration class that sets up required dependencies for Salesforce Nodes.
 */
@Configuration()
@Conditional(PredictionEnabledCondition.class)
public class PredictionConfig {

    // Create compiler with the legacy flag on
    @Bean
    @Scope("singleton")
    @ConditionalOnApplicationProperty(
        value = "maestro.prediction.mode",
        expected = "v1")
    public Map<Class<?>, NodeCompilerFactory> legacyPredictionCompilerFactories(
        BatchPredictionRunner predictionRunner,
        SalesforcePredictionService predictionService,
        SalesforceCredentialsProvider credentialsProvider,
        PrepAppContext appContext,
        SiteSettingsService siteSettingsService
    ) {
        // Mode v1 passes useLegacy = true; apart from this flag the arguments match the v2 bean.
        return createPredictionCompilerFactories(predictionRunner, predictionService, credentialsProvider, true,
            appContext, siteSettingsService);
    }

    /**
     * Mode v2 selects the same factory with the legacy flag off.
     */
    @Bean
    @Scope("singleton")
    @ConditionalOnApplicationProperty(
        value = "maestro.prediction.mode",
        expected = "v2")
    public Map<Class<?>, NodeCompilerFactory> predictionCompilerFactories(
        BatchPredictionRunner predictionRunner,
        SalesforcePredictionService predictionService,
        SalesforceCredentialsProvider credentialsProvider,
        PrepAppContext appContext,
        SiteSettingsService siteSettingsService
    ) {
        // false here is the only difference from the v1 bean.
        return createPredictionCompilerFactories(predictionRunner, predictionService, credentialsProvider, false,
            appContext, siteSettingsService);
    }

    /**
     * Builds one factory and registers it under both prediction node classes, so a compiler lookup
     * for either class reaches the same instance.
     */
    private Map<Class<?>, NodeCompilerFactory> createPredictionCompilerFactories(
        BatchPredictionRunner predictionRunner,
        SalesforcePredictionService predictionService,
        SalesforceCredentialsProvider credentialsProvider,
        boolean useLegacy,
        PrepAppContext appContext,
        SiteSettingsService siteSettingsService
    ) {
        // A new mutable map is built on every call; each bean method calls this once, and the
        // singleton scope keeps that result.
        Map<Class<?>, NodeCompilerFactory> registrations = new HashMap<>();
        // appContext::getFlowEditSession binds appContext now but runs getFlowEditSession only
        // when the factory invokes the reference. The session is therefore read at compile time,
        // not fixed when the bean is created.
        PredictionNodesCompilerFactory factory = new PredictionNodesCompilerFactory(predictionRunner, predictionService,
            credentialsProvider, useLegacy, appContext::getFlowEditSession, siteSettingsService);
        // PredictionNode and SuperPredictionNode share the factory object added on the next line,
        // so any state it holds is shared by both node types.
        registrations.put(PredictionNode.class, factory);
        registrations.put(SuperPredictionNode.class, factory);
        return registrations;
    }
}
