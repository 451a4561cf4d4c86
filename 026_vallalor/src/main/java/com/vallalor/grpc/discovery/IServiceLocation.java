/*
 * Declares a read-only host and port pair for reaching a service instance.
 */
package com.vallalor.grpc.discovery;

import javax.annotation.concurrent.Immutable;

@Immutable
public interface IServiceLocation {
  String getHost();

  int getPort();
}
