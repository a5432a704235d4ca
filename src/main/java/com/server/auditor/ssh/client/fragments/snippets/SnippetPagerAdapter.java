/*
 * Supplies the snippet picker's pages to a ViewPager from a list set through setPages, titling
 * position 0 Hosts and every other position Terminals.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class SnippetPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> pages = new ArrayList<>(2);

    SnippetPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Fragment getItem(int i) {
        return pages.get(i);
    }

    void setPages(Collection<Fragment> pages) {
        // Clears and then copies the given fragments into its own list, so later changes to the
        // caller's collection do not reach the pager.
        this.pages.clear();
        this.pages.addAll(pages);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 ? "Hosts" : "Terminals";
    }
}
