package com.vallalor.loom.common;

import java.nio.file.Paths;
import java.util.UUID;

public final class HyperRepository
{
    /**
     * Directory path for storing .hyper files.
     */
    public static final String DATABASE_PATH =
            Paths.get(System.getProperty("java.io.tmpdir"), "Maestro" + UUID.randomUUID().toString()).toString();

    public static Boolean useTcp()
    {
        // lookupEnvOrProp will look for environment variables and system properties
        String useTcpStr = OsUtils.lookupEnvOrProp("useTcp", "true");
        // The default is "true". Boolean.valueOf returns true only for "true" in any case, and
        // every other value gives false.
        return Boolean.valueOf(useTcpStr);
    }



    private HyperRepository()
    {
    }
}
