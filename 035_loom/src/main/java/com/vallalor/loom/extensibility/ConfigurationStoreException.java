/*
 * Unchecked exception with no fields or message of its own.
 */
package com.vallalor.loom.extensibility;

public class ConfigurationStoreException extends RuntimeException {
}
