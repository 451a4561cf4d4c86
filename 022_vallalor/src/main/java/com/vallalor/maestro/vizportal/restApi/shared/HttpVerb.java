/*
 * HTTP methods for REST requests; each name is passed to Spring's HttpMethod.valueOf.
 */
package com.vallalor.maestro.vizportal.restApi.shared;
public enum HttpVerb { GET, POST, PUT, DELETE }
