package com.server.auditor.ssh.client.view;

/**
 * The account screen an AccountPresenter is created with; no screen of this build implements it.
 */
public interface AccountView {
}
