/*
 * Carries one flow-document connection with its credentials: the document's connection key, its
 * resolved attributes, a user name, a password, and embed and oAuth flags held as the strings true
 * or false. VizportalFlowConnectionsService builds these only for connections that have keychain
 * attributes. The fields are not changed after construction.
 */
package com.vallalor.loom.floweditor.services.connections;

import java.util.Map;

public final class FlowDataConnection {
  private String docConnectionLuid;
  private Map<String, String> connectionAttributes;
  private String name;
  private String password;
  private String embed;
  private String oAuth;

  public FlowDataConnection(
      String docConnectionLuid,
      Map<String, String> connectionAttributes,
      String name,
      String password,
      String embed,
      String oAuth) {
    this.docConnectionLuid = docConnectionLuid;
    this.connectionAttributes = connectionAttributes;
    this.embed = embed;
    this.name = name;
    this.password = password;
    this.oAuth = oAuth;
  }

  public String getDocConnectionLuid() {
    return docConnectionLuid;
  }

  public Map<String, String> getConnectionAttributes() {
    return connectionAttributes;
  }

  public String getPassword() {
    return password;
  }

  public String getoAuth() {
    return oAuth;
  }

  public String getEmbed() {
    return embed;
  }

  public String getName() {
    return name;
  }
}
