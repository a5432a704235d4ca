/*
 * Form for the AWS S3 import. When the view is created, it fills the access key, secret key and
 * region fields from AwsCredentialsViewModel and registers itself as the View of a fragment-scoped
 * S3BucketsPresenterImpl. List can save the entered credentials and then asks the presenter to
 * load buckets. The presenter answers through showLoading, showBuckets, showEmptyState or
 * showOfflineError, which update the list and the loading, offline and import views. Import turns
 * the names held in bucketNames into host titles and S3 endpoint addresses and replaces this form
 * with AwsHostsImportFragment.
 */
package com.server.auditor.ssh.client.iaas.aws.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.iaas.base.fragments.IaasImportBaseFragment;
import com.server.auditor.ssh.client.models.HostBucketWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * The AWS import: the kept credentials in fields; List keeps them and lists the account's S3
 * buckets, and Import imports the listed buckets as hosts (each at its S3 endpoint in the region).
 */
public class S3BucketsFragment extends Fragment implements S3BucketsPresenter.View {

    /**
     * Names of the buckets now listed. This list backs the adapter and is the source of the
     * import, and only setBuckets changes it.
     */
    private final List<String> bucketNames = new ArrayList<>();
    private AwsCredentialsViewModel credentials;
    private EditText accessKey;
    private EditText secretKey;
    private EditText region;
    private ListView bucketsList;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.s3_buckets_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Both are fragment-scoped view models, so they outlive a view rebuild, and create
        // registers each new view with the presenter again.
        credentials = new ViewModelProvider(this).get(AwsCredentialsViewModel.class);
        S3BucketsPresenterImpl presenter = new ViewModelProvider(this).get(S3BucketsPresenterImpl.class);
        presenter.create(this);
        accessKey = view.findViewById(R.id.aws_access_key);
        secretKey = view.findViewById(R.id.aws_secret_key);
        region = view.findViewById(R.id.aws_region);
        // The fields take only the LiveData's current value; later changes are not observed here.
        accessKey.setText(credentials.getAccessKeyLiveData().getValue());
        secretKey.setText(credentials.getSecretKeyLiveData().getValue());
        region.setText(credentials.getRegionLiveData().getValue());
        bucketsList = view.findViewById(R.id.aws_buckets_list);
        bucketsList.setEmptyView(view.findViewById(R.id.aws_buckets_empty));
        view.findViewById(R.id.aws_list_buckets).setOnClickListener(v -> {
            String access = accessKey.getText().toString();
            String secret = secretKey.getText().toString();
            String regionName = region.getText().toString();
            // Credentials are written back only when the view model asks to keep them, while the
            // listing always uses the values as typed.
            if (credentials.isKeepCredentials()) {
                credentials.keepAwsEc2Credentials(access, secret, regionName);
            }
            presenter.onResume(access, secret, regionName);
        });
        view.findViewById(R.id.aws_import).setOnClickListener(v -> importBuckets());
    }

    private void importBuckets() {
        String[] addresses = new String[bucketNames.size()];
        for (int i = 0; i < addresses.length; i++) {
            // For example, bucket logs with region eu-west-1 gives
            // logs.s3.eu-west-1.amazonaws.com. The region is read from the field at the moment
            // Import is tapped.
            addresses[i] = bucketNames.get(i) + ".s3." + region.getText() + ".amazonaws.com";
        }
        Bundle arguments = new Bundle();
        arguments.putStringArray(IaasImportBaseFragment.ARG_TITLES, bucketNames.toArray(new String[0]));
        arguments.putStringArray(IaasImportBaseFragment.ARG_ADDRESSES, addresses);
        Fragment importFragment = new AwsHostsImportFragment();
        importFragment.setArguments(arguments);
        // The result takes the form's place on the back stack, so Back returns to the hosts.
        getParentFragmentManager().popBackStack();
        getParentFragmentManager().beginTransaction().replace(getId(), importFragment).addToBackStack(null).commit();
    }

    private void setBuckets(List<String> names) {
        bucketNames.clear();
        bucketNames.addAll(names);
        // A new adapter over the same list on each call makes the list view show the new contents.
        // The empty view appears when there are no names.
        bucketsList.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, bucketNames));
        requireView().findViewById(R.id.aws_loading).setVisibility(View.GONE);
        // Import is hidden when there is nothing to import.
        requireView().findViewById(R.id.aws_import).setVisibility(names.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showEmptyState() {
        setBuckets(new ArrayList<>());
    }

    @Override
    public void showBuckets(List<? extends HostBucketWrapper> buckets) {
        List<String> names = new ArrayList<>();
        for (HostBucketWrapper bucket : buckets) {
            names.add(bucket.getName());
        }
        setBuckets(names);
    }

    @Override
    public void showLoading() {
        // Hides an offline message left over from an earlier attempt.
        requireView().findViewById(R.id.aws_loading).setVisibility(View.VISIBLE);
        requireView().findViewById(R.id.aws_offline).setVisibility(View.GONE);
    }

    @Override
    public void showOfflineError() {
        // The next showLoading hides this message again.
        requireView().findViewById(R.id.aws_offline).setVisibility(View.VISIBLE);
    }
}
