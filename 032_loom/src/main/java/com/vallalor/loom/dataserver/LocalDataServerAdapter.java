/*
 * Implements DataServerAdapter for a data server running alongside this process. Both flags report
 * true, so callers use the local server and override the flow's data server, whose URL comes from
 * the local gateway.
 */
package com.vallalor.loom.dataserver;

import com.vallalor.loom.vizportal.GatewayAdapter;

import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalDataServerAdapter implements DataServerAdapter {
  private static final Logger logger = LoggerFactory.getLogger(LocalDataServerAdapter.class);
  private final GatewayAdapter gatewayAdapter;

  public LocalDataServerAdapter(final GatewayAdapter gatewayAdapter) {
    this.gatewayAdapter = gatewayAdapter;
    logger.debug("LocalDataServerAdapter autowired successfully.");
  }

  @Override
  public boolean shouldOverrideDataServerFromFlow() {
    return true;
  }
  
  @Override
  public boolean shouldUseLocalDataServer() {
    return true;
  }

  @Override
  public URL getDataServerUrl() {
    // Looked up through the gateway adapter on each call, with no caching here.
    return gatewayAdapter.findLocalGateway();
  }
}
