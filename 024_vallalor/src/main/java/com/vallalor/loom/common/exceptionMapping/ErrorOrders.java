/*
 * Order values for three exception handler groups: resource 0, service 1000, generic 10000.
 */
package com.vallalor.loom.common.exceptionMapping;

public class ErrorOrders {
    public static final int GENERIC_HANDLERS = 10000;
    public static final int SERVICE_HANDLERS = 1000;
    public static final int RESOURCE_HANDLERS = 0;
}
