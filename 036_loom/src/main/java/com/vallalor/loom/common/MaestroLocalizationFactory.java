/*
 * Keeps one process-wide localization service, which either initialize overload creates lazily and
 * getCurrentLocalizationService hands out. All three methods synchronize on the class, so the
 * instance is created at most once even under concurrent calls. Callers must run an initialize
 * overload before asking for the service, or an IllegalStateException is thrown.
 */
package com.vallalor.loom.common;

import com.vallalor.featureflag.IFeatureFlagService;
import com.vallalor.maestro.localization.ILocalizationService;
import com.vallalor.maestro.localization.MaestroLocalizationService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MaestroLocalizationFactory {
    private static IFeatureFlagService m_featureFlagService;

    private static ILocalizationService m_current;
    private static final Logger logger = LoggerFactory.getLogger(MaestroLocalizationFactory.class);

    public static synchronized void initialize(final IFeatureFlagService featureFlagService) {
        m_featureFlagService = featureFlagService;
        // A repeated call keeps the existing instance; only the stored feature flag service is
        // replaced.
        if (m_current == null) {
            m_current = new MaestroLocalizationService();
        }
    }

    public static synchronized void initialize() {
        if (m_current == null) {
            m_current = new MaestroLocalizationService();
        }
    }

    public static synchronized ILocalizationService getCurrentLocalizationService() {
        if (m_current == null) {
            throw new IllegalStateException("MaestroLocalizationFactory has not been initialized");
        }

        return m_current;
    }
}
