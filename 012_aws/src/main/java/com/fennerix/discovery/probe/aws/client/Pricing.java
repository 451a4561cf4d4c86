package com.fennerix.discovery.probe.aws.client;

/**
 * Wraps no SDK client, so there is nothing for testAccess to probe.
 */
public class Pricing extends AWSClient {
    // No access check is performed for the pricing client.
    @Override
    public void testAccess() {
    }
}
