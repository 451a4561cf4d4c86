/*
 * Supplies an IConfig that opens everything: input and output nodes each get a one-entry
 * allowed-path list, and local paths are permitted for both, through a shared static INSTANCE.
 */
package com.vallalor.loom.lang.api;

import com.vallalor.loom.common.IConfig;

import java.util.Collections;
import java.util.List;

public class AllowAllPathsConfig implements IConfig {
	public static AllowAllPathsConfig INSTANCE = new AllowAllPathsConfig ();

	@Override
	public List<String> getInputNodeAllowedPaths() {
		// Collections.singletonList is immutable, so callers cannot add further paths to this
		// list.
		return Collections.singletonList( "" );
	}

	@Override
	public List<String> getOutputNodeAllowedPaths() {
		return Collections.singletonList( "" );
	}

	@Override
	public boolean getOutputNodeAllowLocalPath() {
		return true;
	}

	@Override
	public boolean getInputNodeAllowLocalPath() {
		return true;
	}
}
