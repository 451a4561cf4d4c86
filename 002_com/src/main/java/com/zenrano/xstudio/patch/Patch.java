package com.zenrano.xstudio.patch;

/** A database upgrade step, loaded by name by MaintenanceActions.applyPatch. */
public interface Patch {

	/** Applies the patch; 0 on success, -1 on failure. */
	int apply();
}
