/*
 * Base type for cache request replies, carrying a state object that is kept out of JSON. The type
 * annotation writes a logical type name into the cacheResponseType property, so subclasses can be
 * told apart when they are read back.
 */
package com.vallalor.loom.rest.api.cacheRequest;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.vallalor.loom.rest.api.CacheRequestState;

import javax.annotation.Nullable;

@JsonTypeInfo(
  use = JsonTypeInfo.Id.NAME,
  include = JsonTypeInfo.As.PROPERTY,
  property = "cacheResponseType"
)
public class CacheRequestResponse {

    @JsonIgnore
    protected CacheRequestState state;

    public CacheRequestState getState() {
        return state;
    }

    public CacheRequestResponse setState(@Nullable CacheRequestState result) {
        this.state = result;
        return this;
    }
}
