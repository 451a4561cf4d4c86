package com.vallalor.flowdocument.library.service;

import com.vallalor.loom.rest.spring.EnableFlowOrchestrationCondition;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Component;

/**
 * Maestro service configurations that depend on configured feature flags.
 */
@Component
@Conditional(EnableFlowOrchestrationCondition.class)
public class ServiceConfig {
    /**
     * Each flag defaults to false, so a missing property leaves that feature off.
     */
    @Value("${features.FlowThumbnails:false}")
    private boolean m_flowThumbnails;
    @Value("${features.MaestroReducedPrepFlows:false}")
    private boolean m_reducedPrepFlowsFeature;
    /**
     * Read from the maestro.featureFlags prefix, unlike the other two flags, which use features.
     */
    @Value("${maestro.featureFlags.futureFeature:false}")
    private boolean m_futureFeature;

    /**
     * Determines whether flow thumbnails are enabled.
     *
     * @return <code>true</code> if flow thumbnails are enabled, else <code>false</code>.
     */
    boolean flowThumbnailsEnabled() {
        // Package-private, so only classes in this package can check the thumbnail flag.
        return m_flowThumbnails;
    }

    /**
     * Determines whether the reduced prep flows feature flag is turned on.
     *
     * @return <code>true</code> if the feature flag is turned on, else <code>false</code>.
     */
    public boolean reducedPrepFlowsFeatureEnabled() {
        return m_reducedPrepFlowsFeature;
    }

    /**
     * Determines whether a future capability is enabled.
     * @return <code>true</code> if the capability is enabled, else <code>false</code>.
     */
    public boolean futureFeaturesEnabled() {
        return m_futureFeature;
    }
}
