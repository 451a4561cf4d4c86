/*
 * Common base for service wrappers, each supplying its own access check.
 */
package com.fennerix.discovery.probe.aws.client;

public abstract class AWSClient {
    public abstract void testAccess();
}
