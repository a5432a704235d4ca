/*
 * Holds one EditText for its whole lifetime and reads its current text on every check, so each
 * call sees what the user has typed so far.
 */
package com.server.auditor.ssh.client.widget.validation;

import android.text.Editable;
import android.widget.EditText;

import androidx.annotation.StringRes;

/**
 * Checks the text of one field against rules. validate shows the rule's error on the field when the
 * text fails it and clears the error when it passes; isValid only answers.
 */
public class InputValidationManager {

    private final EditText editText;

    public InputValidationManager(EditText editText) {
        this.editText = editText;
    }

    public boolean validate(@StringRes int errorRes, ValidationRule<String> rule) {
        boolean valid = isValid(rule);
        editText.setError(valid ? null : editText.getContext().getString(errorRes));
        return valid;
    }

    public boolean isValid(ValidationRule<String> rule) {
        Editable text = editText.getText();
        // Null text is passed as an empty string, so a rule never receives null. For example, a
        // rule requiring text returns false for an empty field.
        return rule.isValid(text != null ? text.toString() : "");
    }
}
