/*
 * Connection details for a cache: host, named pipe, port, address family flag, protocol and
 * database name.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class CacheConnectionInfoPresModel extends BasePresentationModel {
  @JsonProperty("cacheHost")
  public String host;

  @JsonProperty("cacheNamedPipe")
  public String namedPipe;

  /**
   * port and cacheAddressIsIpv6 are primitives, so NON_NULL never drops them: they appear as 0 and
   * false when unset, while the string fields vanish when null.
   */
  @JsonProperty("cachePort")
  public int port;

  @JsonProperty("cacheAddressIsIpv6")
  public boolean cacheAddressIsIpv6;

  @JsonProperty("cacheConnectionProtocol")
  public String protocol;

  @JsonProperty("databaseName")
  public String dBName;
}
