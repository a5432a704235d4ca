/*
 * Wraps a menu item whose action view is a SearchView. setup widens the field and sets its hint.
 * The expand and collapse listener goes to the item, and the query text listener goes to the
 * SearchView. The SearchView is fetched from the item on every call and never kept.
 */
package com.server.auditor.ssh.client.utils;

import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentActivity;

/**
 * Sets up the SearchView of a collapsible search menu item and hands its events on.
 */
public class SearchViewHelper {

    private final FragmentActivity activity;
    private final MenuItemImpl item;

    public SearchViewHelper(FragmentActivity activity, MenuItemImpl item) {
        this.activity = activity;
        this.item = item;
    }

    public void setup() {
        SearchView searchView = getSearchView();
        // Integer.MAX_VALUE lifts the width limit, so the expanded field may take all the width it
        // is given.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setQueryHint(activity.getString(android.R.string.search_go));
    }

    public void setOnActionExpandListener(MenuItem.OnActionExpandListener listener) {
        item.setOnActionExpandListener(listener);
    }

    public void setOnQueryTextListener(SearchView.OnQueryTextListener listener) {
        getSearchView().setOnQueryTextListener(listener);
    }

    private SearchView getSearchView() {
        return (SearchView) item.getActionView();
    }
}
