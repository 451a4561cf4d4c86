/*
 * Holds the attribute-map keys that the credential providers use to read the username, server,
 * instance URL, class name and access token.
 */
package com.vallalor.loom.salesforce.security;

public final class Attributes {
  public static final String SERVER_ATTRIBUTE = "server";
  public static final String INSTANCE_URL_ATTRIBUTE = "instanceurl";
  public static final String USERNAME_ATTRIBUTE = "username";
  public static final String CLASS_NAME_ATTRIBUTE = "class";
  public static final String ACCESS_TOKEN_ATTRIBUTE = "ACCESSTOKEN";

  private Attributes() {}
}
