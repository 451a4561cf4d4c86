package com.vallalor.loom.extensibility.security.basicAuth;

/*
  Maestro relies on the data entered in the constructor data JSON object.
  The constructor data JSON object contains several keys, a subset of which
  are processed on the front-end:

  {
    connectionUsername: 'username',
    connectionPassword: 'password',
    connectionData: {
        [key]: [value]
    }

  }

  Connection data keys used by Datasource Connectors are defined within this class.
  These hard-coded values should only change if the connector definitions change.
  The keys above connectionUsername/Password are not dynamic and do not need a new template.

  The following keys are partially processed on the front-end
  to apply specific encryption, but this key set will never change.
  connectionUsername
  connectionPassword
  connectionData
 */

public class BasicAuthConfigKeys {
  /*
    Below keys are not meant to change due to a Maestro change. All constructor data JSON keys
    are dynamic and passed to Maestro from front-end. These keys are part of the constructor data
    JSON object; however we expect the connector definition to use these keys within those objects.
    Do not refactor or change these without also updating datasource connectors/templates.
   */
  public static final String HOST_KEY = "host";
  /**
   * BasicAuthConfiguration parses this as an integer. A missing or blank value leaves the port
   * null, which its constructor rejects.
   */
  public static final String PORT_KEY = "port";
  /**
   * Also parsed as an integer, but unlike the port it may be absent.
   */
  public static final String ARROW_FLIGHT_PORT_KEY = "arrowFlightPort";
  public static final String USERNAME_KEY = "username";
  /**
   * Read from the secure store; all the other keys here are read from the regular store.
   */
  public static final String PASSWORD_KEY = "password";

  public static final String CERTIFICATE_KEY = "sslCertificate";
  public static final String CONNECTION_TIMEOUT_KEY = "connectionTimeOutMS";

  private BasicAuthConfigKeys() {}
}
