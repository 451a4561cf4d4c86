/*
 * Pairs a configuration supplier with a flag that says whether scripts may run; the constructor is
 * private, so the two static methods are the only way to build one.
 */
package com.vallalor.loom.extensibility;

import java.util.function.Supplier;

public class BackendConfiguration<T> {

	private final boolean areScriptsAllowed;
	private final Supplier<T> configuration;

	private BackendConfiguration(Supplier<T> configuration, boolean areScriptsAllowed) {
		this.configuration = configuration;
		this.areScriptsAllowed = areScriptsAllowed;
	}

	public static <T> BackendConfiguration<T> config(Supplier<T> configuration) {
		return new BackendConfiguration<>(configuration, true);
	}

	/**
	 * The supplier here yields null, so callers should check areScriptsAllowed before reading the
	 * configuration.
	 */
	public static <T> BackendConfiguration<T> disabledScriptsConfig() {
		return new BackendConfiguration<>(() -> null, false);
	}

	/**
	 * The supplier runs on every call, so any exception it throws surfaces here.
	 */
	public T getConfiguration() {
		return configuration.get();
	}

	public boolean areScriptsAllowed() {
		return areScriptsAllowed;
	}

}
