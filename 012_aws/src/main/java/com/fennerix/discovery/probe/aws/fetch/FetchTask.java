/*
 * Base for tasks that fetch one kind of AWS data when called, giving each subclass a logger named
 * for its concrete class, its own ErrorHandler, and an abort flag set by abort() and read through
 * isAborted().
 */
package com.fennerix.discovery.probe.aws.fetch;

import com.fennerix.discovery.probe.aws.ErrorHandler;
import com.fennerix.logging.Logger;
import com.fennerix.logging.LoggerFactory;

import java.util.concurrent.Callable;

public abstract class FetchTask<T> implements Callable<T> {
	
	protected Logger log = LoggerFactory.getLogger(getClass());
	protected final ErrorHandler eh = new ErrorHandler();
	private boolean isAborted = false;

	public void abort() {
		this.isAborted = true;
	}
	
	public boolean isAborted() {
		return isAborted;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName();
	}
	
}
