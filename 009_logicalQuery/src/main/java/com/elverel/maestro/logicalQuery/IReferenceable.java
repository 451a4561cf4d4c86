package com.elverel.maestro.logicalQuery;

/**
 * Tag interface used as a placeholder for any node that can be referenced by other elements of the system.
 */
public interface IReferenceable { }
