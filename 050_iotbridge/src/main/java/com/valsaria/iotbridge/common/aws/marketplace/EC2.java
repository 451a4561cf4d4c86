/*
 * Decides whether the process runs on an EC2 instance owned by one of three allowed AWS accounts,
 * by reading the account ID from instance metadata and comparing it with fixed constants.
 */
package com.valsaria.iotbridge.common.aws.marketplace;

import com.valsaria.common.aws.util.Ec2InstanceUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.amazon.awssdk.regions.internal.util.EC2MetadataUtils;

public class EC2 {

    private static Logger logger = LoggerFactory.getLogger( EC2.class.getName() );

    private static final String CLS_ALLOWED_ACCOUNT = "<cls-aws-account-id>";
    private static final String IA_ALLOWED_ACCOUNT = "<ia-aws-account-id>";
    private static final String AE_ALLOWED_ACCOUNT = "<ae-aws-account-id>";

    protected static boolean verify() {
        try {
            // Checked first, so the metadata lookup is only attempted when running on AWS.
            if ( !Ec2InstanceUtils.isRunningOnAws() ) {
                logger.debug("Instance is not running on AWS");
                return false;
            }

            String accountId = EC2MetadataUtils.getInstanceInfo().getAccountId();

            // The constants sit on the left of equals, so a null account ID yields false rather
            // than an exception.
            if ( CLS_ALLOWED_ACCOUNT.equals( accountId)
                    || IA_ALLOWED_ACCOUNT.equals( accountId)
                    || AE_ALLOWED_ACCOUNT.equals( accountId)) {
                return true;
            }
        } catch (Exception e) {
            // Any failure during the lookup counts as not verified and is logged only at trace
            // level.
            logger.trace("Unable to get the account ID associated with this instance");
        }
        return false;
    }
}
