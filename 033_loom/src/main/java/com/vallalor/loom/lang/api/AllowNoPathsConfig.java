/*
 * Supplies an IConfig that grants nothing: empty allowed-path lists for input and output nodes and
 * local paths refused for both, exposed through a shared static INSTANCE.
 */
package com.vallalor.loom.lang.api;

import com.vallalor.loom.common.IConfig;

import java.util.Collections;
import java.util.List;

public class AllowNoPathsConfig implements IConfig {
	public static AllowNoPathsConfig INSTANCE = new AllowNoPathsConfig ();

	@Override
	public List<String> getInputNodeAllowedPaths() {
		// Collections.emptyList is immutable, so callers must not try to add entries.
		return Collections.emptyList();
	}

	@Override
	public List<String> getOutputNodeAllowedPaths() {
		return Collections.emptyList();
	}

	@Override
	public boolean getOutputNodeAllowLocalPath() {
		return false;
	}

	@Override
	public boolean getInputNodeAllowLocalPath() {
		return false;
	}
}
