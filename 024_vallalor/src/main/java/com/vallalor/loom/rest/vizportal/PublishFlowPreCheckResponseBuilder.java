/*
 * Converts a server's flow warning container into the pre-check response, turning each connection
 * and node warning into an entry keyed by its id whose value maps "warning" to that warning's
 * error code. A missing container or a missing warning list produces empty maps rather than an
 * error.
 */
package com.vallalor.loom.rest.vizportal;

import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.vizportal.restApi.v34.FlowWarningsListContainerType;
import com.vallalor.loom.vizportal.restApi.v34.WarningType;

import java.util.ArrayList;
import java.util.List;

/**
 * Builder class that takes in a FlowWarningsListContainerType and translates the warnings into the
 * JavaScript-friendly PublishFlowPreCheckResponse type.
 */
public class PublishFlowPreCheckResponseBuilder {
  public static PublishFlowPreCheckResponse getPublishFlowPreCheckResponse(
      FlowWarningsListContainerType flowWarnings) {
    PublishFlowPreCheckResponse publishFlowPreCheckResponse = new PublishFlowPreCheckResponse();

    List<WarningType> connectionWarnings = getConnectionWarnings(flowWarnings);
    List<WarningType> nodeWarnings = getNodeWarnings(flowWarnings);

    // The maps are filled with put, so duplicate ids keep only the last warning; two node warnings
    // with id n1 and codes A then B leave n1 mapped to B. ImmutableMap.of throws on a null error
    // code.
    for (WarningType connectionWarning : connectionWarnings) {
      publishFlowPreCheckResponse.warnings.connectionWarnings.put(
          connectionWarning.getId(), ImmutableMap.of("warning", connectionWarning.getErrorCode()));
    }

    for (WarningType nodeWarning : nodeWarnings) {
      publishFlowPreCheckResponse.warnings.nodeWarnings.put(
          nodeWarning.getId(), ImmutableMap.of("warning", nodeWarning.getErrorCode()));
    }

    return publishFlowPreCheckResponse;
  }

  private static List<WarningType> getConnectionWarnings(
      FlowWarningsListContainerType flowWarnings) {
    // A null container or null list yields a fresh empty list, so the loops above simply run zero
    // times.
    if (flowWarnings == null || flowWarnings.getConnectionWarnings() == null) {
      return new ArrayList<>();
    } else {
      return flowWarnings.getConnectionWarnings().getWarning();
    }
  }

  private static List<WarningType> getNodeWarnings(FlowWarningsListContainerType flowWarnings) {
    if (flowWarnings == null || flowWarnings.getNodeWarnings() == null) {
      return new ArrayList<>();
    } else {
      return flowWarnings.getNodeWarnings().getWarning();
    }
  }
}
