/*
 * Product name, which can be renamed, user agent and Prep environment.
 */
package com.vallalor.loom.common.config;

public interface IProductConfig
{
    String getName();

    void setName(String productName);

    String getUserAgent();

    PrepEnvironment getPrepEnvironment();
}
