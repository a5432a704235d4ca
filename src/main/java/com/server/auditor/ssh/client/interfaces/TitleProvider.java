/*
 * The title is given as a string resource id, which @StringRes checks.
 */
package com.server.auditor.ssh.client.interfaces;

import androidx.annotation.StringRes;

/**
 * A screen whose title the toolbar shows.
 */
public interface TitleProvider {
    @StringRes
    int getTitleResId();
}
