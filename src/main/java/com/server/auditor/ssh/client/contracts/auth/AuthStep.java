/*
 * The step values passed to showLoginState, whose latest value is replayed.
 */
package com.server.auditor.ssh.client.contracts.auth;

/**
 * The states of the login screen: choosing how to sign in, email and password, enterprise SSO.
 */
public enum AuthStep {
    LoginStateDefault,
    LoginStateSso,
    LoginStateEsso
}
