/*
 * Declares the three ownership filters; All leaves no item out.
 */
package com.server.auditor.ssh.client.utils;

/**
 * Which items a list shows by ownership: all, the team's shared ones, or the personal ones.
 */
public enum ItemsFilter {
    All,
    TeamOnly,
    PersonalOnly
}
