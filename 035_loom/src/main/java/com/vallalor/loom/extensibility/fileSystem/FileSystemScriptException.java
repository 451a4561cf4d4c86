/*
 * Plugin execution exception whose constructors take the resource bundle first but pass it second
 * to the base constructor, after the property.
 */
package com.vallalor.loom.extensibility.fileSystem;

import com.vallalor.loom.plugin.PluginExecutionException;

@SuppressWarnings("WeakerAccess")
class
FileSystemScriptException extends PluginExecutionException {

	FileSystemScriptException(String bundle, String property, String messageId, Object... args) {
		super(property, bundle, messageId, args);
	}

	FileSystemScriptException(String bundle, String property, String messageId) {
		super(property, bundle, messageId);
	}
}
