package com.vallalor.loom.nodeLoaders;

/**
 * Loads a published data source input node: like a table of a database, its fields and keys come from the data
 * source's connection.
 */
public class LoadSqlProxyDefaultLoader extends LoadSqlDefaultLoader {
}
