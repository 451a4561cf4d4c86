/*
 * Implements DataServerAdapter so that the data server is never treated as local and the flow's
 * data server setting is always overridden. The data server URL comes from whichever gateway the
 * gateway adapter reports.
 */
package com.vallalor.loom.dataserver;

import com.vallalor.loom.vizportal.GatewayAdapter;

import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClusteredDataServerAdapter implements DataServerAdapter {
  private static final Logger logger = LoggerFactory.getLogger(ClusteredDataServerAdapter.class);
  private final GatewayAdapter gatewayAdapter;

  public ClusteredDataServerAdapter(final GatewayAdapter gatewayAdapter) {
    this.gatewayAdapter = gatewayAdapter;
    logger.debug("ClusteredDataServerAdapter autowired successfully.");
  }

  @Override
  public boolean shouldUseLocalDataServer() {
    return false;
  }

  @Override
  public boolean shouldOverrideDataServerFromFlow() {
    return true;
  }

  @Override
  public URL getDataServerUrl() {
    // Asks for any gateway rather than the local one, which is the only difference in lookup from
    // LocalDataServerAdapter.
    return gatewayAdapter.findAnyGateway();
  }
}
