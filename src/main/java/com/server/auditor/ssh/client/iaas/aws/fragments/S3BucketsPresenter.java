/*
 * Contract between the bucket list screen and its presenter: create binds the View, onResume
 * starts a listing with the given credentials and region, and View receives the states to show.
 */
package com.server.auditor.ssh.client.iaas.aws.fragments;

import com.server.auditor.ssh.client.models.HostBucketWrapper;

import java.util.List;

public interface S3BucketsPresenter {

    void create(View view);

    void onRefresh();

    void onResume(String accessKey, String secretKey, String regionName);

    interface View {

        void showEmptyState();

        void showBuckets(List<? extends HostBucketWrapper> buckets);

        void showLoading();

        void showOfflineError();
    }
}
