package com.vallalor.loom.lang.api.publishmodel;

/**
 * This abstract type represents a request payload sent when publishing a data source to a third
 * party system.
 */
public abstract class PublishToThirdPartyRequestModel {}
