package com.zenrano.xapiserver;

/** What a background job reports its progress and its end to (a LongTask). */
public interface ProgressCallback {

	void setProgress(int progress);

	void complete(String output);

	void failWithException(Exception exception);
}
