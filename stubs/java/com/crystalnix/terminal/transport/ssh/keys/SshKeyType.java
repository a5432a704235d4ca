package com.crystalnix.terminal.transport.ssh.keys;

/**
 * Stands in for the native SSH engine's key-type enum. The ordinal is the engine's type number
 * (1 and 2 take a bit length, 3 a curve), so the order stays NONE, RSA, DSA, ECDSA, ED25519.
 */
public enum SshKeyType {
    NONE, RSA, DSA, ECDSA, ED25519
}
