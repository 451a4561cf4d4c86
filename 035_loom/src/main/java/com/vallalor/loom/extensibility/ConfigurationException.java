/*
 * Unchecked exception naming a configuration property and a message id; FileBasedExecutorFactory
 * copies both into its own plugin exception.
 */
package com.vallalor.loom.extensibility;

public class ConfigurationException extends RuntimeException {

	private final String property;
	private final String messageId;

	public ConfigurationException(String property, String messageId) {
		this.property = property;
		this.messageId = messageId;
	}

	public String getProperty() {
		return property;
	}

	public String getMessageId() {
		return messageId;
	}
}
