package com.vallalor.loom.lang.api;

import java.util.Deque;

/**
 * Represents an entry in a tree or graph which can be visited.
 */
public interface Visitable {
	/**
	 * The successor elements.
	 *
	 * @return the successors of this entry
	 */
	Deque<Visitable> children();

	/**
	 * Cache the hash of this node
	 */
	void cacheHashCode();
}
