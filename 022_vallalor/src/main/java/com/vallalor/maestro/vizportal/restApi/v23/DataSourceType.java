/*
 * Immutable id, name and content URL of a published datasource, copied out of the 3.4 JAXB type
 * into a small value object for 2.3 callers.
 */
package com.vallalor.maestro.vizportal.restApi.v23;

/**
 * A published datasource as the 2.3 REST API describes it.
 */
public class DataSourceType {

    private final String id;
    private final String name;
    private final String contentUrl;

    public DataSourceType(String id, String name, String contentUrl) {
        this.id = id;
        this.name = name;
        this.contentUrl = contentUrl;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getContentUrl() {
        return contentUrl;
    }
}
