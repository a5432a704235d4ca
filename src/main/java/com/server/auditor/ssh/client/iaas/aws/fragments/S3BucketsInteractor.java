/*
 * Contract for loading the S3 buckets for a set of credentials and a region. Callback receives the
 * loading signal, the bucket list or an offline error.
 */
package com.server.auditor.ssh.client.iaas.aws.fragments;

import com.server.auditor.ssh.client.models.HostBucketWrapper;

import java.util.List;

public interface S3BucketsInteractor {

    void loadBuckets(String accessKey, String secretKey, String regionName);

    void cancel();

    interface Callback {

        void onBucketsResponse(List<? extends HostBucketWrapper> buckets);

        void onLoading();

        void onOfflineError();
    }
}
