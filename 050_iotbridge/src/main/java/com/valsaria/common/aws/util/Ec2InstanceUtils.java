/*
 * Reads this host's EC2 instance metadata through the AWS SDK, which honours the setting
 * aws.ec2MetadataServiceEndpoint (AWS_EC2_METADATA_SERVICE_ENDPOINT). Every lookup gives null when
 * the metadata cannot be had, which is taken to mean the host is not on AWS.
 */
package com.valsaria.common.aws.util;

import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.amazon.awssdk.regions.internal.util.EC2MetadataUtils;

public final class Ec2InstanceUtils {

    private static Logger logger = LoggerFactory.getLogger(Ec2InstanceUtils.class.getName());

    private Ec2InstanceUtils() {
    }

    public static boolean isRunningOnAws() {
        return getInstanceId() != null;
    }

    public static String getInstanceId() {
        return lookup("instance-id", EC2MetadataUtils::getInstanceId);
    }

    public static String getPlacementRegion() {
        return lookup("region", EC2MetadataUtils::getEC2InstanceRegion);
    }

    public static String getInstanceType() {
        return lookup("instance-type", EC2MetadataUtils::getInstanceType);
    }

    private static String lookup(String name, Supplier<String> metadata) {
        try {
            return metadata.get();
        } catch (Exception e) {
            logger.debug("Unable to read the EC2 instance metadata {}: {}", name, e.getMessage());
            return null;
        }
    }
}
