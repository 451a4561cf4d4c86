package com.vallalor.loom.nativeApi;

import com.google.common.annotations.VisibleForTesting;

import java.lang.reflect.Proxy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the process-wide INativeApi. It is either a plain MinervaClientApi or one wrapped in the
 * session-refreshing proxy.
 */
public class NativeApiSingleton {
    public static final Logger logger = LoggerFactory.getLogger(NativeApiSingleton.class);
    // Implementation of the native API that this wrapper delegates calls to
    private static volatile INativeApi instance = null;

    /**
     * Replaces whatever instance is held, including one injected through setInstance, with a fresh
     * MinervaClientApi behind the proxy.
     */
    public static synchronized void setIRefreshSessionOnInstance(IManageSession iManageSession) {
        instance = (INativeApi) Proxy.newProxyInstance(NativeApiSingleton.class.getClassLoader(),
                new Class[] { INativeApi.class }, new MinervaClientApiProxy(new MinervaClientApi(), iManageSession));
        logger.info("NativeApiSingleton is now proxied through MinervaClientApiProxy");
    }

    /**
     * Creates a plain instance only if none is held yet. getInstance calls it only after seeing
     * null.
     */
    private static synchronized void createInstance() {
        if (instance != null) {
            return;
        }
        instance = new MinervaClientApi();
        logger.info("NativeApiSingleton is instantiated using minerva client.");
    }

    /**
     * Retrieve the instance of the native api wrapper singleton, creating a plain MinervaClientApi on first use.
     */
    public static INativeApi getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    @VisibleForTesting
    public static synchronized void resetInstanceForTesting() {
        instance = null;
    }

    @VisibleForTesting
    // This should ONLY be used for unit testing to inject mocks needed for unit tests.
    public static synchronized void setInstance(INativeApi newInstance) {
        NativeApiSingleton.instance = newInstance;
    }
}
