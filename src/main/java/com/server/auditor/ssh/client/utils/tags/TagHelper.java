package com.server.auditor.ssh.client.utils.tags;

/**
 * Helper for host tags on list rows; the port knocking grid creates it but shows no tags.
 */
public class TagHelper {
}
