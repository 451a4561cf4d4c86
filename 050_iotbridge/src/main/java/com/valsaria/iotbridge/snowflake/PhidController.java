/*
 * Holds the bridge's state as the primary host (PHID): online while the warehouse takes data,
 * offline otherwise, starting offline. Each change is logged with its reason.
 */
package com.valsaria.iotbridge.snowflake;

import com.valsaria.iotbridge.snowflake.model.PhidStateChangeReason;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PhidController {

    private static Logger logger = LoggerFactory.getLogger(PhidController.class.getName());

    private volatile boolean online = false;

    public boolean isOnline() {
        return online;
    }

    public synchronized void setOnline(PhidStateChangeReason reason) {
        if (!online) {
            logger.info("Primary host going online: {}", reason);
        }
        online = true;
    }

    public synchronized void setOffline(PhidStateChangeReason reason) {
        if (online) {
            logger.info("Primary host going offline: {}", reason);
        }
        online = false;
    }
}
