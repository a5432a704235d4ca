package com.server.auditor.ssh.client.utils.groups;

/**
 * The source of host groups the main screen hands to its host handler; nothing reads from it here.
 */
public class GroupsSource {
}
