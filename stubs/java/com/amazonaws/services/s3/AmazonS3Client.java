// Stands in for the AWS SDK's S3 client (Amazon S3 cannot be reached here): it keeps, in memory,
// the accounts it knows and their buckets, lists the buckets for known credentials and refuses
// any others with S3's 403 answer. Without a network connection every request fails, as
// the SDK's HTTP request would.
package com.amazonaws.services.s3;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.model.Bucket;
import com.server.auditor.ssh.client.app.TermiusApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AmazonS3Client {

    private static final Map<String, String> secrets = new HashMap<>();
    private static final Map<String, List<Bucket>> buckets = new HashMap<>();

    private final AWSCredentials credentials;

    public AmazonS3Client(AWSCredentials credentials, Region region) {
        this.credentials = credentials;
    }

    /**
     * Opens an account (an access key and its secret) holding the named buckets.
     */
    public static synchronized void addAccount(String accessKey, String secretKey, String... bucketNames) {
        secrets.put(accessKey, secretKey);
        List<Bucket> accountBuckets = new ArrayList<>();
        for (String bucketName : bucketNames) {
            accountBuckets.add(new Bucket(bucketName));
        }
        buckets.put(accessKey, accountBuckets);
    }

    public List<Bucket> listBuckets() {
        synchronized (AmazonS3Client.class) {
            return new ArrayList<>(ownBuckets());
        }
    }

    private List<Bucket> ownBuckets() {
        NetworkInfo network = ((ConnectivityManager) TermiusApplication.getTermiusAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            throw new AmazonClientException("Unable to execute HTTP request: no network connection");
        }
        String secret = secrets.get(credentials.getAWSAccessKeyId());
        if (secret == null || !secret.equals(credentials.getAWSSecretKey())) {
            AmazonServiceException refused = new AmazonServiceException(
                    "The AWS Access Key Id you provided does not exist in our records.");
            refused.setStatusCode(403);
            refused.setErrorCode("InvalidAccessKeyId");
            throw refused;
        }
        return buckets.get(credentials.getAWSAccessKeyId());
    }
}
