package com.server.auditor.ssh.client.models;

/**
 * The account data an AccountPresenter publishes; no screen of this build reads it.
 */
public class UserAccountData {
}
