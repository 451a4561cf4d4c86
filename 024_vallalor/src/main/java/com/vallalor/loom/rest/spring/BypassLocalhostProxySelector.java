package com.vallalor.loom.rest.spring;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.springframework.stereotype.Component;

/**
 * ProxySelector implementation that skips proxy for local and loopback addresses. All other
 * requests are forwarded to the default proxy selector.
 */
@Component
public class BypassLocalhostProxySelector extends ProxySelector {

  private ProxySelector defaultProxySelector;
  @Nullable private InetAddress localhost;
  private InetAddress loopbackAddress;

  public BypassLocalhostProxySelector() {
    // Captured at construction, before AppLifecycle installs this bean as the default, so select
    // never delegates back to itself.
    defaultProxySelector = ProxySelector.getDefault();
    assert defaultProxySelector != null;
    try {
      // Stays null when the local host name does not resolve. Then only the loopback address
      // bypasses the proxy.
      localhost = InetAddress.getLocalHost();
    } catch (UnknownHostException e) {
      localhost = null;
    }
    loopbackAddress = InetAddress.getLoopbackAddress();
  }

  @Override
  public List<Proxy> select(URI uri) {
    String host = uri.getHost();
    if (isLocalOrLoopbackHost(host)) {
      List<Proxy> proxies = new ArrayList<>(1);
      proxies.add(Proxy.NO_PROXY);
      return proxies;
    }

    return defaultProxySelector.select(uri);
  }

  /**
   * Called when a connection attempt fails; forwards the call to the default ProxySelector.
   */
  @Override
  public void connectFailed(URI uri, SocketAddress socketAddress, IOException ioException) {
    defaultProxySelector.connectFailed(uri, socketAddress, ioException);
  }

  private boolean isLocalOrLoopbackHost(String host) {
    try {
      // A null host resolves to the loopback address, so a URI without a host gets NO_PROXY.
      InetAddress addr = InetAddress.getByName(host);
      return addr.equals(localhost) || (addr.equals(loopbackAddress));
    } catch (UnknownHostException e) {
      // Do nothing. If the host can't be resolved, return false.
    }
    return false;
  }
}
