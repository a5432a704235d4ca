/*
 * Defines a check on one input that answers true when the input is valid.
 */
package com.server.auditor.ssh.client.widget.validation;

public interface ValidationRule<T> {
    boolean isValid(T input);
}
