/*
 * Holds basic-authentication connection settings, built either from explicit values or from the
 * contents of a regular store and a secure store. Construction requires a non-blank host and a
 * port. Map-built instances parse the port numbers from strings and use the default timeouts.
 * Equality, hashing and the cache key all depend on host, port, username, password and
 * certificate, and ignore the Arrow Flight port and both timeouts.
 */
package com.vallalor.loom.extensibility.security.basicAuth;

import com.vallalor.loom.extensibility.ConfigurationException;
import com.vallalor.loom.extensibility.security.CredentialsConfiguration;

import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * Class containing a predefined set of basic authentication connection info fields.
 */
public class BasicAuthConfiguration implements CredentialsConfiguration {
  /**
   * These two values are the property and message key passed to ConfigurationException when host
   * or port is missing.
   */
  private static final String CONFIG_EMPTY_PROPERTY = "config";
  private static final String INVALID_PORT_KEY = "InvalidPortFormat";
  private static final String CONFIG_EMPTY_KEY = "EmptyConfiguration";

  // 5 seconds in milliseconds
  private static final Integer DEFAULT_CONNECTION_TIMEOUT = 5 * 1000;
  private static final Integer DEFAULT_EXECUTION_TIMEOUT = 0; // infinite, no timeout (default)
  private final String host;
  private final Integer port;
  private final Integer arrowFlightPort;
  private final String username;
  private final String password;
  private final String certificate;
  private final Integer connectionTimeout;
  private final Integer executionTimeout;

  public BasicAuthConfiguration(
      String host,
      Integer port,
      Integer arrowFlightPort,
      String username,
      String password,
      String certificate,
      Integer connectionTimeout,
      Integer executionTimeout
  ) {

    // Only host and port are validated. Username, password, certificate and the timeouts may be
    // null. For example, host "db" with a null port throws ConfigurationException("config",
    // "EmptyConfiguration").
    if (port != null && !StringUtils.isBlank(host)) {
      this.host = host;
      this.port = port;
      this.arrowFlightPort = arrowFlightPort;
      this.username = username;
      this.password = password;
      this.certificate = certificate;
      this.connectionTimeout = connectionTimeout;
      this.executionTimeout = executionTimeout;
    } else {
      throw new ConfigurationException(
              CONFIG_EMPTY_PROPERTY,
              CONFIG_EMPTY_KEY);
    }
  }

  /**
   * Creates new instance of the class using a regular and secure store
   */
  public BasicAuthConfiguration(Map<String, String> regularStoreData, Map<String, String> secureStoreData) {
    // The password is the only value read from the secure map. Everything else comes from the
    // regular map, and the timeouts are fixed at 5000 ms and 0. A missing or blank port string
    // becomes null here and is then rejected by the delegated constructor.
    this(
        regularStoreData.get(BasicAuthConfigKeys.HOST_KEY),
        getIntSafe(regularStoreData, BasicAuthConfigKeys.PORT_KEY),
        getIntSafe(regularStoreData, BasicAuthConfigKeys.ARROW_FLIGHT_PORT_KEY),
        regularStoreData.get(BasicAuthConfigKeys.USERNAME_KEY),
        secureStoreData.get(BasicAuthConfigKeys.PASSWORD_KEY),
        regularStoreData.get(BasicAuthConfigKeys.CERTIFICATE_KEY),
        DEFAULT_CONNECTION_TIMEOUT,
        DEFAULT_EXECUTION_TIMEOUT
    );
  }

  public String getHost() {
    return host;
  }

  public Integer getPort() {
    return port;
  }

  public Integer getArrowFlightPort() {
    return arrowFlightPort;
  }

  public String getUsername() {
    return username;
  }

  public String getPassword() {
    return password;
  }

  public String getCertificate() {
    return certificate;
  }

  public Integer getConnectionTimeout() {
    return connectionTimeout;
  }

  public Integer getExecutionTimeout() {
    return executionTimeout;
  }

  /**
   * A null, empty or whitespace-only certificate counts as no certificate.
   */
  public boolean hasCertificate() {
    return !StringUtils.isBlank(this.certificate);
  }

  @Override
  public String getUniqueKey() {
    // Null fields are rendered as the text "null". For example, host "h", port 5432, no
    // certificate, user "u" and password "p" give "h/5432/null/u/p".
    return String.format(
        "%s/%s/%s/%s/%s",
        this.host,
        this.port,
        this.certificate,
        this.username,
        this.password
    );
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }

    BasicAuthConfiguration that = (BasicAuthConfiguration) obj;
    // Two configurations that differ only in Arrow Flight port or timeouts compare equal.
    return  Objects.equals(this.port, that.port) &&
        Objects.equals(this.host, that.host) &&
        Objects.equals(this.username, that.username) &&
        Objects.equals(this.password, that.password) &&
        Objects.equals(this.certificate, that.certificate);
  }

  @Override
  public int hashCode() {
    // This hashes exactly the fields compared in `equals`, which keeps equal objects' hash codes
    // equal.
    return Objects.hash(this.host, this.port, this.username, this.password, this.certificate);
  }

  /**
   * A missing or blank value returns null. Any other value must parse as a whole int: for example,
   * "8080" gives 8080, while "80a" or " 8080" throws ConfigurationException with the requested key
   * and "InvalidPortFormat". This applies to both the port and the Arrow Flight port.
   */
  private static Integer getIntSafe(Map<String, String> extensibilityData, String key) {
    String rawData = extensibilityData.get(key);
    if (StringUtils.isBlank(rawData)) {
      return null;
    }

    try {
      return Integer.parseInt(rawData);
    } catch (NumberFormatException ex) {
      throw new ConfigurationException(key, INVALID_PORT_KEY);
    }
  }
}
