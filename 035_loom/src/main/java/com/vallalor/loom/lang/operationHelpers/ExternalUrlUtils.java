package com.vallalor.loom.lang.operationHelpers;

import java.net.URI;
import java.net.URISyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExternalUrlUtils {
  private static final Logger logger = LoggerFactory.getLogger(ExternalUrlUtils.class);

  /**
   * True when the node URL has no host, is localhost, or has the signed-in server's host, compared
   * ignoring case. Otherwise false.
   */
  public static boolean doesServerHostEqualNodeServerUrl(
      String externalServerHost, String nodeServerUrl) {
    try {
      URI publishNodeServerUri = new URI(nodeServerUrl);
      String publishNodeServerHost = publishNodeServerUri.getHost();

      // If there is no host, we're talking to that server
      if (publishNodeServerHost == null) {
        return true;
      }

      // If we're talking to localhost, we're there,
      // this is to ameliot the pain of local testing
      if (publishNodeServerHost.equalsIgnoreCase("localhost")) {
        logger.debug("Allowing connection to localhost node: {}", nodeServerUrl);
        return true;
      }

      // If this URL has no host, getHost is null and the comparison below is false.
      URI signedInServerUri = new URI(externalServerHost);
      String signedInServerHost = signedInServerUri.getHost();

      // If sign in server's host is the same as node server's host, we're talking to that server
      if (publishNodeServerHost.equalsIgnoreCase(signedInServerHost)) {
        return true;
      } else {
        logger.error(
            "The node uses server host {}, but the current signed in server is {}",
            nodeServerUrl,
            externalServerHost);
        return false;
      }
    } catch (URISyntaxException e) {
      return false;
    }
  }
}
