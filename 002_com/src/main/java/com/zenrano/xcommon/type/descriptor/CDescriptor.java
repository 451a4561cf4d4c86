package com.zenrano.xcommon.type.descriptor;

/** Base of the small value holders passed between the data layer and its callers. */
public abstract class CDescriptor {
}
