package com.fennerix.discovery.probe.aws.fetch.s3;

import com.fennerix.discovery.probe.aws.client.S3;
import com.fennerix.discovery.probe.aws.fetch.FetchTask;

/**
 * Base for S3 fetch tasks; the client is fixed at construction.
 */
public abstract class S3FetchTask<T> extends FetchTask<T> {
    
    protected final S3 s3;

    public S3FetchTask(S3 s3) {
        this.s3 = s3;
    }
}
