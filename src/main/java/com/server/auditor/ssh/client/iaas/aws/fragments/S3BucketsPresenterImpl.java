/*
 * Presenter, kept alive as a ViewModel, that loads S3 buckets through an interactor and turns the
 * interactor's callbacks into view states. create must set the view before any callback arrives,
 * because every callback uses it directly. onResume stores the credentials and starts a load,
 * while onRefresh reloads with those stored values and does nothing until onResume has run once.
 * When the ViewModel is cleared, the interactor is cancelled.
 */
package com.server.auditor.ssh.client.iaas.aws.fragments;

import androidx.lifecycle.ViewModel;

import com.server.auditor.ssh.client.models.HostBucketWrapper;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class S3BucketsPresenterImpl extends ViewModel
        implements S3BucketsPresenter, S3BucketsInteractor.Callback {

    private final S3BucketsInteractor s3BucketsInteractor;
    private S3BucketsPresenter.View view;

    private String secretKey;
    private String accessKey;
    private String regionName;

    public S3BucketsPresenterImpl() {
        // The presenter registers itself as the interactor's callback, so results come back
        // through onLoading, onBucketsResponse and onOfflineError.
        s3BucketsInteractor = new S3BucketsInteractorImpl(this);
    }

    private void loadBuckets(final String accessKey, final String secretKey,
                            final String regionName) {
        s3BucketsInteractor.loadBuckets(accessKey, secretKey, regionName);
    }

    @Override
    public void create(S3BucketsPresenter.View view) {
        this.view = view;
    }

    @Override
    public void onBucketsResponse(List<? extends HostBucketWrapper> buckets) {
        // An empty result shows the empty state rather than an empty bucket list.
        if (buckets.isEmpty()) {
            view.showEmptyState();
        } else {
            view.showBuckets(buckets);
        }
    }

    @Override
    protected void onCleared() {
        s3BucketsInteractor.cancel();
        super.onCleared();
    }

    @Override
    public void onLoading() {
        view.showLoading();
    }

    @Override
    public void onOfflineError() {
        view.showOfflineError();
        view.showEmptyState();
    }

    @Override
    public void onRefresh() {
        if (accessKey != null && secretKey != null && regionName != null)
            loadBuckets(accessKey, secretKey, regionName);
    }

    @Override
    public void onResume(String accessKey, String secretKey, String regionName) {
        Intrinsics.checkNotNullParameter(accessKey, "accessKey");
        Intrinsics.checkNotNullParameter(secretKey, "secretKey");
        Intrinsics.checkNotNullParameter(regionName, "regionName");
        this.accessKey = accessKey;
        this.secretKey = secretKey;
        this.regionName = regionName;
        loadBuckets(accessKey, secretKey, regionName);
    }
}
