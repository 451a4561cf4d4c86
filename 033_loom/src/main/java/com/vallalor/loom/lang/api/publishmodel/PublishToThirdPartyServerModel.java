package com.vallalor.loom.lang.api.publishmodel;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import javax.annotation.concurrent.Immutable;

/**
 * This abstract class captures the metadata required to publish to a third party server
 * application. For all such applications, this will capture things like the access-tokens required
 * to make requests to the third party application as well as the instance to be used.
 */
@JsonTypeInfo(
    use = JsonTypeInfo.Id.MINIMAL_CLASS,
    include = JsonTypeInfo.As.PROPERTY,
    property = "publishToThirdPartyServerModelType")
@Immutable
public abstract class PublishToThirdPartyServerModel {}
