/*
 * Exposes only the name of an AWS SDK S3 Bucket, read from the wrapped bucket on each call.
 */
package com.server.auditor.ssh.client.models;

import com.amazonaws.services.s3.model.Bucket;

/**
 * An S3 bucket that hosts can be imported from.
 */
public class HostBucketWrapper {

    private final Bucket bucket;

    public HostBucketWrapper(Bucket bucket) {
        this.bucket = bucket;
    }

    public String getName() {
        return bucket.getName();
    }
}
