// Stands in for the AWS SDK's S3 bucket model (part of the S3 client stand-in).
package com.amazonaws.services.s3.model;

public class Bucket {

    private final String name;

    public Bucket(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
