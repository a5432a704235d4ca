/*
 * Runs each bucket listing as a task on a shared cached thread pool and posts its outcome to the
 * main thread through a Handler. loadBuckets first cancels any earlier task and drops its queued
 * callbacks, so only the latest request can reach the callback. cancel does the same on its own.
 */
package com.server.auditor.ssh.client.iaas.aws.fragments;

import android.os.Handler;
import android.os.Looper;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.Bucket;
import com.server.auditor.ssh.client.models.HostBucketWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Lists the account's S3 buckets off the main thread and reports back on it. A failed request (no
 * connection, or credentials S3 refuses) or a region the SDK doesn't know is reported as the
 * offline error.
 */
public final class S3BucketsInteractorImpl implements S3BucketsInteractor {

    /**
     * Static, so all instances share one pool, whose threads are created on demand and reused.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private final Callback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Future<?> pending;

    public S3BucketsInteractorImpl(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void loadBuckets(String accessKey, String secretKey, String regionName) {
        // Cancelling first keeps a slow earlier request from replacing a newer result.
        cancel();
        callback.onLoading();
        pending = executor.submit(() -> {
            List<HostBucketWrapper> buckets = new ArrayList<>();
            try {
                AmazonS3Client client = new AmazonS3Client(new BasicAWSCredentials(accessKey, secretKey),
                        Region.getRegion(Regions.fromName(regionName)));
                for (Bucket bucket : client.listBuckets()) {
                    buckets.add(new HostBucketWrapper(bucket));
                }
            } catch (AmazonClientException | IllegalArgumentException e) {
                mainHandler.post(callback::onOfflineError);
                return;
            }
            // Reached only when the listing succeeded. An account with no buckets posts an empty
            // list.
            mainHandler.post(() -> callback.onBucketsResponse(buckets));
        });
    }

    @Override
    public void cancel() {
        if (pending != null) {
            pending.cancel(true);
            pending = null;
        }
        // A null token removes every pending message on this handler. That drops results already
        // posted but not yet run, which interrupting the task cannot stop.
        mainHandler.removeCallbacksAndMessages(null);
    }
}
