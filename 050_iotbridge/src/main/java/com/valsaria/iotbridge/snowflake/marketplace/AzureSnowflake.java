/*
 * Decides whether the Azure VM it runs on qualifies. It passes at once when the instance metadata
 * reports the CLS_ALLOWED_SUBSCRIPTION_ID subscription. Otherwise the VM plan's product must
 * contain IBSNOW_PRODUCT_CODE and its publisher must equal CIRRUS_LINK_PUBLISHER.
 */
package com.valsaria.iotbridge.snowflake.marketplace;

import com.valsaria.common.azure.util.AzureIdmsUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AzureSnowflake {
    private static Logger logger = LoggerFactory.getLogger(AzureSnowflake.class.getName());

    private static final String IBSNOW_PRODUCT_CODE = "ibsnow";
    private static final String CIRRUS_LINK_PUBLISHER = "cirruslinksolutions1598993297919";
    private static final String CLS_ALLOWED_SUBSCRIPTION_ID = "<AZURE_SUBSCRIPTION_ID>";

    public static boolean verify() {
        // Easy pass if on the allowed subscription
        try {
            String subId = AzureIdmsUtils.getSubscriptionId();
            if (CLS_ALLOWED_SUBSCRIPTION_ID.equals(subId)) {
                return true;
            }
        } catch (Exception e) {
            // A failed subscription lookup is only traced, and the code falls through to the plan
            // check.
            logger.trace("Unable to get the subscription ID associated with this instance");
        }
        try {
            String product = AzureIdmsUtils.getVmInstancePlan().getProduct();
            String publisher = AzureIdmsUtils.getVmInstancePlan().getPublisher();
            // The product uses a substring match and the publisher an exact match. A null product
            // throws here, lands in the catch and yields false.
            if (!product.contains(IBSNOW_PRODUCT_CODE) || !CIRRUS_LINK_PUBLISHER.equals(publisher)) {
                return false;
            }
        } catch (Exception e) {
            logger.debug("Unable to find Azure VM instance product or publisher plan data");
            return false;
        }
        return true;
    }
}
