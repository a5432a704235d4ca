/*
 * Wraps the search EditText. Its visibility decides whether search is on, and every text change
 * calls the given Runnable, which is the fragment's reload. getQuery gives the trimmed text for
 * filtering.
 */
package com.server.auditor.ssh.client.fragments.hostngroups;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * The host list's search field: shown from the search menu item, it filters the list as the user
 * types; hiding it clears the query.
 */
public class SearchController {

    private final EditText searchField;

    public SearchController(EditText searchField, Runnable onQueryChanged) {
        this.searchField = searchField;
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs once after every edit, including the programmatic clear when the field is
                // hidden.
                onQueryChanged.run();
            }
        });
    }

    public boolean isSearchVisible() {
        return searchField.getVisibility() == View.VISIBLE;
    }

    public void setSearchVisible(boolean visible) {
        if (!visible) {
            // The field is cleared before it is hidden, so a hidden field never leaves the list
            // filtered.
            searchField.setText("");
        }
        searchField.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            searchField.requestFocus();
        }
    }

    public String getQuery() {
        // Surrounding spaces are removed, so a query of only spaces becomes empty and matches
        // everything.
        return searchField.getText().toString().trim();
    }
}
