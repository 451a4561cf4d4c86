/*
 * Maps an OAuth-style token response into a read-only object. Jackson builds it through the
 * @JsonCreator constructor, which takes the snake_case keys access_token, instance_url,
 * token_type, issued_token_type and expires_in. The getters expose the stored values unchanged.
 */
package com.vallalor.loom.dataCloud.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class DataCloudAccessToken
{

  private String dcAccessToken;

  private String dcInstanceUrl;

  private String tokenType;

  private String issuedTokenType;

  private int expiresIn;

  /**
   * Jackson passes each named JSON key to the matching parameter. If expires_in is absent, the
   * primitive int parameter receives 0 by Jackson's default rather than failing.
   */
  @JsonCreator
  public DataCloudAccessToken(
      @JsonProperty("access_token") String dcAccessToken,
      @JsonProperty("instance_url") String dcInstanceUrl,
      @JsonProperty("token_type") String tokenType,
      @JsonProperty("issued_token_type") String issuedTokenType,
      @JsonProperty("expires_in") int expiresIn)
  {
    this.dcAccessToken = dcAccessToken;
    this.dcInstanceUrl = dcInstanceUrl;
    this.tokenType = tokenType;
    this.issuedTokenType = issuedTokenType;
    this.expiresIn = expiresIn;
  }

  public String getDcAccessToken() {
    return dcAccessToken;
  }

  public String getDcInstanceUrl()
  {
    return dcInstanceUrl;
  }

  public String getTokenType()
  {
    return tokenType;
  }

  public  String getIssuedTokenType()
  {
    return  issuedTokenType;
  }

  /**
   * Returns the raw expires_in number as received; the class does no conversion to a time or
   * instant.
   */
  public int getExpiresIn()
  {
    return  expiresIn;
  }

}
