package com.vallalor.loom.common;

import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Debug
{
    /**
     * This exception is thrown when waiting for a debugger.
     */
    private final static class WaitingForDebuggerException extends Exception
    {
    }

    private static Logger logger = LoggerFactory.getLogger(Debug.class);
    private static volatile Boolean debuggerAttached = false;

    /** Wait for a debugger to be attached to the current process. */
    public static void waitForDebugger(String ... args)
    {
        // Scans the JVM launch options for an "address=" entry, e.g.
        // "-agentlib:jdwp=transport=dt_socket,server=y,address=5005" gives port "5005". If no
        // option matches, the port stays "-1". If several match, the last one wins.
        List<String> props = ManagementFactory.getRuntimeMXBean().getInputArguments();
        String port = "-1";
        final String debugDir = System.getenv("LOOM_DEBUG_DIR");
        // With LOOM_DEBUG_DIR unset, this method returns at once and never blocks.
        if( debugDir == null ) {
            return;
        }
        for(String prop : props){
            if(prop.contains("address")){
                String[] debugArgs = prop.split(",");
                for (String arg: debugArgs){
                    String[] vals = arg.split("=");
                    if (vals[0].equals("address")){
                        port = vals[1];
                    }
                }
            }
        }
        PrintWriter file = null;
        try {
            // The file is named "debug-<port>" and holds the args joined with no separator.
            final Path filePath = Paths.get(debugDir, "debug-"+port);
            file = new PrintWriter(filePath.toString());
            for(String arg : args){
                file.write(arg);
            }
        } catch (Exception e) {
            // A failed write is only logged, and the wait below still happens.
            logger.error("Got exception writing debug file: ", e);
        } finally {
            if (file != null){
                file.close();
            }
        }

        //wait indefinitely until a remote debugger is attached to wake us up.
        logger.info("Waiting for debugger to attach...");
        // Polls once a second until debuggerAttached() is called. An interrupt is swallowed, so it
        // does not end the wait.
        while (!debuggerAttached) {
            try {
                //throw an exception only to record a backtrace to make it easy to see where we waited
                //by glancing at the thread dump
                throw new WaitingForDebuggerException();
            } catch (WaitingForDebuggerException e) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    //do nothing
                }
            }
        }
        logger.info("Debugger attached");
    }

    /**
     * Sets the flag polled by waitForDebugger, which then returns within about one second.
     */
    public static void debuggerAttached() { debuggerAttached = true; }
}
