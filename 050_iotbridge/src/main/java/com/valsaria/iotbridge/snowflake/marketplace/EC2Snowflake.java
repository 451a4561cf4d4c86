/*
 * Decides whether an EC2 instance qualifies. Hosts not on AWS fail at once, and EC2.verify()
 * returning true is enough. Otherwise the instance-metadata product codes must include
 * IBSNOW_PRODUCT_CODE.
 */
package com.valsaria.iotbridge.snowflake.marketplace;

import com.valsaria.common.aws.util.Ec2InstanceUtils;
import com.valsaria.iotbridge.common.aws.marketplace.EC2;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.amazon.awssdk.regions.internal.util.EC2MetadataUtils;

public class EC2Snowflake extends EC2 {
    private static Logger logger = LoggerFactory.getLogger(EC2.class.getName());

    private static final String IBSNOW_PRODUCT_CODE = "<AWS_MARKETPLACE_PRODUCT_CODE>";

    public static boolean verify() {
        if (!Ec2InstanceUtils.isRunningOnAws()) {
            logger.debug("Instance is not running on AWS");
            return false;
        }
        // When this base check passes, the metadata product codes are never read.
        if (EC2.verify()) {
            return true;
        }
        // Check ec2 codes
        try {
            // An empty or non-matching code list gives false. Any exception from the metadata
            // lookup is logged and also ends in false.
            List<String> ec2Codes = EC2MetadataUtils.getProductCodes();
            boolean found = false;
            for (String ec2Code : ec2Codes) {
                if (IBSNOW_PRODUCT_CODE.equals(ec2Code)) {
                    found = true;
                    break;
                }
            }
            return found;
        } catch (Exception e) {
            logger.error("Unable to find product code");
        }
        return false;
    }
}
