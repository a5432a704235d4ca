/*
 * Hosts the snippet target picker: a two-page ViewPager whose first page lists hosts and whose
 * second lists terminal sessions. One bottom panel sits below them, and its close-after-run switch
 * and run and restore buttons are inflated once here and handed to both pages. Changing page moves
 * those controls to the newly visible page and clears the other page's selection. The selection
 * callback is copied into the children during onCreateView, so setSelectionCallback must be called
 * before the view is created. setSnippetItem can be called earlier because both children exist
 * from construction. The tab strip belongs to the activity and is shown only between onStart and
 * onStop.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.terminals.TerminalsFragment;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.interfaces.TitleProvider;

import java.util.ArrayList;
import java.util.List;

public final class SnippetFragment extends Fragment implements TitleProvider {

    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Both pages are created together with this fragment, so setters that forward to them work
     * before any view exists.
     */
    private final SnippetHostsFragment hostsFragment = new SnippetHostsFragment();
    private final TerminalsFragment terminalsFragment = new TerminalsFragment();

    private View executorSwitchView;
    private View runSnippetView;
    private LinearLayout bottomPanel;

    /**
     * One listener instance is reused so onStop removes exactly the listener onStart added.
     */
    private PagerChangeListener pagerChangeListener = new PagerChangeListener();
    /**
     * Shared by both pages; it adds and removes the run view inside bottomPanel.
     */
    private BottomPanelListener bottomPanelListener = new BottomPanelListener();
    private SelectionCallback selectionCallback;

    private void bindHostsControls() {
        hostsFragment.setPanelListener(bottomPanelListener);
        hostsFragment.setCloseAfterRunSwitch((SwitchCompat) executorSwitchView.findViewById(R.id.execution_switcher));
        hostsFragment.bindButtons(
                (Button) runSnippetView.findViewById(R.id.run_snippet),
                (Button) runSnippetView.findViewById(R.id.restore_previous_selection)
        );
        // Forwards whatever callback is set at this moment; a later setSelectionCallback does not
        // reach the children.
        hostsFragment.setSelectionCallback(selectionCallback);
    }

    private void attachTabs() {
        // The tab strip lives in the activity layout, so it is looked up there and not in
        // rootView.
        tabLayout = getActivity().findViewById(R.id.tabLayout);
        // Needs the adapter set in initPagerLayout, because the tabs take their labels from its
        // getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void bindTerminalControls() {
        terminalsFragment.setBottomPanelListener(bottomPanelListener);
        terminalsFragment.setRunButton((Button) runSnippetView.findViewById(R.id.run_snippet));
        terminalsFragment.setSelectionCallback(selectionCallback);
    }

    private void initPagerLayout(View rootView, LayoutInflater inflater) {
        bottomPanel = rootView.findViewById(R.id.container_bottom_panel);
        // Inflated with attachToRoot false, so only the switch is added now; the run view joins
        // the panel later through BottomPanelListener.show.
        executorSwitchView = inflater.inflate(R.layout.switch_executor_layout, bottomPanel, false);
        runSnippetView = inflater.inflate(R.layout.button_snippet_executor_layout, bottomPanel, false);
        bottomPanel.addView(executorSwitchView);

        // Both children receive the same run_snippet button; onPageSelected hands it again to
        // whichever page becomes visible.
        bindTerminalControls();
        bindHostsControls();

        List<Fragment> pages = new ArrayList<>();
        pages.add(hostsFragment);
        pages.add(terminalsFragment);

        viewPager = rootView.findViewById(R.id.view_pager);
        // Uses the child fragment manager because the pages are nested inside this fragment.
        SnippetPagerAdapter pagerAdapter = new SnippetPagerAdapter(getChildFragmentManager());
        pagerAdapter.setPages(pages);
        viewPager.setAdapter(pagerAdapter);
    }

    public void setSelectionCallback(SelectionCallback selectionCallback) {
        this.selectionCallback = selectionCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.view_pager_fragment, container, false);
        initPagerLayout(rootView, inflater);
        attachTabs();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        tabLayout.setVisibility(View.VISIBLE);
        // Added here and removed in onStop, so each start registers the listener once.
        viewPager.addOnPageChangeListener(pagerChangeListener);
        // Every start returns to the hosts page.
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onStop() {
        super.onStop();
        tabLayout.setVisibility(View.GONE);
        viewPager.removeOnPageChangeListener(pagerChangeListener);
    }

    public void setSnippetItem(SnippetItem snippetItem) {
        terminalsFragment.setSnippet(snippetItem);
        hostsFragment.setSnippet(snippetItem);
    }

    @Override
    public int getTitleResId() {
        return R.string.choose_target;
    }

    private class PagerChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // Called with the newly selected page position
        @Override
        public void onPageSelected(int position) {
            // Page 0 is the hosts page. The switch goes back in at index 0 because leaving this
            // page emptied the panel, and the terminals selection is dropped.
            if (position == 0) {
                bottomPanel.addView(executorSwitchView, 0);
                bottomPanel.setVisibility(View.VISIBLE);
                terminalsFragment.resetSelection();
                hostsFragment.bindButtons(
                        (Button) runSnippetView.findViewById(R.id.run_snippet),
                        (Button) runSnippetView.findViewById(R.id.restore_previous_selection)
                );
            } else {
                // Leaving the hosts page empties and hides the panel. clearSelectedHosts also
                // forgets the saved last-run hosts, so restore has nothing to bring back
                // afterwards.
                hostsFragment.collapseSearch();
                bottomPanel.removeAllViews();
                bottomPanel.setVisibility(View.GONE);
                hostsFragment.clearSelectedHosts();
                terminalsFragment.setRunButton((Button) runSnippetView.findViewById(R.id.run_snippet));
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private class BottomPanelListener implements PanelListener {

        @Override
        public void show() {
            // Adds the run view only while no view with the bottom_snippet_container id is inside
            // the panel; repeated calls while one is present change nothing.
            if (bottomPanel.findViewById(R.id.bottom_snippet_container) == null) {
                bottomPanel.setVisibility(View.VISIBLE);
                bottomPanel.addView(runSnippetView);
            }
        }

        @Override
        public void onDismiss() {
            // Only the run view is taken out, and the panel hides only when nothing at all is
            // left: a panel holding the switch plus the run view keeps the switch and stays
            // visible.
            if (bottomPanel.getChildCount() > 0) {
                bottomPanel.removeView(runSnippetView);
            }
            if (bottomPanel.getChildCount() == 0) {
                bottomPanel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Receives the chosen targets: session ids from the terminals page, or host ids together with
     * the close-after-run switch state from the hosts page.
     */
    public interface SelectionCallback {
        void onSessionsSelected(ArrayList<Integer> selectedSessionIds);

        void onHostsSelected(boolean closeAfterRun, ArrayList<Integer> selectedHostIds);
    }

}
