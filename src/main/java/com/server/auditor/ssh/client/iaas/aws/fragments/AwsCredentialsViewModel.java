/*
 * Holds an AWS access key, secret key, region and S3 bucket name as LiveData for a credentials
 * screen, filled from the app's key-value storage when the view model is built. The constructor
 * reads each value as UTF-8 bytes under a fixed storage key, and the two keep methods write the
 * same keys back, so values saved there appear in the next instance. The EC2 variant writes no
 * bucket name, so any bucket saved earlier stays in storage. A keep-credentials flag, true at
 * start and after clearing, lives only in memory for callers to read and set.
 */
package com.server.auditor.ssh.client.iaas.aws.fragments;

import android.text.TextUtils;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.amazonaws.regions.Regions;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.storage.keyvalue.KeyValueStorage;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public final class AwsCredentialsViewModel extends ViewModel {

    /**
     * Storage keys for the four values; the constructor and both keep methods must use the same
     * constants, or saved values will not be found when the next instance loads them.
     */
    private final String KEY_ACCESS_KEY = "613537C447A8182B3109229DB0C8";
    private final String KEY_SECRET_KEY = "61CEEB4A59130A82D768BC147474";
    private final String KEY_REGION_NAME = "6177735F73335F726567696F6E5F6E616D65";
    private final String KEY_BUCKET_NAME = "6177735F73335F6275636B65745F6E616D65";

    private final MutableLiveData<String> accessKeyLiveData;
    private final MutableLiveData<String> secretKeyLiveData;
    private final MutableLiveData<String> regionLiveData;
    private final MutableLiveData<String> specificBucketLiveData;

    /**
     * Held in memory only; no method here writes it to storage or reads it to decide anything.
     */
    private boolean isKeepCredentials;

    public AwsCredentialsViewModel() {
        accessKeyLiveData = new MutableLiveData<>();
        secretKeyLiveData = new MutableLiveData<>();
        regionLiveData = new MutableLiveData<>();
        specificBucketLiveData = new MutableLiveData<>();
        isKeepCredentials = true;
        KeyValueStorage keyValueStorage = AppSettings.getInstance().getKeyValueStorage();
        // A missing entry returns the empty default array, which decodes to an empty string, so
        // none of the four live values is null after construction.
        String accessKey = new String(keyValueStorage.getByteArray(KEY_ACCESS_KEY, new byte[0]), Charsets.UTF_8);
        String secretKey = new String(keyValueStorage.getByteArray(KEY_SECRET_KEY, new byte[0]), Charsets.UTF_8);
        String bucketName = new String(keyValueStorage.getByteArray(KEY_BUCKET_NAME, new byte[0]), Charsets.UTF_8);
        String regionName = new String(keyValueStorage.getByteArray(KEY_REGION_NAME, new byte[0]), Charsets.UTF_8);
        accessKeyLiveData.setValue(accessKey);
        secretKeyLiveData.setValue(secretKey);
        specificBucketLiveData.setValue(bucketName);
        // Only the region has a fallback: when nothing, or an empty value, was stored, it takes
        // the SDK's default region name, while the keys and the bucket stay empty.
        if (!TextUtils.isEmpty(regionName)) {
            regionLiveData.setValue(regionName);
        } else {
            regionLiveData.setValue(Regions.DEFAULT_REGION.getName());
        }
    }

    /**
     * Calls AwsCredentialsStorage.clear(), then sets all four live values, the region included, to
     * empty strings and resets the keep flag to true.
     */
    public void clearAwsCredentials() {
        AwsCredentialsStorage.clear();
        accessKeyLiveData.setValue("");
        secretKeyLiveData.setValue("");
        regionLiveData.setValue("");
        specificBucketLiveData.setValue("");
        isKeepCredentials = true;
    }

    /**
     * The getters hand out the MutableLiveData itself, so callers can both observe these values
     * and set them.
     */
    public MutableLiveData<String> getAccessKeyLiveData() {
        return accessKeyLiveData;
    }

    public MutableLiveData<String> getRegionLiveData() {
        return regionLiveData;
    }

    public MutableLiveData<String> getSecretKeyLiveData() {
        return secretKeyLiveData;
    }

    public MutableLiveData<String> getSpecificBucketLiveData() {
        return specificBucketLiveData;
    }

    public boolean isKeepCredentials() {
        return isKeepCredentials;
    }

    /**
     * Writes the values as UTF-8 bytes under the same keys the constructor reads. The bucket entry
     * is left untouched, and the live values are not updated, so observers see the change only
     * through a new instance.
     */
    public void keepAwsEc2Credentials(String accessKeyPlain, String secretKeyPlain, String regionNamePlain) {
        // Each argument must be non-null; the Kotlin check throws before anything is written.
        Intrinsics.checkNotNullParameter(accessKeyPlain, "accessKeyPlain");
        Intrinsics.checkNotNullParameter(secretKeyPlain, "secretKeyPlain");
        Intrinsics.checkNotNullParameter(regionNamePlain, "regionNamePlain");
        KeyValueStorage keyValueStorage = AppSettings.getInstance().getKeyValueStorage();

        keyValueStorage.putByteArray(KEY_ACCESS_KEY, accessKeyPlain.getBytes(Charsets.UTF_8));
        keyValueStorage.putByteArray(KEY_SECRET_KEY, secretKeyPlain.getBytes(Charsets.UTF_8));
        keyValueStorage.putByteArray(KEY_REGION_NAME, regionNamePlain.getBytes(Charsets.UTF_8));
    }

    /**
     * Same as the EC2 variant, but it also stores the bucket name, so a later instance starts with
     * all four values filled.
     */
    public void keepAwsS3Credentials(String accessKeyPlain,
                                     String secretKeyPlain,
                                     String bucketNamePlain,
                                     String regionNamePlain) {
        Intrinsics.checkNotNullParameter(accessKeyPlain, "accessKeyPlain");
        Intrinsics.checkNotNullParameter(secretKeyPlain, "secretKeyPlain");
        Intrinsics.checkNotNullParameter(bucketNamePlain, "bucketNamePlain");
        Intrinsics.checkNotNullParameter(regionNamePlain, "regionNamePlain");
        KeyValueStorage keyValueStorage = AppSettings.getInstance().getKeyValueStorage();
        keyValueStorage.putByteArray(KEY_ACCESS_KEY, accessKeyPlain.getBytes(Charsets.UTF_8));
        keyValueStorage.putByteArray(KEY_SECRET_KEY, secretKeyPlain.getBytes(Charsets.UTF_8));
        keyValueStorage.putByteArray(KEY_BUCKET_NAME, bucketNamePlain.getBytes(Charsets.UTF_8));
        keyValueStorage.putByteArray(KEY_REGION_NAME, regionNamePlain.getBytes(Charsets.UTF_8));
    }

    public void setKeepCredentials(boolean isKeepCredentials) {
        this.isKeepCredentials = isKeepCredentials;
    }
}
