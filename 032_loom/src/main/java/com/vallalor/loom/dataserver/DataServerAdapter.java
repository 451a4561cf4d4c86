/*
 * Contract for data server strategies: two routing flags and a server URL.
 */
package com.vallalor.loom.dataserver;

import java.net.URL;

public interface DataServerAdapter {
  boolean shouldUseLocalDataServer();

  boolean shouldOverrideDataServerFromFlow();

  URL getDataServerUrl();
}
