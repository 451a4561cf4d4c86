/*
 * Contract that maps a session info result to a map from flag name to enabled state.
 */
package com.vallalor.loom.rest.api.configuration;

import com.vallalor.maestro.vizportal.webClientApi.entities.SessionInfoResult;

import java.util.Map;

public interface IFeatureFlagsProvider {
    Map<String, Boolean> getFeatureFlags(SessionInfoResult sessionInfoResult);
}
