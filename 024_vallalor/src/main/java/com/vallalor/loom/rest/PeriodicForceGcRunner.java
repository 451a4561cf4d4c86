package com.vallalor.loom.rest;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * If the system property "force-periodic-gc" is set to true, then every 30s, this class will
 * call System.gc.
 * */
public class PeriodicForceGcRunner implements Runnable {
  private static final Logger logger = LoggerFactory.getLogger(PeriodicForceGcRunner.class);
  private Map<String,String> contextMap;

  /**
   * Static utility methods with no dependency on Spring:
   * Check whether periodic garbage collection has been requested through the system property
   * "force-periodic-gc", and if set to true - then the forced GC will run, every 30s,
   * on a thread running behind the scenes.
   */
  public static void checkForPeriodicGc(){
    boolean forceGcPropertyValue = Boolean.parseBoolean(System.getProperty("force-periodic-gc"));
    if (forceGcPropertyValue) {
      PeriodicForceGcRunner forceGcRunner = new PeriodicForceGcRunner();
      Thread forceGcThread = new Thread(forceGcRunner);
      // A daemon thread, so the endless loop never keeps the JVM from exiting.
      forceGcThread.setDaemon(true);
      forceGcThread.start();
    }
  }

  public PeriodicForceGcRunner() {
    // Captures the MDC of the thread that builds the runner, so log lines from the GC thread carry
    // the same context.
    contextMap = MDC.getCopyOfContextMap();
  }


  @Override
  public void run() {
    MDC.setContextMap(contextMap);
    while (true) {
       System.gc();
       try {
         Thread.sleep(30000);
       } catch (InterruptedException e) {
         // An interrupt is only logged; the loop carries on and the thread never stops by itself.
         logger.info("Caught sleep interrupt in force GC thread", e);
       }
    }
  }
}
