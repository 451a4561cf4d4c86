/*
 * Implements DataServerAdapter as a disabled strategy. Both flags return false, so callers neither
 * use a local server nor override the flow's data server, and asking for a URL throws.
 */
package com.vallalor.loom.dataserver;

import java.net.URL;

import org.apache.commons.lang3.NotImplementedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NoopDataServerAdapter implements DataServerAdapter {
  private static final Logger logger = LoggerFactory.getLogger(NoopDataServerAdapter.class);

  public NoopDataServerAdapter() {
    logger.debug("NoopDataServerAdapter autowired successfully.");
  }

  @Override
  public boolean shouldUseLocalDataServer() {
    return false;
  }

  @Override
  public boolean shouldOverrideDataServerFromFlow() {
    return false;
  }

  @Override
  public URL getDataServerUrl() {
    // Throws on every call, so a URL should only be requested when one of the flags calls for it.
    throw new NotImplementedException("Getting Data Server URL is not implemented in Noop case.");
  }
}
