/* Stand-in for the node's FBUtilities: the members the backup service calls (getEnvOrDefault is fork-only). */
package org.apache.cassandra.utils;

import org.apache.cassandra.exceptions.ConfigurationException;

public final class FBUtilities
{
    private FBUtilities() {}

    public static int getAvailableProcessors()
    {
        return Integer.getInteger("cassandra.available_processors", Runtime.getRuntime().availableProcessors());
    }

    public static String getEnvOrDefault(String name, String defaultValue)
    {
        String value = System.getenv(name);
        return value != null ? value : defaultValue;
    }

    public static java.security.MessageDigest newMessageDigest(String algorithm)
    {
        try
        {
            return java.security.MessageDigest.getInstance(algorithm);
        }
        catch (java.security.NoSuchAlgorithmException e)
        {
            throw new RuntimeException("the requested digest algorithm (" + algorithm + ") is not available", e);
        }
    }

    public static Class<?> classForName(String classname, String readable) throws ConfigurationException
    {
        try
        {
            return Class.forName(classname);
        }
        catch (ClassNotFoundException | NoClassDefFoundError e)
        {
            throw new ConfigurationException(String.format("Unable to find %s class '%s'", readable, classname), e);
        }
    }
}
