/*
 * JSON result whose success field reports true; the class has no constructor argument or setter
 * that can change it.
 */
package com.vallalor.loom.rest.vizportal;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nonnull;

public class PublishDatasourceResponse {

  @Nonnull @JsonProperty private boolean success = true;
}
