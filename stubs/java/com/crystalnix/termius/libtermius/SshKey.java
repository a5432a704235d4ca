package com.crystalnix.termius.libtermius;

/**
 * Stands in for the native SSH engine's generated key pair: the private key text and the public
 * key line.
 */
public class SshKey {
    private final String privateKey;
    private final String publicKey;

    public SshKey(String privateKey, String publicKey) {
        this.privateKey = privateKey;
        this.publicKey = publicKey;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public String getPublicKey() {
        return publicKey;
    }
}
