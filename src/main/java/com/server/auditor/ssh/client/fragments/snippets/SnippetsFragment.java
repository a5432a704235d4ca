/*
 * Shows the snippets screen, where packages, shell snippets and port knocking entries share one
 * grid with search, a personal or team filter, sorting, multi-selection actions and drag-and-drop
 * of snippets into or out of packages. The nested SnippetsLoader reads everything from the local
 * database on a background thread. onLoadFinished copies that result into allItems, and
 * filterItems then rebuilds displayedItems, the list the SnippetsAdapter shows. Moves, deletes and
 * duplicates write through the API adapters and then call reloadLoader, so the grid is refreshed
 * from the database rather than patched in place; most of them also start a full sync.
 * currentPackageId, which is -1 at the root, decides whether the grid shows the root or a single
 * package, and it also decides which floating buttons are offered.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.crystalnix.terminal.utils.reporting.ErrorReporter;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppServices;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetPackageDBAdapter;
import com.server.auditor.ssh.client.database.models.PortKnockingDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;
import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.fragments.EmptyViewHelper;
import com.server.auditor.ssh.client.fragments.RecyclerViewAttachHelper;
import com.server.auditor.ssh.client.fragments.SearchViewStateEvent;
import com.server.auditor.ssh.client.fragments.containers.MultiSwipeRefreshLayout;
import com.server.auditor.ssh.client.fragments.fab.FabMenuHelper;
import com.server.auditor.ssh.client.fragments.history.ActionModeController;
import com.server.auditor.ssh.client.fragments.hostngroups.ContainerSyncCallback;
import com.server.auditor.ssh.client.fragments.hostngroups.ContainerSyncHelper;
import com.server.auditor.ssh.client.fragments.hostngroups.GridSpacingItemDecoration;
import com.server.auditor.ssh.client.fragments.hostngroups.GroupItemActionListener;
import com.server.auditor.ssh.client.fragments.hostngroups.GroupListItem;
import com.server.auditor.ssh.client.fragments.hostngroups.ItemDragShadow;
import com.server.auditor.ssh.client.fragments.sharing.PackageSharingArgs;
import com.server.auditor.ssh.client.fragments.sharing.SnippetSharingArgs;
import com.server.auditor.ssh.client.models.PackageItem;
import com.server.auditor.ssh.client.models.PortKnockingItem;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.path.PathItem;
import com.server.auditor.ssh.client.navigation.FragmentNavigationContainerActivity;
import com.server.auditor.ssh.client.navigation.HotkeyEvents;
import com.server.auditor.ssh.client.navigation.SnippetPackagesActivity;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.onboarding.OnboardingActivity;
import com.server.auditor.ssh.client.packages.EditPackageArgsBuilder;
import com.server.auditor.ssh.client.snippets.SnippetDuplicator;
import com.server.auditor.ssh.client.sorting.comparators.PackageIdComparator;
import com.server.auditor.ssh.client.sorting.comparators.PackageTitleComparator;
import com.server.auditor.ssh.client.ssh.terminal.panel.events.ListUpdatedEvent;
import com.server.auditor.ssh.client.synchronization.api.adapters.ApiAdapterAbstract;
import com.server.auditor.ssh.client.interfaces.TitleProvider;
import com.server.auditor.ssh.client.utils.ColorUtils;
import com.server.auditor.ssh.client.utils.EventBusProvider;
import com.server.auditor.ssh.client.utils.FeatureToggle;
import com.server.auditor.ssh.client.utils.ItemsFilter;
import com.server.auditor.ssh.client.utils.SearchViewHelper;
import com.server.auditor.ssh.client.utils.ToolbarUtils;
import com.server.auditor.ssh.client.utils.analytics.Analytics;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsEvents;
import com.server.auditor.ssh.client.utils.dialogs.DeleteAlertDialogBuilder;
import com.server.auditor.ssh.client.utils.sorting.SortMenuHelper;
import com.server.auditor.ssh.client.utils.sorting.SortType;
import com.server.auditor.ssh.client.widget.SwipeRefreshStyle;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The fragment serves as the action-mode callback for multi-selection, the item listener the
 * adapter reports taps and drags to, the callback set for loader id 3 and the callback of the
 * snippet duplicator. As a result, selection, loading and editing all work on the same allItems
 * and displayedItems lists below.
 */
public class SnippetsFragment extends Fragment implements TitleProvider, ActionMode.Callback,
        GroupItemActionListener, androidx.loader.app.LoaderManager.LoaderCallbacks<List<SnippetsAdapter.Item>>, SnippetDuplicator.Callback {

    /**
     * Holds the last text from the search view. filterItems applies it again on every loader
     * delivery. It is reset to empty when search collapses, when resetFilter runs and when the
     * view is destroyed.
     */
    private String searchQuery = "";
    private boolean searchActive = false;
    private FloatingActionMenu floatingActionMenu;
    /**
     * In this class only updateFilterSelection reads it, to choose the popup row highlighted when
     * the popup is first built. The filter that actually applies is the string currentFilter.
     */
    public static final ItemsFilter DEFAULT_FILTER = ItemsFilter.All;
    /**
     * Set from outside through setFilterActive. While it is true, onResume skips its reload.
     */
    private boolean filterActive = false;
    /**
     * Holds -1 for the root view. Otherwise it holds the local id of the opened package, and
     * filterItems then keeps only that package's snippets.
     */
    private long currentPackageId = -1;
    private PathLayoutHelper pathLayoutHelper;
    protected ActionModeController selectionMode = new ActionModeController();
    /**
     * Holds the unfiltered loader result, header items included. It is replaced as a whole in
     * onLoadFinished and cleared in onLoaderReset, and it is the only source groupItemsByType and
     * filterByPackage read from.
     */
    private final List<SnippetsAdapter.Item> allItems = new ArrayList<>();
    private SnippetsItemListener itemListener;
    /**
     * Stays true until the first load finishes. Until then the empty view stays hidden, so an
     * empty grid is not reported as having no snippets while the database is still being read.
     */
    private boolean firstLoad = true;
    protected RecyclerView recyclerView;
    protected SnippetsAdapter adapter;

    private MultiSwipeRefreshLayout swipeRefreshLayout;

    private boolean sortingEnabled;
    private Toolbar toolbar;

    private ActivityResultLauncher<Intent> activityResultLauncher;

    private SortMenuHelper sortMenuHelper;
    private SnippetDuplicator snippetDuplicator;
    /**
     * Gates the "new package" floating button in both resetToRoot and setupFab.
     */
    private final FeatureToggle packageFabToggle = new FeatureToggle();
    private final RecyclerViewAttachHelper layoutManagerHelper = new RecyclerViewAttachHelper();
    protected EmptyViewHelper emptyViewHelper = new EmptyViewHelper();

    private final SnippetPackageDBAdapter snippetPackageDbAdapter = AppServices.getInstance().getSnippetPackageDBAdapter();

    /**
     * The adapter is built over this same list object, so it must only be changed in place and
     * each change must be followed by a notify call. Every selected position indexes into it.
     */
    private final List<SnippetsAdapter.Item> displayedItems = new ArrayList<>();
    private final SnippetDBAdapter snippetDbAdapter = AppServices.getInstance().getSnippetDBAdapter();

    private AppCompatTextView filterTypeView;
    /**
     * Holds one of "All", "Team" or "Personal". The same strings are shown on the toolbar and
     * switched on in groupItemsByType, and any other value would leave every group empty.
     */
    private String currentFilter = "All";
    private PopupWindow filterPopup;
    private ConstraintLayout filterPopupView;

    /**
     * The click is wired even when floatingActionMenu is null; the button is only added to the
     * menu when the menu exists.
     */
    private void addFabItem(FloatingActionButton item, FabMenuHelper.OnItemClick action) {
        item.setOnClickListener(view -> runFabAction(action, view));
        if (floatingActionMenu != null) {
            floatingActionMenu.addMenuButton(item);
        }
    }

    protected void addSnippetFab() {
        // Inflates with the menu as the parent but does not attach it, so that the layout params
        // resolve and addMenuButton can place the button itself.
        FloatingActionButton newSnippetMenuButton = (FloatingActionButton) LayoutInflater
                .from(getActivity()).inflate(R.layout.snippets_new_snippet_menu_button,
                        floatingActionMenu, false);
        addFabItem(newSnippetMenuButton, () -> openNewSnippet());
    }

    /**
     * Launches through activityResultLauncher, so that returning from the editor starts a full
     * sync in onActivityResult.
     */
    private void openEditPackageActivity(long editPackageId) {
        Intent intent = new Intent(requireContext(), SnippetPackagesActivity.class);
        EditPackageArgsBuilder bundleBuilder = new EditPackageArgsBuilder();
        bundleBuilder.setPackageId(editPackageId);

        Bundle bundle = bundleBuilder.build().toBundle();
        intent.setAction("actionEditPackage");
        intent.putExtras(bundle);
        activityResultLauncher.launch(intent);
    }

    /**
     * Starts a full sync whatever the result code is, so a cancelled edit syncs as well.
     */
    private void onActivityResult(ActivityResult result) {
        AppServices.getInstance().getSyncServiceHelper().startFullSync();
    }

    private void openNewSnippet() {
        Analytics.getInstance().reportNewSnippetClick();
        // Passes null at the root so the new snippet has no package. Inside a package it passes
        // the package id, so with currentPackageId 7 the editor receives 7.
        CreateSnippet createSnippet = CreateSnippet.newInstance(null, currentPackageId == -1 ? null : currentPackageId, false);
        getParentFragmentManager().beginTransaction().replace(R.id.content_frame, createSnippet).addToBackStack(null).commit();
    }

    /**
     * Runs the action first and then closes the menu with animation. The view argument is not
     * used.
     */
    private void runFabAction(FabMenuHelper.OnItemClick action, View view) {
        action.onClick();
        if (floatingActionMenu != null) {
            floatingActionMenu.close(true);
        }
    }

    /**
     * Rebuilds the root set of buttons in a fixed order: package (only when the toggle is on),
     * then snippet, then port knocking. It then collapses the menu so that no stale expanded state
     * stays on screen.
     */
    protected void resetToRoot() {
        if (floatingActionMenu != null) {
            floatingActionMenu.removeAllMenuButtons();
        }
        if (packageFabToggle.isEnabled()) {
            addPackageFab();
        }
        addSnippetFab();
        addPortKnockingFab();
        closeFabMenu();
    }

    protected void addPortKnockingFab() {
        FloatingActionButton newPortKnockingMenu = (FloatingActionButton) LayoutInflater
                .from(getActivity()).inflate(R.layout.snippets_new_port_knock_menu_button,
                        floatingActionMenu, false);
        addFabItem(newPortKnockingMenu, () -> openNewPortKnocking());
    }

    private void openNewPortKnocking() {
        // Creating a port knocking entry requires a logged-in account. Without one the user is
        // sent to onboarding with request code 121.
        if (AppSettings.getInstance().isLoggedIn()) {
            PortKnockingFragment newPortKnockingFragment = PortKnockingFragment.newInstance(null);
            getParentFragmentManager().beginTransaction().replace(R.id.content_frame,
                    newPortKnockingFragment).addToBackStack(null).commit();
        } else {
            OnboardingActivity.start(requireActivity(), 121);
        }
    }

    /**
     * Sends the same action as openEditPackageActivity but without a package id, and it goes
     * through the same launcher, so a full sync also follows creation.
     */
    private void openNewPackage() {
        Intent intent = new Intent(requireContext(), SnippetPackagesActivity.class);
        intent.setAction("actionEditPackage");
        activityResultLauncher.launch(intent);
        Analytics.getInstance().reportNewPackageClick();
    }

    protected void addPackageFab() {
        FloatingActionButton newPackageMenu = (FloatingActionButton) LayoutInflater
                .from(getActivity()).inflate(R.layout.snippets_new_package_menu_button,
                        floatingActionMenu, false);
        addFabItem(newPackageMenu, () -> openNewPackage());
    }

    protected void closeFabMenu() {
        if (floatingActionMenu != null && floatingActionMenu.isOpened()) {
            floatingActionMenu.toggle(false);
        }
    }

    /**
     * Hides the button only while the menu is collapsed, so an expanded menu stays visible.
     */
    protected void hideFabButton() {
        if (floatingActionMenu != null && !floatingActionMenu.isOpened()) {
            floatingActionMenu.hideMenuButton(false);
        }
    }

    /**
     * Unlike hideFabMenu, this leaves the menu's open state as it is.
     */
    protected void showOnlySnippetFab() {
        if (floatingActionMenu != null) {
            floatingActionMenu.removeAllMenuButtons();
        }
        addSnippetFab();
    }

    /**
     * Editing shared items requires both a logged-in session and the team-owner flag.
     */
    private boolean canEditShared() {
        return AppSettings.getInstance().isLoggedIn() && isTeamUser();
    }

    @Override
    public int getTitleResId() {
        return R.string.snippets_title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The duplicator reports back through onSnippetDuplicate, which is where the copy is
        // actually saved.
        snippetDuplicator = new SnippetDuplicator(AppServices.getInstance().getSnippetDBAdapter(), this);
        // The toolbar belongs to the host activity and can be absent, so every later tint goes
        // through this possibly null reference.
        toolbar = requireActivity().findViewById(R.id.toolbar);
        if (toolbar != null) {
            ToolbarUtils.tintToolbar(toolbar, ColorUtils.getColorFromAttr(getActivity(), R.attr.toolbarElementColor));
        }

        String sortPreferenceKey = getSortPreferenceKey();
        // The loader reads the saved order from the preference key "snippets_sort_type" through
        // getSortType. A change made through this helper therefore takes effect on the reload that
        // the helper triggers.
        sortMenuHelper = new SortMenuHelper(getActivity(),
                sortPreferenceKey, this::reloadLoader);

        // AndroidX requires the launcher to be registered before the fragment reaches the started
        // state, which is why this happens in onCreate and not when a package screen is opened.
        activityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onActivityResult
        );

        Analytics.getInstance().reportSnippetsScreenOpen();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Menu creation can run while the fragment is detached. In that case nothing is inflated
        // and only the super call runs.
        if (getActivity() != null) {
            inflater.inflate(R.menu.grid_menu, menu);
            MenuItemImpl item = (MenuItemImpl) menu.findItem(R.id.search);
            if (item != null) {
                SearchViewHelper searchViewHelper = new SearchViewHelper(getActivity(), item);
                searchViewHelper.setup();
                searchViewHelper.setOnActionExpandListener(createExpandListener());
                searchViewHelper.setOnQueryTextListener(createQueryListener());
            }

            // The sort item is inflated after the search item and before the filter item, so the
            // toolbar keeps that order.
            sortMenuHelper.inflateMenu(menu, inflater);

            setupFilterMenu(menu, inflater);
            ColorUtils.tintMenuIcons(menu);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    private void setupFilterMenu(Menu menu, MenuInflater inflater) {
        // The filter menu and its popup exist only for accounts with team features. Without those
        // features filterTypeView stays null, and the code that touches it checks for null.
        if (AppSettings.getInstance().hasTeamFeatures()) {
            inflater.inflate(R.menu.snippets_filter_menu, menu);

            MenuItem filterType = menu.findItem(R.id.snippets_filter_type);
            // buildFilterPopup does its work only once per fragment. Later menu rebuilds reuse the
            // same popup.
            buildFilterPopup(getActivity());

            if (filterType != null) {
                View actionView = filterType.getActionView();
                filterTypeView = (AppCompatTextView) actionView;
                // Restores the last chosen filter label whenever the menu is recreated.
                filterTypeView.setText(currentFilter);
                filterTypeView.setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.snippet_filter_right_padding), 0);
                filterTypeView.setOnClickListener(this::onFilterClicked);
            }
        }
    }

    private void onFilterClicked(View view) {
        Activity activity = requireActivity();
        showFilterPopup(activity);
    }

    /**
     * Requires the popup built by buildFilterPopup. It is anchored to the toolbar's top end with
     * a 200 px x offset.
     */
    public void showFilterPopup(Activity activity) {
        filterPopup.showAtLocation(activity.<View>findViewById(R.id.toolbar), Gravity.END | Gravity.TOP, 200, 0);
    }

    /**
     * Returns at once without an activity. Inflating with a null parent leaves the popup content's
     * layout params to the wrapper LinearLayout created below.
     */
    private void buildFilterPopup(Activity activity) {
        if (activity == null) return;

        // Checking both fields means a half-built state, such as a popup without its content view,
        // is built again from the start.
        if (filterPopup == null || filterPopupView == null) {
            filterPopupView = (ConstraintLayout) activity.getLayoutInflater().inflate(R.layout.popup_menu_snippets_filter_layout, null);
            setupFilterButtons();

            LinearLayout linearLayout = new LinearLayout(activity);
            linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            filterPopup = new PopupWindow(linearLayout, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            filterPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            filterPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            linearLayout.addView(filterPopupView);

            // At build time the highlight follows DEFAULT_FILTER. After that, filterClickListener
            // moves it on each choice.
            updateFilterSelection();
            filterPopup.setOutsideTouchable(true);
            adjustPopupPadding(activity);
            filterPopup.setAnimationStyle(R.style.SortPopupAnimation);
        }
    }

    private void updateFilterSelection() {
        int selectedId = 0;
        switch (DEFAULT_FILTER) {
            case PersonalOnly:
                selectedId = R.id.personal_only;
                break;
            case TeamOnly:
                selectedId = R.id.team_only;
                break;
            case All:
                selectedId = R.id.all_items;
                break;
        }
        highlightFilter(selectedId);
    }

    private void adjustPopupPadding(Activity activity) {
        // Only on API 21 does the popup content get top padding equal to the status bar height.
        // When that resource is missing it falls back to 25 dp, so at density 3.0 the padding is
        // 75 px.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            int topPadding = resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId)
                    : (int) (activity.getResources().getDisplayMetrics().density * 25);
            filterPopupView.setPadding(0, topPadding, 0, 0);
        }
    }

    /**
     * Gives the chosen row the checked background and the other two the unchecked one. Any other
     * id, or a layout missing one of the rows, leaves the colors unchanged.
     */
    private void highlightFilter(int viewId) {
        if (filterPopupView != null && filterViewsExist()) {
            int highlightColor = ColorUtils.getColorFromAttr(filterPopupView.getContext(), R.attr.checkedMenuItemBackground);
            int uncheckedColor = ColorUtils.getColorFromAttr(filterPopupView.getContext(), R.attr.uncheckedMenuItemBackground);

            switch (viewId) {
                case R.id.all_items:
                    filterPopupView.findViewById(viewId).setBackgroundColor(highlightColor);
                    filterPopupView.findViewById(R.id.team_only).setBackgroundColor(uncheckedColor);
                    filterPopupView.findViewById(R.id.personal_only).setBackgroundColor(uncheckedColor);
                    break;
                case R.id.personal_only:
                    filterPopupView.findViewById(viewId).setBackgroundColor(highlightColor);
                    filterPopupView.findViewById(R.id.all_items).setBackgroundColor(uncheckedColor);
                    filterPopupView.findViewById(R.id.team_only).setBackgroundColor(uncheckedColor);
                    break;
                case R.id.team_only:
                    filterPopupView.findViewById(viewId).setBackgroundColor(highlightColor);
                    filterPopupView.findViewById(R.id.all_items).setBackgroundColor(uncheckedColor);
                    filterPopupView.findViewById(R.id.personal_only).setBackgroundColor(uncheckedColor);
                    break;
            }
        }
    }

    private boolean filterViewsExist() {
        return filterPopupView.findViewById(R.id.all_items) != null &&
                filterPopupView.findViewById(R.id.team_only) != null &&
                filterPopupView.findViewById(R.id.personal_only) != null;
    }

    /**
     * Each of the three rows updates the highlight, the label and the filter, and then reloads. A
     * click on any other view only dismisses the popup.
     */
    private final View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.all_items:
                    highlightFilter(view.getId());
                    setFilter("All");
                    break;
                case R.id.team_only:
                    highlightFilter(view.getId());
                    setFilter("Team");
                    break;
                case R.id.personal_only:
                    highlightFilter(view.getId());
                    setFilter("Personal");
                    break;
            }
            filterPopup.dismiss();
        }
    };

    /**
     * The new filter is not applied directly. The reload's onLoadFinished calls filterItems, and
     * groupItemsByType reads currentFilter there.
     */
    private void setFilter(String filterType) {
        filterTypeView.setText(filterType);
        currentFilter = filterType;
        reloadLoader();
    }

    private void setupFilterButtons() {
        filterPopupView.findViewById(R.id.all_items).setOnClickListener(filterClickListener);
        filterPopupView.findViewById(R.id.team_only).setOnClickListener(filterClickListener);
        filterPopupView.findViewById(R.id.personal_only).setOnClickListener(filterClickListener);
        // Theme index 0 gets black row text; every other theme gets white.
        if (AppSettings.getInstance().getThemeIndex() == 0) {
            ((TextView)filterPopupView.findViewById(R.id.all_items)).setTextColor(Color.BLACK);
            ((TextView)filterPopupView.findViewById(R.id.team_only)).setTextColor(Color.BLACK);
            ((TextView)filterPopupView.findViewById(R.id.personal_only)).setTextColor(Color.BLACK);
        } else {
            ((TextView)filterPopupView.findViewById(R.id.all_items)).setTextColor(Color.WHITE);
            ((TextView)filterPopupView.findViewById(R.id.team_only)).setTextColor(Color.WHITE);
            ((TextView)filterPopupView.findViewById(R.id.personal_only)).setTextColor(Color.WHITE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.sort_type) {
            sortMenuHelper.showSortTypePopup(getActivity());
            return true;
        }

        // The filter item is consumed here because its click is handled by the action view
        // listener set in setupFilterMenu.
        if (item.getItemId() == R.id.snippets_filter_type) {
            return true;
        }

        return super.onOptionsItemSelected(item);

    }

    private MenuItem.OnActionExpandListener createExpandListener() {
        return new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                // Theme 0 tints the toolbar black and other themes tint it white, so the icons
                // match the search layout.
                if (AppSettings.getInstance().getThemeIndex() == 0)
                    ToolbarUtils.tintToolbar(toolbar, getResources().getColor(R.color.palette_black));
                else
                    ToolbarUtils.tintToolbar(toolbar, getResources().getColor(R.color.palette_white));

                // Posts false to announce that search has opened, and marks search active so that
                // the loader callbacks skip invalidateOptionsMenu while the user is typing.
                EventBusProvider.getInstance().post(new SearchViewStateEvent(false));
                searchActive = true;
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                // Puts back the toolbar tint from the theme attribute, clears the query and posts
                // true to announce that search has closed.
                ToolbarUtils.tintToolbar(toolbar, ColorUtils.getColorFromAttr(getContext(), R.attr.toolbarElementColor));
                setSortingEnabled(false);
                searchActive = false;
                searchQuery = "";
                EventBusProvider.getInstance().post(new SearchViewStateEvent(true));
                return true;
            }
        };
    }

    private SearchView.OnQueryTextListener createQueryListener() {
        return new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Both submit and every keystroke filter at once against the already loaded
                // allItems, without going back to the database.
                searchQuery = query;
                filterItems(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                searchQuery = newText;
                filterItems(newText);
                return true;
            }
        };
    }

    private void setSortingEnabled(boolean enabled) {
        sortingEnabled = enabled;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The swipeable list layout is inflated straight into the grid layout's content frame, so
        // the rootView returned is that frame.
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.grid_view_layout, container, false);
        FrameLayout contentFrame = view.findViewById(R.id.content_frame);
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.swipable_recycler_fragment, contentFrame);

        ViewGroup emptyViewContainer = rootView.findViewById(R.id.empty_view_container);
        // The empty view is set up only when a layout id is given and the container exists.
        // update(false, false, null) starts it hidden.
        if (getEmptyLayoutId() != 0 && emptyViewContainer != null) {
            emptyViewHelper.setEmptyView(inflater.inflate(getEmptyLayoutId(), emptyViewContainer));
            emptyViewHelper.setSearchHintView(view.findViewById(R.id.search_hint));
            emptyViewHelper.setHintText(R.string.empty_hint_snippets);
            emptyViewHelper.update(false, false, null);
        }

        setupRecyclerView(view);
        setupFab();

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        SwipeRefreshStyle.apply(swipeRefreshLayout);

        // Only a pull that starts on the recycler view triggers a refresh.
        swipeRefreshLayout.setSwipeableChildren(R.id.recycler_view);
        swipeRefreshLayout.setOnRefreshListener(createRefreshListener());

        // The helper is detached again in onDestroyView, so these two calls pair with the view's
        // lifetime.
        layoutManagerHelper.attach(getActivity(), recyclerView);

        // LiveData hands the current value to a new active observer. A false or null value
        // therefore reloads once when the view is created and again each time a sync ends.
        AppSettings.getInstance().getSyncInProgressLiveData().observe(getViewLifecycleOwner(), syncInProgress ->
                updateRefreshing(syncInProgress));

        setSortingEnabled(sortingEnabled);
        return view;
    }

    protected SwipeRefreshLayout.OnRefreshListener createRefreshListener() {
        // A pull only starts a sync. The list is reloaded later, when updateRefreshing sees the
        // sync end.
        return () -> AppServices.getInstance().getSyncServiceHelper().startFullSync();
    }

    /**
     * A null value counts as not refreshing, so it both stops the spinner and reloads the list.
     */
    private void updateRefreshing(Boolean isRefreshing) {
        swipeRefreshLayout.setRefreshing(isRefreshing != null && isRefreshing);

        if (isRefreshing == null || !isRefreshing) {
            reloadLoader();
        }
    }

    /**
     * One listener instance is shared by the path bar, its crumbs and every adapter item.
     * handleDrag tells the targets apart by the view it receives.
     */
    private final View.OnDragListener dragListener = (view, event) -> handleDrag(view, event);

    private boolean handleDrag(View view, DragEvent event) {
        int action = event.getAction();
        View targetView = view;
        // holder is null for views outside the recycler, such as the path bar. item is null for
        // views that are not path drop targets.
        RecyclerView.ViewHolder holder = recyclerView.findContainingViewHolder(targetView);
        PathDropTarget item = pathLayoutHelper.findDropTarget(view);

        switch (action) {
            case DragEvent.ACTION_DRAG_STARTED:
                // Returning true on start is what lets this view receive the later location,
                // enter, exit and drop events.
                return true;
            case DragEvent.ACTION_DROP:
                return handleDropOnItem(view, holder, item);
            case DragEvent.ACTION_DRAG_ENDED:
                // Only clears the highlight; the event is reported as not handled
                handleDragEnded(holder);
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                return handleDragMoved(view, event);
            case DragEvent.ACTION_DRAG_ENTERED:
                return handleDragEntered(holder, item);
            case DragEvent.ACTION_DRAG_EXITED:
                return handleDragExited(holder, item);
        }
        return false;
    }

    private boolean handleDragMoved(View targetView, DragEvent event) {
        // Adds the view's top to the event's local y, so the position is measured in the view's
        // parent. A view at y 400 with a touch at 30 gives 430.
        float y = targetView.getY() + event.getY();
        autoScroll(y);
        return true;
    }

    /**
     * A package tile's highlight is cleared through the adapter and a path crumb's through the
     * helper. Any other view reports the event as not handled.
     */
    private boolean handleDragExited(RecyclerView.ViewHolder holder, PathDropTarget item) {
        if (holder instanceof SnippetsAdapter.PackageHolder) {
            adapter.clearDropHighlight((SnippetsAdapter.PackageHolder) holder);
        } else if (item != null) {
            pathLayoutHelper.clearHighlight(item);
        } else {
            return false;
        }
        return true;
    }

    private boolean handleDragEnded(RecyclerView.ViewHolder holder) {
        if (holder instanceof SnippetsAdapter.PackageHolder) {
            adapter.clearDropHighlight((SnippetsAdapter.PackageHolder) holder);
        }
        return true;
    }

    /**
     * Mirrors handleDragExited, so every highlight set here has a matching clear on exit, on drop
     * or on drag end.
     */
    private boolean handleDragEntered(RecyclerView.ViewHolder holder, PathDropTarget item) {
        if (holder instanceof SnippetsAdapter.PackageHolder) {
            adapter.setDropHighlight((SnippetsAdapter.PackageHolder) holder);
        } else if (item != null) {
            pathLayoutHelper.highlight(item);
        } else {
            return false;
        }
        return true;
    }

    private boolean handleDropOnItem(View view, RecyclerView.ViewHolder holder, PathDropTarget item) {
        // The ids must be collected before clearSelection empties the adapter's selection.
        List<Long> selectedSnippetIds = collectSnippetIds(adapter.getSelectedPositions());

        if (holder instanceof SnippetsAdapter.PackageHolder) {
            // The drop view belongs to the recycler here, so its adapter position indexes
            // displayedItems and identifies the package.
            int position = recyclerView.getChildAdapterPosition(view);
            clearSelection();
            dropSnippetsOnPackage(selectedSnippetIds, position);
        } else {
            if (pathLayoutHelper == null) return false;

            // A drop outside any package tile counts as a move to the root, but only while a
            // package is open. At the root the drop changes nothing and is still reported as
            // handled.
            if (currentPackageId != -1) {
                clearSelection();
                moveSnippetsToRoot(selectedSnippetIds);
                if (item != null) {
                    pathLayoutHelper.clearHighlight(item);
                }
            }
        }
        return true;
    }

    /**
     * Positions index displayedItems, and only items of type 0, the snippets, pass. With a
     * selection of [1, 4], where 1 is a package and 4 is the snippet with id 12, the result is
     * [12].
     */
    private List<Long> collectSnippetIds(List<Integer> selectedItems) {
        List<Long> snippetIds = new ArrayList<>();
        for (Integer i : selectedItems) {
            SnippetsAdapter.Item item = displayedItems.get(i);
            if (item.getType() == 0) {
                snippetIds.add(item.snippet.getId());
            }
        }
        return snippetIds;
    }

    /**
     * The permission check runs before anything changes, so either all the snippets move or none
     * do. The alert is the only outcome when the check fails.
     */
    private void moveSnippetsToRoot(List<Long> snippetIds) {
        if (!canEditItems(snippetIds, null)) {
            new AlertDialog.Builder(requireContext())
                    .setMessage(R.string.alert_edit_only_owner)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            return;
        }

        for (Long snippetId : snippetIds) {
            SnippetDBModel snippet = AppServices.getInstance().getSnippetDBAdapter().getItemByLocalId(snippetId);
            if (snippet != null) {
                // A null package id is what places a snippet at the root, and filterRootItems
                // keeps exactly those snippets.
                snippet.setPackageId(null);
                AppServices.getInstance().getSnippetApiAdapter().putItem(snippet);
            }
        }
        reloadLoader();
        AppServices.getInstance().getSyncServiceHelper().startFullSync();
    }

    /**
     * A logged-in team owner may always edit. Anyone else is refused for a shared target package
     * or for any shared snippet. For example, a non-owner moving one unshared and one shared
     * snippet into an unshared package gets false.
     */
    private boolean canEditItems(List<Long> snippetIds, SnippetPackageDBModel targetPackage) {
        if (canEditShared()) {
            return true;
        }
        if (targetPackage != null && targetPackage.isShared()) {
            return false;
        }
        for (Long id : snippetIds) {
            SnippetDBModel s = snippetDbAdapter.getItemByLocalId(id);
            if (s.isShared()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reached after the share dialog is confirmed. Besides writing each snippet, it syncs the
     * target package as a container before the full sync.
     */
    private void moveSnippetsToPackage(SnippetPackageDBModel newPackageDbModel, List<Long> snippetIds) {
        for (Long snippetId : snippetIds) {
            SnippetDBModel snippet = AppServices.getInstance().getSnippetDBAdapter().getItemByLocalId(snippetId);
            if (snippet != null) {
                snippet.setPackageId(newPackageDbModel.getIdInDatabase());
                AppServices.getInstance().getSnippetApiAdapter().putItem(snippet);
            }
        }

        ContainerSyncHelper containerSyncHelper = new ContainerSyncHelper();
        containerSyncHelper.syncContainer(newPackageDbModel,
                new ContainerSyncCallback(), containerSyncHelper.getSyncOptions());
        reloadLoader();
        AppServices.getInstance().getSyncServiceHelper().startFullSync();
    }

    /**
     * Every moved snippet is flagged shared as it joins the shared package, so no unshared snippet
     * ends up inside it.
     */
    private void shareSnippetsWithPackage(SnippetPackageDBModel packageDbModel, List<Long> snippetIds) {
        for (Long snippetId : snippetIds) {
            SnippetDBModel snippet = AppServices.getInstance().getSnippetDBAdapter().getItemByLocalId(snippetId);
            if (snippet != null) {
                snippet.setPackageId(packageDbModel.getIdInDatabase());
                snippet.setShared(true);
                AppServices.getInstance().getSnippetApiAdapter().putItem(snippet);
            }
        }
        reloadLoader();
        AppServices.getInstance().getSyncServiceHelper().startFullSync();
    }

    private void dropSnippetsOnPackage(List<Long> snippetIds, int position) {
        // The position must point to a package item, because packageItem is read without a check.
        // The loader's package id is then used to fetch the database model.
        final long updatedPackageId = displayedItems.get(position).packageItem.getId();
        SnippetPackageDBModel newPackageDbModel = snippetPackageDbAdapter.getItemByLocalId(updatedPackageId);
        moveSnippetsIntoPackage(snippetIds, newPackageDbModel);
    }

    private void moveSnippetsIntoPackage(List<Long> snippetIds, SnippetPackageDBModel newPackageDbModel) {
        if (!canEditItems(snippetIds, newPackageDbModel)) {
            new AlertDialog.Builder(requireContext())
                    .setMessage(R.string.alert_edit_only_owner)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            return;
        }

        // With an unshared target and any shared snippet, the user must confirm. With a shared
        // target and any unshared snippet, the snippets are shared without asking. In every other
        // case, such as a shared target with only shared snippets, the snippets are simply moved.
        boolean needShareDialog = needsShareDialog(snippetIds, newPackageDbModel);
        boolean needSharing = needsSharing(snippetIds, newPackageDbModel);

        if (needShareDialog) {
            SnippetPackageDBModel finalPackage = newPackageDbModel;
            showShareDialog(finalPackage, snippetIds);
        } else if (needSharing) {
            SnippetPackageDBModel finalPackage = newPackageDbModel;
            shareSnippetsWithPackage(finalPackage, snippetIds);
        } else {
            moveSnippetsToFolder(newPackageDbModel, snippetIds);
        }
    }

    private boolean needsShareDialog(List<Long> snippetIds, SnippetPackageDBModel targetPackage) {
        if (targetPackage.isShared()) {
            return false;
        }
        for (Long snippetId : snippetIds) {
            SnippetDBModel s = snippetDbAdapter.getItemByLocalId(snippetId);
            if (s.isShared()) {
                return true;
            }
        }
        return false;
    }

    private boolean needsSharing(List<Long> snippetIds, SnippetPackageDBModel targetPackage) {
        if (!targetPackage.isShared()) {
            return false;
        }
        for (Long snippetId : snippetIds) {
            SnippetDBModel s = snippetDbAdapter.getItemByLocalId(snippetId);
            if (!s.isShared()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cancel passes no listener, so the dialog closes and the snippets stay where they are.
     */
    private void showShareDialog(SnippetPackageDBModel newPackageDbModel, List<Long> snippetIds) {
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.share_package_title)
                .setMessage(R.string.share_package_share_message)
                .setPositiveButton(R.string.share_package_button, (d, w) ->
                        onShareConfirmed(newPackageDbModel, snippetIds, d, w))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void onShareConfirmed(SnippetPackageDBModel newPackageDbModel,
                                  List<Long> snippetIds,
                                  DialogInterface dialogInterface,
                                  int which) {
        moveSnippetsToPackage(newPackageDbModel, snippetIds);
    }

    /**
     * The same per-snippet write as moveSnippetsToPackage, without the container sync of the
     * target.
     */
    private void moveSnippetsToFolder(SnippetPackageDBModel newPackageDbModel, List<Long> snippetIds) {
        for (Long id : snippetIds) {
            SnippetDBModel s = AppServices.getInstance().getSnippetDBAdapter().getItemByLocalId(id);
            if (s != null) {
                s.setPackageId(newPackageDbModel.getIdInDatabase());
                AppServices.getInstance().getSnippetApiAdapter().putItem(s);
            }
        }
        reloadLoader();
        AppServices.getInstance().getSyncServiceHelper().startFullSync();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (swipeRefreshLayout != null) {
            // Checked again on each start, so logging in or out elsewhere turns pull-to-refresh on
            // or off.
            swipeRefreshLayout.setEnabled(AppSettings.getInstance().isLoggedIn());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (floatingActionMenu != null) {
            floatingActionMenu.showMenuButton(false);
        }
        // Registered only between resume and pause, so the hotkey subscriber below runs only while
        // the screen is in front.
        EventBusProvider.getInstance().register(this);
        // With filterActive set, the list keeps its current contents instead of reloading on each
        // resume.
        if (!isFilterActive()) {
            reloadLoader();
        }
    }

    @Override
    public void onPause() {
        if (floatingActionMenu != null) {
            floatingActionMenu.hideMenuButton(false);
        }
        EventBusProvider.getInstance().unregister(this);
        super.onPause();
    }

    /**
     * Holds the title and message for the delete dialog shown for a single item. Both start empty
     * and the constructor always replaces them.
     */
    private static class DeleteDialogInfo {
        private String title = "";
        private String message = "";

        DeleteDialogInfo(String title, String message) {
            this.title = title;
            this.message = message;
        }
    }

    private void setupRecyclerView(View rootView) {
        LinearLayout root = rootView.findViewById(R.id.gird_path_layout_parent);
        // The path bar's parent listens too, so drops on the bar outside any list item still reach
        // handleDrag.
        root.setOnDragListener(dragListener);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.horizontal_space_grid);
        int verticalPadding = getResources().getDimensionPixelSize(R.dimen.vertical_space_grid);

        setupPathLayout(rootView);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(horizontalPadding, verticalPadding));

        // The adapter receives displayedItems itself together with the shared drag listener, which
        // is why filtering rebuilds that list in place.
        adapter = new SnippetsAdapter(displayedItems, this, dragListener);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        new androidx.recyclerview.widget.ItemTouchHelper(new SnippetDragCallback(adapter)).attachToRecyclerView(recyclerView);
    }

    private void setupPathLayout(View rootView) {
        pathLayoutHelper = new PathLayoutHelper(getActivity(),
                rootView.findViewById(R.id.gird_path_layout_parent),
                this::onPathClicked, dragListener, AppServices.getInstance().getSnippetPackageDBAdapter());
        // The path bar starts at the root, matching currentPackageId -1.
        pathLayoutHelper.setCurrentPackageId(-1L);
    }

    private void onPathClicked(View v) {
        PathItem item = (PathItem) v.getTag();
        // Only the root crumb, with id -1, leaves the package. Taps on other crumbs are ignored.
        if (item.id == -1) {
            exitPackage();
        }
    }

    /**
     * Puts back the root state: the path bar, a fresh load, the package id, the root floating
     * buttons and the filter label that openPackage hid.
     */
    private void exitPackage() {
        pathLayoutHelper.setCurrentPackageId(-1L);
        reloadLoader();
        currentPackageId = -1;
        resetToRoot();
        if (filterTypeView != null) {
            filterTypeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onItemDragStarted(int position, Point touchPoint, GroupListItem item) {
        // A drag only starts on an item that is already selected and is a snippet. A long press on
        // an unselected item starts or extends selection instead.
        if (adapter.isSelected(position)) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
            if (holder instanceof SnippetsAdapter.SnippetHolder) {
                // Packages and port knocking entries are removed from the selection first, because
                // only snippets can be dropped.
                deselectNonSnippets();
                final List<Integer> selectedItems = adapter.getSelectedPositions();

                // The shadow's counter shows the size of this list. When the dragged position is
                // not in it, the list is cut down to that one position, so the counter shows 1.
                if (!selectedItems.contains(holder.getBindingAdapterPosition())) {
                    selectedItems.clear();
                    selectedItems.add(holder.getAbsoluteAdapterPosition());
                }

                // The item view itself is the drag's local state. The clip text only carries the
                // view id.
                ClipData data = ClipData.newPlainText("id", Integer.toString(holder.itemView.getId()));
                final ItemDragShadow.CounterShadowBuilder shadow = new ItemDragShadow.CounterShadowBuilder(holder.itemView, selectedItems.size(), touchPoint);

                // startDragAndDrop exists from API 24; older devices use startDrag with the same
                // arguments.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    holder.itemView.startDragAndDrop(data, shadow, holder.itemView, 0);
                } else {
                    holder.itemView.startDrag(data, shadow, holder.itemView, 0);
                }
            }
        } else {
            onItemLongPressed(position, item);
        }

        return true;
    }

    // Scrolls the list while a drag is near its top or bottom edge
    private void autoScroll(float y) {
        if (recyclerView.getLayoutManager() == null) return;
        float scrollableArea = recyclerView.getLayoutManager().getHeight();
        // The bands are 15% of the layout manager's height at each end. With a height of 1000, a y
        // below 150 scrolls up 100 px and a y above 850 scrolls down 100 px.
        if (y < 0.15F * scrollableArea) {
            recyclerView.smoothScrollBy(0, -100);
        } else if (y > scrollableArea * 0.85F) {
            recyclerView.smoothScrollBy(0, 100);
        }
    }

    @Override
    public void onItemSelected(int position, GroupListItem item) {
        // In selection mode a tap toggles the item. When the count drops to zero the mode ends;
        // otherwise it is invalidated so the title and menu follow the new count.
        if (selectionMode.isActionModeStarted()) {
            adapter.setSelectionDelay(300L);
            adapter.toggleSelection(position);
            item.updateSelection(adapter.isSelected(position), adapter.isSelectionAnimated());

            if (adapter.getSelectedCount() == 0) selectionMode.getActionMode().finish();
            else selectionMode.getActionMode().invalidate();
        } else {
            final SnippetsAdapter.Item i = displayedItems.get(position);

            if (AppSettings.getInstance().getThemeIndex() == 0)
                ToolbarUtils.tintToolbar(toolbar, getResources().getColor(R.color.palette_black));
            else
                ToolbarUtils.tintToolbar(toolbar, getResources().getColor(R.color.palette_white));

            // The type decides the action: 0 runs the snippet, 1 opens the port knocking picker
            // and 2 enters the package. Header items match none and do nothing.
            if (i.getType() == 0)
                openSnippet(i.snippet.getId());
            else if (i.getType() == 1)
                openPortKnocking(i.portKnocking.getId());
            else if (i.getType() == 2)
                openPackage(i.packageItem.getId());
        }
    }

    @Override
    public boolean onItemLongPressed(int position, GroupListItem item) {
        // The first long press selects the item and starts the action mode. After that, a long
        // press acts like a tap.
        if (!selectionMode.isActionModeStarted()) {
            adapter.toggleSelection(position);
            item.updateSelection(adapter.isSelected(position), adapter.isSelectionAnimated());
            selectionMode.startActionMode((AppCompatActivity) requireActivity(), this);
        } else {
            onItemSelected(position, item);
        }

        return true;
    }

    private void openPackage(long packageId) {
        if (filterTypeView != null) {
            filterTypeView.setVisibility(View.GONE);
        }
        // currentPackageId is set before filterByPackage so that later calls to filterItems keep
        // narrowing to this package.
        currentPackageId = packageId;
        updatePackageNavigation(packageId);
        filterByPackage(packageId, false);

        // A shared package shows the snippet button only to users who can edit shared items.
        // Everyone else gets no button.
        if (isInSharedPackage()) {
            if (canEditShared()) {
                showOnlySnippetFab();
            } else {
                hideFabButton();
            }
        } else {
            showOnlySnippetFab();
        }
    }

    private boolean isTeamUser() {
        return AppSettings.getInstance().isTeamOwner();
    }

    public void setItemListener(SnippetsItemListener listener) {
        itemListener = listener;
    }

    protected void hideFabMenu() {
        if (floatingActionMenu != null) {
            floatingActionMenu.removeAllMenuButtons();
        }
        addSnippetFab();
        closeFabMenu();
    }

    private boolean isInSharedPackage() {
        // At the root the answer is false without a database read. Otherwise the package is
        // fetched by its local id each time.
        if (currentPackageId == -1) return false;
        return AppServices.getInstance().getSnippetPackageDBAdapter().getItemByLocalId(currentPackageId).isShared();
    }

    protected boolean isFilterActive() {
        return filterActive;
    }

    /**
     * Does the same reset as the search collapse listener and also reloads, so the full list comes
     * back.
     */
    protected void resetFilter() {
        ToolbarUtils.tintToolbar(toolbar, ColorUtils.getColorFromAttr(getActivity(), R.attr.toolbarElementColor));
        setSortingEnabled(false);
        searchActive = false;
        searchQuery = "";

        EventBusProvider.getInstance().post(new SearchViewStateEvent(true));
        reloadLoader();
    }

    /**
     * Static so that the loader can call it from its background thread. When nothing is stored,
     * the default sort name is used. A stored name that matches no SortType makes valueOf throw
     * IllegalArgumentException.
     */
    private static SortType getSortType() {
        String savedSortType = AppSettings.getInstance().getPreferences().getString("snippets_sort_type",
                SortMenuHelper.DEFAULT_SORT_TYPE.name());
        return SortType.valueOf(savedSortType);
    }

    protected String getSortPreferenceKey() {
        return "snippets_sort_type";
    }

    /**
     * Returns early while detached, because the rebuild needs getString and the fragment's
     * resources. The query is lower-cased with the English locale, so matching does not depend on
     * the device language.
     */
    public void filterItems(String query) {
        if (!isAdded()) {
            return;
        }
        displayedItems.clear();

        rebuildItems(query.toLowerCase(Locale.ENGLISH));

        // rebuildItems has already applied the query and the filter. This step narrows the result
        // to the open package or to the root.
        if (currentPackageId != -1) {
            updatePackageNavigation(currentPackageId);
            filterByPackage(currentPackageId, !query.isEmpty());
        } else {
            filterRootItems(!query.isEmpty());
        }

        // Updates the hint text first, so that the empty view shows the team or personal wording.
        updateEmptyHint("Team".equals(currentFilter));
        // The empty view appears only after the first load and only when nothing, not even a
        // header, is left to show.
        emptyViewHelper.update(adapter.getItemCount() == 0 && !firstLoad,
                "Team".equals(currentFilter), query);
        adapter.notifyDataSetChanged();
        // ListUpdatedEvent is posted with false after each rebuild.
        EventBusProvider.getInstance().post(new ListUpdatedEvent(false));
    }

    /**
     * With a query, every matched item stays, including snippets inside packages. Without one,
     * snippets that have a package are dropped, so the root shows packages, loose snippets and
     * port knocking entries.
     */
    private void filterRootItems(boolean hasQuery) {
        List<SnippetsAdapter.Item> sourceItems = new ArrayList<>(displayedItems);
        displayedItems.clear();

        boolean hasSnippets = false;
        for (SnippetsAdapter.Item item : sourceItems) {
            final SnippetItem snippet = item.snippet;
            if (hasQuery) {
                if (snippet != null) {
                    hasSnippets = true;
                }
            } else {
                if (snippet != null) {
                    if (snippet.getPackageId() == null) {
                        hasSnippets = true;
                    } else {
                        continue;
                    }
                }
            }
            displayedItems.add(item);
        }
        // If two snippets both belong to packages, both are skipped, hasSnippets stays false and
        // the shell header is removed on its own.
        removeHeaderIfEmpty(hasSnippets);
    }

    /**
     * Looks only for the shell header, matched by its string, and removes its first occurrence
     * when no snippet remains.
     */
    private void removeHeaderIfEmpty(boolean hasSnippets) {
        int headerPosition = -1;
        if (!hasSnippets) {
            String header = getString(R.string.shell_header);
            for (int i = 0; i < displayedItems.size(); i++) {
                if (header.equals(displayedItems.get(i).header)) {
                    headerPosition = i;
                    break;
                }
            }
        }

        if (headerPosition != -1) {
            displayedItems.remove(headerPosition);
        }
    }

    protected void filterByPackage(long id, boolean hasQuery) {
        List<SnippetsAdapter.Item> sourceItems = new ArrayList<>();
        // With a query it narrows what rebuildItems matched. Without one it starts over from
        // allItems, because the root pass may already have dropped packaged snippets.
        if (hasQuery) {
            sourceItems.addAll(displayedItems);
        } else {
            sourceItems.addAll(allItems);
        }
        displayedItems.clear();
        // Only snippets of this package survive. Headers, packages and port knocking entries are
        // all dropped, so package 5 holding snippets 12 and 13 shows exactly those two tiles.
        for (SnippetsAdapter.Item i : sourceItems) {
            final SnippetItem snippet = i.snippet;
            if (snippet != null) {
                Long packageId = snippet.getPackageId();
                if (packageId != null && packageId == id) {
                    displayedItems.add(i);
                } else {
                    continue;
                }
            }
        }
        updateEmptyHint("Team".equals(currentFilter));
        emptyViewHelper.update(adapter.getItemCount() == 0 && !firstLoad,
                "Team".equals(currentFilter), searchQuery);
        adapter.notifyDataSetChanged();
    }

    private void updateEmptyHint(boolean isTeamActive) {
        if (isTeamActive) {
            if (AppSettings.getInstance().isTeamOwner())
                emptyViewHelper.setHintText(R.string.empty_hint_snippets_team);
            else
                emptyViewHelper.setHintText(R.string.empty_hint_snippets_team_member);
        } else {
            emptyViewHelper.setHintText(R.string.empty_hint_snippets);
        }
    }

    protected boolean isShowHeaders() {
        return true;
    }

    /**
     * Headers in allItems carry no snippet, port knocking or package, so groupItemsByType drops
     * them and this method adds fresh headers. Without a query the order is packages, then
     * snippets, then port knocking, each with its header.
     */
    private void rebuildItems(String query) {
        final String shellHeader = getString(R.string.shell_header);
        final String portKnockingHeader = getString(R.string.port_knocking_header);
        final String snippetPackageHeader = getString(R.string.snippet_package_header);
        SnippetsAdapter.Groups groups = groupItemsByType();
        List<SnippetsAdapter.Item> snippets = groups.snippets;
        List<SnippetsAdapter.Item> portKnockings = groups.portKnockings;
        List<SnippetsAdapter.Item> snippetPackages = groups.packages;

        if (TextUtils.isEmpty(query)) {
            if (!snippetPackages.isEmpty()) {
                displayedItems.add(new SnippetsAdapter.Item(snippetPackageHeader));
                displayedItems.addAll(snippetPackages);
            }
            if (!snippets.isEmpty()) {
                displayedItems.add(new SnippetsAdapter.Item(shellHeader));
                displayedItems.addAll(snippets);
            }
            if (!portKnockings.isEmpty()) {
                displayedItems.add(new SnippetsAdapter.Item(portKnockingHeader));
                displayedItems.addAll(portKnockings);
            }
        } else {
            // The query is split on runs of whitespace, so "git  push" becomes ["git", "push"].
            final String[] terms = query.split("\\s+");
            boolean packageHeaderInserted = false;
            boolean snippetHeaderInserted = false;
            boolean portKnockingHeaderInserted = false;
            // A header is added just before the first match of its group and only when
            // isShowHeaders holds, so groups without matches get no header.
            for (SnippetsAdapter.Item i : snippetPackages) {
                if (matchesPackage(i, displayedItems, terms)) {
                    if (isShowHeaders() && !packageHeaderInserted) {
                        displayedItems.add(new SnippetsAdapter.Item(snippetPackageHeader));
                        packageHeaderInserted = true;
                    }
                    displayedItems.add(i);
                }
            }
            for (SnippetsAdapter.Item i : snippets) {
                if (matchesSnippet(i, displayedItems, terms)) {
                    if (isShowHeaders() && !snippetHeaderInserted) {
                        displayedItems.add(new SnippetsAdapter.Item(shellHeader));
                        snippetHeaderInserted = true;
                    }
                    displayedItems.add(i);
                }
            }
            for (SnippetsAdapter.Item i : portKnockings) {
                if (matchesPortKnocking(i, displayedItems, terms)) {
                    if (isShowHeaders() && !portKnockingHeaderInserted) {
                        displayedItems.add(new SnippetsAdapter.Item(portKnockingHeader));
                        portKnockingHeaderInserted = true;
                    }
                    displayedItems.add(i);
                }
            }
        }
    }

    /**
     * Every term must appear in the label. Packages never match while a package is open, and items
     * already in the list are skipped. For example, "Deploy Tools" with the terms ["dep", "tool"]
     * matches.
     */
    protected boolean matchesPackage(SnippetsAdapter.Item i, List<SnippetsAdapter.Item> displayedItems, String[] terms) {
        if (i.getType() != 2) return false;
        for (String term : terms) {
            final String title = i.packageItem.getLabel();
            if (!title.toLowerCase(Locale.ENGLISH).contains(term) || currentPackageId != -1 ||
                    displayedItems.contains(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Every term must appear in the title. A null title never matches.
     */
    protected boolean matchesPortKnocking(SnippetsAdapter.Item i, List<SnippetsAdapter.Item> displayedItems, String[] terms) {
        if (i.getType() != 1) return false;
        for (String term : terms) {
            if (!(i.portKnocking.getTitle() != null &&
                    i.portKnocking.getTitle().toLowerCase(Locale.ENGLISH).contains(term)) ||
                    displayedItems.contains(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only the first term is checked. For "git push" only "git" must appear in the title. An empty
     * terms array matches every snippet.
     */
    protected boolean matchesSnippet(SnippetsAdapter.Item i, List<SnippetsAdapter.Item> displayedItems, String[] terms) {
        if (i.getType() != 0) return false;
        if (terms.length > 0) {
            final String term = terms[0];
            boolean doesNotMatchBySearch = doesNotMatchTitle(i.snippet, term);
            boolean itemIsInList = displayedItems.contains(i);
            boolean isAnotherPackage = isOtherPackageItem(i);

            // Inside a package, snippets of other packages are left out, but root snippets pass,
            // because isOtherPackageItem returns false for a null package id.
            if (currentPackageId == -1) {
                return !doesNotMatchBySearch && !itemIsInList;
            } else {
                return !doesNotMatchBySearch && !isAnotherPackage && !itemIsInList;
            }
        } else {
            return true;
        }
    }

    /**
     * Non-snippet items and root snippets give false. Otherwise the boxed package id is unboxed
     * and compared with currentPackageId.
     */
    protected boolean isOtherPackageItem(SnippetsAdapter.Item i) {
        final SnippetItem snippetItem = i.snippet;
        if (snippetItem == null) return false;
        Long packageId = snippetItem.getPackageId();
        if (packageId == null) return false;
        return packageId != currentPackageId;
    }

    /**
     * A null title counts as a mismatch. The term is expected to be lower case already, as
     * filterItems supplies it.
     */
    protected boolean doesNotMatchTitle(SnippetItem item, String term) {
        return item.getTitle() == null ||
                !item.getTitle().toLowerCase(Locale.ENGLISH).contains(term);
    }

    protected void updatePackageNavigation(long newPackageId) {
        if (pathLayoutHelper != null) {
            pathLayoutHelper.setCurrentPackageId(newPackageId);
        }
    }

    /**
     * "All" keeps every item. "Team" keeps only shared snippets and shared packages, with no port
     * knocking. "Personal" keeps unshared snippets and packages plus all port knocking entries.
     */
    private SnippetsAdapter.Groups groupItemsByType() {
        List<SnippetsAdapter.Item> snippets = new ArrayList<>();
        List<SnippetsAdapter.Item> portKnockings = new ArrayList<>();
        List<SnippetsAdapter.Item> snippetPackages = new ArrayList<>();
        switch (currentFilter) {
            case "All":
                for (SnippetsAdapter.Item i : allItems) {
                    if (i.snippet != null) snippets.add(i);
                    else if (i.portKnocking != null) portKnockings.add(i);
                    else if (i.packageItem != null) snippetPackages.add(i);
                }
                break;
            case "Team":
                for (SnippetsAdapter.Item i : allItems) {
                    if (i.snippet != null && i.snippet.isShared()) snippets.add(i);
                    else if (i.packageItem != null && i.packageItem.isShared()) snippetPackages.add(i);
                }
                break;
            case "Personal":
                for (SnippetsAdapter.Item i : allItems) {
                    if ((i.snippet != null && !i.snippet.isShared())) snippets.add(i);
                    else if (i.portKnocking != null) portKnockings.add(i);
                    else if ((i.packageItem != null && !i.packageItem.isShared())) snippetPackages.add(i);
                }
                break;
        }
        return new SnippetsAdapter.Groups(snippets, portKnockings, snippetPackages);
    }

    protected void openSnippet(long snippetId) {
        // The snippet is read fresh from the database by its local id. A deleted or missing
        // snippet opens nothing.
        final SnippetDBModel dbItem = AppServices.getInstance().getSnippetDBAdapter().getItemByLocalId(snippetId);
        if (dbItem != null) {
            final SnippetItem item = new SnippetItem(dbItem);
            item.setExecute(true);
            showSnippetRunner(item);
        }
    }

    protected void showSnippetRunner(final SnippetItem item) {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The runner goes on the back stack under the name "shell snippet execution", so that
        // openSnippetProcessing can pop it by that name.
        SnippetFragment fragment = new SnippetFragment();
        fragment.setSnippetItem(item);
        activity.getSupportFragmentManager()
                .beginTransaction().setCustomAnimations(R.anim.alpha_down_in, R.anim.alpha_down_out)
                .setReorderingAllowed(true).replace(R.id.content_frame, fragment)
                .addToBackStack("shell snippet execution").commit();

        fragment.setSelectionCallback(new SnippetFragment.SelectionCallback() {
            @Override
            public void onSessionsSelected(ArrayList<Integer> selectedSessionIds) {
                // The callback clears itself on the first choice, so one runner starts processing
                // at most once.
                fragment.setSelectionCallback(null);
                openSnippetProcessing(item, false, null, selectedSessionIds);
            }

            @Override
            public void onHostsSelected(boolean addExtension, ArrayList<Integer> selectedHostIds) {
                fragment.setSelectionCallback(null);
                openSnippetProcessing(item, addExtension, selectedHostIds, null);
            }
        });
    }

    /**
     * Exactly one of the host id list and the session id list is expected to be non-null, and only
     * the non-null one is put into the intent.
     */
    private void openSnippetProcessing(SnippetItem snippet, boolean addExtension,
                                       ArrayList<Integer> selectedHostIds,
                                       ArrayList<Integer> selectedSessionIds) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Pops the runner and everything above it before the processing activity opens.
            activity.getSupportFragmentManager().popBackStack("shell snippet execution", FragmentManager.POP_BACK_STACK_INCLUSIVE);

            Intent i = new Intent(activity, SnippetProcessingActivity.class);
            i.putExtra("snippet_processing_snippet_item", snippet);
            i.putExtra("snippet_processing_add_extension", addExtension);
            if (selectedHostIds != null)
                i.putExtra("snippet_processing_host_ids_list", selectedHostIds);
            if (selectedSessionIds != null)
                i.putExtra("snippet_processing_session_ids_list", selectedSessionIds);
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing processing activity to the top instead of
            // stacking a second copy.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(i);
            getActivity().overridePendingTransition(R.anim.alpha_down_in, R.anim.alpha_down_out);
        }
    }

    protected void openPortKnocking(long portKnockingId) {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The entry is read from the database by its local id. A missing entry opens nothing.
        final PortKnockingDBModel dbItem = AppServices.getInstance().getPortKnockingDBAdapter().getItemByLocalId(portKnockingId);
        if (dbItem != null) {
            PortKnockingItem item = new PortKnockingItem(dbItem);
            PortKnockingPickerFragment fragment = new PortKnockingPickerFragment();
            fragment.setPortKnockingItem(item);
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, fragment)
                    .addToBackStack(null).commit();
        }
    }

    protected void setupFab() {
        Activity activity = getActivity();
        if (activity == null) return;

        floatingActionMenu = activity.findViewById(R.id.floating_action_menu);
        if (floatingActionMenu != null) {
            // Starts with an empty, hidden menu button. onResume shows it again.
            floatingActionMenu.removeAllMenuButtons();
            floatingActionMenu.hideMenuButton(false);
        }
        // At the root the full set is built; inside a package only the snippet button is built.
        if (currentPackageId == -1) {
            if (packageFabToggle.isEnabled()) {
                addPackageFab();
            }
            addSnippetFab();
            addPortKnockingFab();
        } else {
            addSnippetFab();
        }
        closeFabMenu();

        // The activity's single floating button is hidden, and the menu above takes its place.
        FloatingActionButton fab = activity.findViewById(R.id.floating_action_button);
        if (fab != null) {
            fab.setImageResource(R.drawable.fab_add);
            fab.hide(false);
            fab.setEnabled(true);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (menu.findItem(R.id.search) != null) {
            // Search is offered only while the grid shows something, and headers count toward
            // that.
            menu.findItem(R.id.search).setVisible(displayedItems.size() > 0);
        }
    }

    public void setFilterActive(boolean filterActive) {
        this.filterActive = filterActive;
    }

    public boolean handleBackPressed() {
        // At the root it returns true and changes nothing. Inside a package it goes back to the
        // root and returns false.
        boolean atRoot = currentPackageId == -1;
        if (!atRoot) {
            exitPackage();
        }
        return atRoot;
    }

    public int getEmptyLayoutId() {
        return R.layout.snippets_empty_layout;
    }

    public int getContextMenuId() {
        return R.menu.snippets_contextual_menu;
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        Analytics.getInstance().reportActionModeStart(AnalyticsEvents.Screen.SNIPPETS);
        // The menu button is toggled out of the way when the mode starts, and onDestroyActionMode
        // shows it again.
        boolean isCreated = selectionMode.onCreateActionMode(actionMode, menu, getContextMenuId());
        if (isCreated)
            floatingActionMenu.toggleMenuButton(true);

        return isCreated;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Edit is offered only for a single selection.
        menu.findItem(R.id.edit).setVisible(adapter.getSelectedCount() == 1);

        List<Integer> selectedItems = adapter.getSelectedPositions();
        actionMode.setTitle(getString(R.string.d_selected, selectedItems.size()));
        boolean needShareMenuItem = canShareSelection(selectedItems);
        // Share needs a selection that canShareSelection accepts, the team-owner flag and sharing
        // that is not restricted.
        menu.findItem(R.id.share).setVisible(needShareMenuItem && AppSettings.getInstance().isTeamOwner()
                && !AppSettings.getInstance().isSharingRestricted());
        ColorUtils.tintMenuIcons(menu);

        menu.findItem(R.id.duplicate).setVisible(false);
        // Duplicate is shown only for a single selected snippet in range. updateDuplicateItem then
        // hides it again for shared snippets the user cannot edit.
        if (selectedItems.size() == 1 && selectedItems.get(0) >= 0 &&
                selectedItems.get(0) < adapter.getItemCount()) {
            final SnippetsAdapter.Item i = displayedItems.get(selectedItems.get(0));

            if (i.snippet != null) updateDuplicateItem(menu.findItem(R.id.duplicate), i.snippet);
        }

        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
        boolean finishSelectionMode = false;
        switch (item.getItemId()) {
            // Delete leaves the mode open. The confirmation handler ends it only when the user
            // confirms.
            case R.id.delete:
                deleteSelected(actionMode);
                break;
            case R.id.edit:
                editSelectedItem();
                finishSelectionMode = true;
                break;
            case R.id.duplicate:
                duplicateSelected();
                finishSelectionMode = true;
                break;
            case R.id.share:
                shareSelection();
                finishSelectionMode = true;
                break;
            // Select all keeps the mode open and invalidates it so that the title shows the new
            // count.
            case R.id.select_all:
                selectAll();
                selectionMode.getActionMode().getMenu().close();
                selectionMode.getActionMode().invalidate();
                break;
            case R.id.clear_selection:
                finishSelectionMode = true;
                break;
            default:
                return false;
        }
        if (finishSelectionMode) {
            actionMode.finish();
        }
        return true;
    }

    /**
     * Headers, of type -1, are skipped. With headers at 0 and 3 and position 1 already selected,
     * in five items, positions 2 and 4 are toggled on.
     */
    private void selectAll() {
        final List<Integer> selected = adapter.getSelectedPositions();
        for (int i = 0; i < adapter.getItemCount(); ++i) {
            final SnippetsAdapter.Item item = displayedItems.get(i);
            if (!selected.contains(i) && item.getType() != -1)
                adapter.toggleSelection(i);
        }
        adapter.notifyDataSetChanged();
    }

    private void deleteSelected(final ActionMode mode) {
        final List<Integer> selectedPositions = adapter.getSelectedPositions();
        if (selectedPositions.isEmpty()) {
            return;
        }
        // Nothing is deleted here; the dialogs call deleteSelectedItems once the user confirms.
        showDeleteDialogForSelection(selectedPositions, mode);
    }

    /**
     * Requires setItemListener to have been called before an edit of a snippet or port knocking.
     */
    private void editSelectedItem() {
        List<Integer> selectedItems = adapter.getSelectedPositions();
        if (selectedItems == null || selectedItems.size() != 1) {
            return;
        }
        SnippetsAdapter.Item item = displayedItems.get(selectedItems.get(0));
        // The type chooses the editor: 0 and 1 go to the item listener, and 2 opens the package
        // editor through the result launcher.
        if (item.getType() == 0) {
            itemListener.onSnippetClick(item.snippet.getId());
        } else if (item.getType() == 1) {
            itemListener.onPortKnockingClick(item.portKnocking.getId());
        } else if (item.getType() == 2) {
            openEditPackageActivity(item.packageItem.getId());
        }
    }

    private void showDeleteDialogForSelection(List<Integer> selectedPositions, ActionMode mode) {
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) return;
        if (selectedPositions.isEmpty()) {
            return;
        }

        // One item gets a dialog naming it; several items get the generic multi-item dialog.
        if (selectedPositions.size() == 1) {
            showSingleDeleteDialog(mode, selectedPositions);
        } else {
            showMultiDeleteDialog(mode, selectedPositions);
        }
    }

    private void showSingleDeleteDialog(ActionMode mode, List<Integer> selectedPositions) {
        int pos = selectedPositions.get(0);
        DeleteDialogInfo d = buildDeleteDialogInfo(displayedItems.get(pos));
        // buildDeleteDialogInfo returns null for a header, and in that case no dialog appears.
        if (d != null) {
            DialogInterface.OnClickListener onClickListener = (dialog, which) ->
                    onDeleteSelectedConfirmedForSingle(selectedPositions, mode, dialog, which);
            new AlertDialog.Builder(requireActivity())
                    .setTitle(d.title).setMessage(d.message).setCancelable(true)
                    .setPositiveButton(R.string.delete, onClickListener)
                    .setNegativeButton(R.string.cancel, onClickListener)
                    .create().show();
        }
    }

    private void showMultiDeleteDialog(ActionMode mode, List<Integer> selectedPositions) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        DeleteAlertDialogBuilder alertDialog = new DeleteAlertDialogBuilder(builder);
        DialogInterface.OnClickListener listener = (dialog, which) ->
                onDeleteDialogConfirmed(selectedPositions, mode, dialog, which);

        alertDialog.prepareForMultipleItems()
                .setPositiveButton(R.string.delete, listener)
                .setNegativeButton(R.string.cancel, listener)
                .create().show();
    }

    /**
     * Both buttons share this handler. Only the positive button deletes and ends the mode; either
     * button closes the dialog.
     */
    private void onDeleteSelectedConfirmedForSingle(List<Integer> selectedPositions, ActionMode mode,
                                  DialogInterface dialogInterface, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            deleteSelectedItems(selectedPositions);
            mode.finish();
        }
        dialogInterface.cancel();
        dialogInterface.dismiss();
    }

    private void onDeleteDialogConfirmed(List<Integer> selectedPositions, ActionMode mode,
                                  DialogInterface dialogInterface, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            deleteSelectedItems(selectedPositions);
            mode.finish();
        }
        dialogInterface.cancel();
        dialogInterface.dismiss();
    }

    /**
     * Shared items are skipped for anyone who is not a team owner. For a package, its snippets are
     * deleted one by one before the package itself. Only snippets count toward
     * deletedSnippetsCount.
     */
    private void deleteSelectedItems(List<Integer> selectedPositions) {
        adapter.setSelectionDelay(0L);
        boolean hasForbiddenAction = false;
        int deletedSnippetsCount = 0;

        for (int i = 0; i < selectedPositions.size(); ++i) {
            final int pos = selectedPositions.get(i);
            if (displayedItems.get(pos).getType() == 0) {
                final SnippetDBModel snippet = AppServices.getInstance().getSnippetDBAdapter()
                        .getItemByLocalId(displayedItems.get(pos).snippet.getId());
                if (snippet.isShared() && !AppSettings.getInstance().isTeamOwner()) {
                    hasForbiddenAction = true;
                } else {
                    deleteSnippetWithLinks(snippet);
                    deletedSnippetsCount++;
                }
            } else if (displayedItems.get(pos).getType() == 1) {
                final SyncableModel portKnocking = AppServices.getInstance().getPortKnockingDBAdapter()
                        .getItemByLocalId(displayedItems.get(pos).portKnocking.getId());
                if (portKnocking.isShared() && !AppSettings.getInstance().isTeamOwner()) {
                    hasForbiddenAction = true;
                } else {
                    AppServices.getInstance().getPortKnockingApiAdapter().deleteItem(portKnocking);
                }
            } else if (displayedItems.get(pos).getType() == 2) {
                final long packageId = displayedItems.get(pos).packageItem.getId();
                // Each snippet in the package is checked on its own. For a non-owner, a package
                // with one shared and two unshared snippets loses the two, and the shared one
                // raises the alert.
                for (SnippetDBModel t : AppServices.getInstance().getSnippetDBAdapter().getSnippetModelsByPackageId(packageId)) {
                    if (t.isShared() && !AppSettings.getInstance().isTeamOwner()) {
                        hasForbiddenAction = true;
                    } else {
                        deleteSnippetWithLinks(t);
                        deletedSnippetsCount++;
                    }
                }
                final SnippetPackageDBModel sp = AppServices.getInstance().getSnippetPackageDBAdapter().getItemByLocalId(packageId);
                if (sp.isShared() && !AppSettings.getInstance().isTeamOwner()) {
                    hasForbiddenAction = true;
                } else {
                    AppServices.getInstance().getSnippetPackageApiAdapter().deleteItem(sp);
                    Analytics.getInstance().reportPackageDeleted(sp);
                }
            }
        }
        reportDeletion(deletedSnippetsCount);
        // The listener is told about the deletion only when nothing was refused. If anything was
        // refused, the alert is shown instead.
        if (hasForbiddenAction) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.delete_shared_item_alert_message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } else {
            itemListener.onItemsDeleted();
        }

        reloadLoader();
    }

    private void deleteSnippetWithLinks(SnippetDBModel snippet) {
        // Loads the host links and SSH configs that are not deleted, so that no references to the
        // removed snippet remain.
        List<SnippetHostDBModel> snippetHosts = AppServices.getInstance().getSnippetHostDBAdapter()
                .getItemListWhichNotDeleted();
        List<SshRemoteConfigDBModel> sshConfigs = AppServices.getInstance().getSshConfigDBAdapter()
                .getItemListWhichNotDeleted();
        long snippetId = snippet.getIdInDatabase();
        // Any config that uses this snippet as its startup snippet has that reference cleared and
        // is saved before the snippet goes.
        for (SshRemoteConfigDBModel config : sshConfigs) {
            if (config.getStartupSnippetId() != null && config.getStartupSnippetId().equals(snippetId)) {
                config.setStartupSnippetId(null);
                AppServices.getInstance().getSshConfigApiAdapter().putItem(config);
            }
        }
        for (SnippetHostDBModel link : snippetHosts) {
            if (link.getSnippetId() == snippetId) {
                AppServices.getInstance().getSnippetHostApiAdapter().deleteItem(link);
            }
        }
        // The snippet is deleted last, after its startup references and host links.
        AppServices.getInstance().getSnippetApiAdapter().deleteItem(snippet);
    }

    private SnippetsFragment.DeleteDialogInfo buildDeleteDialogInfo(SnippetsAdapter.Item  item) {
        String title, message;
        // Package is checked first, then snippet, then port knocking. The title always uses the
        // same format string with the item's label or title.
        if (item.packageItem != null) {
            title = getString(R.string.snippets_delete_title, item.packageItem.getLabel());
            message = getString(R.string.package_delete_message);
        } else {
            if (item.snippet != null) {
                title = getString(R.string.snippets_delete_title, item.snippet.getTitle());
                message = getString(R.string.snippet_delete_message);
            } else if (item.portKnocking != null) {
                title = getString(R.string.snippets_delete_title, item.portKnocking.getTitle());
                message = getString(R.string.portknocking_delete_message);
            } else {
                return null;
            }
        }
        return new SnippetsFragment.DeleteDialogInfo(title, message);
    }

    private void duplicateSelected() {
        List<Integer> selectedItems = adapter.getSelectedPositions();

        // Only the first selected position is duplicated; the menu offers duplicate for single
        // selections only.
        if (isFirstSelectionInRange(selectedItems)) {
            SnippetsAdapter.Item item = displayedItems.get(selectedItems.get(0));
            final SnippetItem newItem = new SnippetItem(item.snippet);
            // The copy keeps the package and the shared flag, so it appears next to the original.
            newItem.setPackageId(item.snippet.getPackageId());
            newItem.setShared(item.snippet.isShared());
            snippetDuplicator.duplicate(newItem);
        }
    }

    private boolean isFirstSelectionInRange(List<Integer> selectedPositions) {
        final int firstPosition = selectedPositions.get(0);
        // True when the first position is below the list size. With four items, position 3 gives 1
        // and passes, while position 4 gives 0 and fails.
        return displayedItems.size() - firstPosition >= 1;
    }

    private void updateDuplicateItem(MenuItem duplicate, SnippetItem snippetItem) {
        duplicate.setVisible(true);
        if (snippetItem.isShared() && !canEditShared()) {
            duplicate.setVisible(false);
        }
    }

    private boolean allSelectedArePackages(List<Integer> selectedItems) {
        int totalCount = selectedItems.size();
        int packageCount = 0;

        // Counts the type-2 items. An empty selection gives 0 equal to 0 and so true, which is why
        // shareSelection checks for empty first.
        for (int pos : selectedItems) {
            if (displayedItems.get(pos).getType() == 2) {
                packageCount++;
            }
        }

        return packageCount == totalCount;
    }

    private boolean hasPackagedSelection(List<Integer> selectedItems) {
        for (int i = 0; i < selectedItems.size(); i++) {
            int pos = selectedItems.get(i);
            SnippetsAdapter.Item item = displayedItems.get(pos);

            if (item.getType() == 0) {
                Long packageId = item.snippet.getPackageId();
                // A package id of 0 is treated the same as no package.
                if (packageId != null && packageId != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    private void shareSelection() {
        List<Integer> selectedItems = adapter.getSelectedPositions();

        if (selectedItems.isEmpty()) return;

        boolean allPackages = allSelectedArePackages(selectedItems);

        // For an all-package selection, only unshared packages are sent on. Shared ones are
        // dropped before the ids are built.
        if (allPackages) {
            List<PackageItem> selectedPackageItems = new ArrayList<>();
            for (int i = 0; i < selectedItems.size(); i++) {
                int selectedPosition = selectedItems.get(i);
                SnippetsAdapter.Item item = displayedItems.get(selectedPosition);
                if (item.packageItem != null) {
                    PackageItem packageItem = item.packageItem;
                    if (!packageItem.isShared()) {
                        selectedPackageItems.add(packageItem);
                    }
                }
            }
            long[] selectedPackageItemsIds = new long[selectedPackageItems.size()];

            for (int i = 0; i < selectedPackageItems.size(); i++) {
                selectedPackageItemsIds[i] = selectedPackageItems.get(i).getId();
            }

            openPackageSharing(selectedPackageItemsIds);
        } else {
            // A snippet inside a package is shared by sharing its package. The dialog offers only
            // the first such package found and returns without opening snippet sharing.
            if (hasPackagedSelection(selectedItems)) {
                long id = findFirstSnippetPackageId(selectedItems);
                if (id != -1) {
                    showSharePackageDialog(new long[]{id});
                }
                return;
            }
            Analytics.getInstance().reportSnippetSharingStart();

            adapter.setSelectionDelay(0L);
            // The array has one slot per selected position. Slots for shared snippets or items
            // that are not snippets stay 0.
            long[] selectedSnippetItemIds = new long[selectedItems.size()];
            for (int i = 0; i < selectedItems.size(); i++) {
                int selectedPosition = selectedItems.get(i);
                SnippetsAdapter.Item item = displayedItems.get(selectedPosition);
                if (item.getType() == 0) {
                    if (!item.snippet.isShared()) {
                        selectedSnippetItemIds[i] = item.snippet.getId();
                    }
                }
            }
            // Drops the unused 0 slots. For positions [2, 5], with an unshared snippet of id 9 at
            // 2 and a shared one at 5, [9, 0] becomes [9].
            selectedSnippetItemIds = java.util.Arrays.stream(selectedSnippetItemIds).filter(id -> id != 0).toArray();
            Intent intent = new Intent(requireContext(), FragmentNavigationContainerActivity.class);
            intent.setAction("snippetSharingFeature");
            SnippetSharingArgs.Builder bundleBuilder = new SnippetSharingArgs.Builder(selectedSnippetItemIds);
            intent.putExtras(bundleBuilder.build().toBundle());
            requireActivity().startActivity(intent);
        }
    }

    private long findFirstSnippetPackageId(List<Integer> selected) {
        // Returns the package id of the first selected snippet that has one, or -1 when none does.
        for (int i = 0; i < selected.size(); i++) {
            int pos = selected.get(i);
            SnippetsAdapter.Item item = displayedItems.get(pos);
            if (item.getType() == 0 && item.snippet.getPackageId() != null && item.snippet.getPackageId() != 0) {
                return item.snippet.getPackageId();
            }
        }
        return -1;
    }

    /**
     * Sharing is offered only when no port knocking is selected and snippets are not mixed with
     * packages. Of the kind selected, at least one item must still be unshared. Two unshared
     * snippets give true, one unshared package gives true, and a selection where every item is
     * already shared gives false.
     */
    private boolean canShareSelection(List<Integer> selectedItems) {
        if (selectedItems.isEmpty()) return false;

        boolean containsPortKnocking = false;
        int snippetCount = 0;
        int selectedPackagesCount = 0;
        int notSharedSnippetsCount = 0;
        int notSharedPackagesCount = 0;

        for (int i = 0; i < selectedItems.size(); i++) {
            int pos = selectedItems.get(i);
            // The loop stops at the first port knocking entry, and the counts gathered so far are
            // not used after that.
            if (displayedItems.get(pos).getType() == 1) {
                containsPortKnocking = true;
                break;
            }
            if (displayedItems.get(pos).getType() == 0) {
                snippetCount++;
                if (!displayedItems.get(pos).snippet.isShared()) {
                    notSharedSnippetsCount++;
                }
            }
            if (displayedItems.get(pos).getType() == 2) {
                selectedPackagesCount++;
                if (!displayedItems.get(pos).packageItem.isShared()) {
                    notSharedPackagesCount++;
                }
            }
        }

        if (containsPortKnocking) {
            return false;
        }

        if (snippetCount > 0 && selectedPackagesCount > 0) {
            return false;
        }

        return (notSharedPackagesCount == 0 && notSharedSnippetsCount > 0) ||
                (notSharedPackagesCount > 0 && notSharedSnippetsCount == 0);
    }

    /**
     * The ids travel to the sharing screen through PackageSharingArgs in the intent's extras,
     * under the action "packageSharingFeature".
     */
    private void openPackageSharing(long[] ids) {
        Intent intent = new Intent(requireContext(), FragmentNavigationContainerActivity.class);
        intent.setAction("packageSharingFeature");
        PackageSharingArgs.Builder bundleBuilder = new PackageSharingArgs.Builder(ids);
        intent.putExtras(bundleBuilder.build().toBundle());
        requireActivity().startActivity(intent);
    }

    private void showSharePackageDialog(long[] ids) {
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.share_package_title)
                .setMessage(R.string.share_package_share_message)
                .setPositiveButton(R.string.share_package_button, (d, w) -> onSharePackageConfirmed(ids, d, w))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Confirming opens the same package sharing screen used for package selections.
     */
    private void onSharePackageConfirmed(long[] ids, DialogInterface dialogInterface, int which) {
        openPackageSharing(ids);
    }

    private void clearSelection() {
        adapter.clearSelection();
        // The adapter's selection is cleared before the mode finishes, so onDestroyActionMode
        // finds nothing selected and skips its own refresh.
        selectionMode.finishActionMode();
    }

    private void deselectNonSnippets() {
        List<Integer> selectedItems = adapter.getSelectedPositions();
        // Iterates over the positions taken before any toggling. Each removal refreshes that tile
        // and invalidates the mode, so the title follows the count.
        for (int i = 0; i < selectedItems.size(); ++i) {
            final int pos = selectedItems.get(i);
            final SnippetsAdapter.Item item = displayedItems.get(pos);
            if (item.getType() == 2 || item.getType() == 1) {
                adapter.toggleSelection(pos);
                adapter.notifyItemChanged(pos);
                selectionMode.getActionMode().invalidate();
            }
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        selectionMode.onDestroyActionMode();
        // Shows the menu button that onCreateActionMode toggled away.
        floatingActionMenu.showMenuButton(true);

        // A full refresh is needed only when items are still selected, as after select all or a
        // tap outside.
        if (adapter.getSelectedCount() > 0) {
            adapter.clearSelection();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        searchActive = false;
        searchQuery = "";
        // Pairs with the attach in onCreateView; the query is cleared so a recreated view starts
        // unfiltered.
        layoutManagerHelper.detach();
        super.onDestroyView();
    }

    @Subscribe
    public void onNewItemEvent(HotkeyEvents.NewItemEvent event) {
        // Runs only while the screen is resumed, since that is the only time the fragment is
        // registered on the bus.
        openNewSnippet();
        EventBusProvider.getInstance().post(new SshNavigationDrawerActivity.HotkeysToastEvent(getString(R.string.hotkey_new_snippet_toast)));
    }

    @Override
    public androidx.loader.content.Loader<List<SnippetsAdapter.Item>> onCreateLoader(int id, Bundle args) {
        // Every id gets a SnippetsLoader; this fragment only uses id 3.
        return new SnippetsLoader(getActivity());
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<List<SnippetsAdapter.Item>> loader) {
        // Clears the data and, once the adapter exists, rebuilds the empty list, so no tiles point
        // at released items.
        allItems.clear();
        if (adapter != null) {
            filterItems(searchQuery);
        }
        if (getActivity() != null && !searchActive) {
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<List<SnippetsAdapter.Item>> loader, List<SnippetsAdapter.Item> data) {
        // firstLoad turns false here, so an empty result can now show the empty view.
        firstLoad = false;
        allItems.clear();
        allItems.addAll(data);
        if (adapter != null) {
            filterItems(searchQuery);
        }
        // The menu is rebuilt so that search visibility follows the new list, but not during a
        // search, where that would disturb the open search view.
        if (getActivity() != null && !searchActive) {
            getActivity().invalidateOptionsMenu();
        }
    }

    protected void reloadLoader() {
        // initLoader returns the existing loader with id 3 or creates one. forceLoad then starts a
        // new background load even when a result is already cached.
        createLoader().forceLoad();
    }

    private androidx.loader.content.Loader<List<SnippetsAdapter.Item>> createLoader() {
        return androidx.loader.app.LoaderManager.getInstance(this).initLoader(3, null, this);
    }

    public PackageItem getPackageItem(int position) {
        return displayedItems.get(position).packageItem;
    }

    public SnippetItem getSnippetItem(int position) {
        return displayedItems.get(position).snippet;
    }

    @Override
    public void onSnippetDuplicate(SnippetItem item) {
        final SnippetDBModel snippet = new SnippetDBModel(item.getTitle(), item.getScript(),
                item.isCloseAfterRun());
        snippet.setShared(item.isShared());
        snippet.setPackageId(item.getPackageId());
        final long newId = AppServices.getInstance().getSnippetApiAdapter().postItem(snippet);
        copyHostLinks(item.getId(), newId);
        reloadLoader();
        AppServices.getInstance().getSyncServiceHelper().startFullSync();
    }

    private void copyHostLinks(long originalItemId, long newItemId) {
        DbAdapterAbstract snippetHostDbAdapter = AppServices.getInstance().getSnippetHostDBAdapter();
        ApiAdapterAbstract snippetHostApiAdapter = AppServices.getInstance().getSnippetHostApiAdapter();

        List<SnippetHostDBModel> links = snippetHostDbAdapter.getItemListWhichNotDeleted();
        ArrayList<Long> hostIds = new ArrayList<>();

        for (SnippetHostDBModel link : links) {
            if (link.getSnippetId() == originalItemId) {
                hostIds.add(link.getHostId());
            }
        }

        for (Long oldHostId: hostIds) {
            snippetHostApiAdapter.postItem(new SnippetHostDBModel(newItemId, oldHostId));
        }
    }

    /**
     * Produces one flat list in three sections, packages, then snippets, then port knocking, each
     * section led by its header when showHeaders holds and left out when it has no items.
     */
    public static class SnippetsLoader extends androidx.loader.content.AsyncTaskLoader<List<SnippetsAdapter.Item>> {
        private List<SnippetsAdapter.Item> items;
        private final PortKnockingFirstTitleComparator snippetTitleComparator = new PortKnockingFirstTitleComparator();
        private final PortKnockingFirstIdComparator snippetIdComparator = new PortKnockingFirstIdComparator();
        private final PackageTitleComparator packageTitleComparator = new PackageTitleComparator();
        private final PackageIdComparator packageIdComparator = new PackageIdComparator();

        protected SnippetsLoader(Context context) {
            super(context);
        }

        /**
         * The result is kept in items even when it is not passed on, so onStartLoading() can deliver
         * it again later. Nothing is stored when isReset() is true.
         */
        @Override
        public void deliverResult(List<SnippetsAdapter.Item> data) {
            if (isReset()) {
                return;
            }
            items = data;
            if (isStarted()) {
                super.deliverResult(data);
            }
        }

        /**
         * Each package's snippet count comes from scanning all snippets that are not deleted. A
         * package with id 4 and three snippets whose package id is 4 gets a count of 3.
         */
        protected List<PackageItem> getPackageItems() {
            List<PackageItem> packageItems = AppServices.getInstance().getSnippetPackageDBAdapter().getAllPackageItems();
            List<SnippetDBModel> snippetModels = AppServices.getInstance().getSnippetDBAdapter().getItemListWhichNotDeleted();

            for (PackageItem packageItem : packageItems) {
                long packageId = packageItem.getId();
                int count = 0;

                for (SnippetDBModel snippet : snippetModels) {
                    Long snippetPackageId = snippet.getPackageId();
                    if (snippetPackageId != null && snippetPackageId == packageId) {
                        count++;
                    }
                }
                packageItem.setSnippetsCount(count);
            }

            return packageItems;
        }


        @Override
        public List<SnippetsAdapter.Item> loadInBackground() {
            // The cache is replaced from the background thread. deliverResult stores the returned
            // list again on delivery.
            items = new ArrayList<>();
            items.addAll(loadPackages());
            items.addAll(loadSnippets());
            items.addAll(loadPortKnockings());

            return items;
        }

        protected List<SnippetsAdapter.Item> loadPackages() {
            List<SnippetsAdapter.Item> packages = new ArrayList<>();
            List<PackageItem> packageItems = getPackageItems();
            if (!packageItems.isEmpty()) {
                if (showHeaders()) {
                    packages.add(new SnippetsAdapter.Item(getContext().getString(R.string.snippet_package_header)));
                }
                // Packages are sorted by title under ByName and by id under every other sort type.
                if (SnippetsFragment.getSortType().equals(SortType.ByName)) {
                    Collections.sort(packageItems, packageTitleComparator);
                } else {
                    Collections.sort(packageItems, packageIdComparator);
                }

                for (PackageItem packageItem : packageItems) {
                    final SnippetsAdapter.Item item = new SnippetsAdapter.Item(packageItem);
                    packages.add(item);
                }
            }

            return packages;
        }

        protected List<SnippetsAdapter.Item> loadPortKnockings() {
            List<SnippetsAdapter.Item> portKnockings = new ArrayList<>();

            // Port knocking entries are loaded only for a logged-in account. They are not sorted
            // and keep the order the database returns.
            if (AppSettings.getInstance().isLoggedIn()) {
                List<PortKnockingDBModel> portKnockingItems = AppServices.getInstance()
                        .getPortKnockingDBAdapter().getItemListWhichNotDeleted();

                if (!portKnockingItems.isEmpty()) {
                    if (showHeaders()) {
                        portKnockings.add(new SnippetsAdapter.Item(getContext().getString(R.string.port_knocking_header)));
                    }

                    for (PortKnockingDBModel item : portKnockingItems) {
                        final SnippetsAdapter.Item i = new SnippetsAdapter.Item(new PortKnockingItem(item));
                        portKnockings.add(i);
                    }
                }
            }

            return portKnockings;
        }

        protected List<SnippetsAdapter.Item> loadSnippets() {
            List<SnippetsAdapter.Item> snippets = new ArrayList<>();
            List<SnippetItem> snippetItems = AppServices.getInstance().getSnippetDBAdapter().getAllSnippetItems();
            if (!snippetItems.isEmpty()) {
                if (showHeaders()) {
                    snippets.add(new SnippetsAdapter.Item(getContext().getString(R.string.shell_header)));
                }
                // Snippets follow the same sort choice as packages, using their own comparators.
                if (SnippetsFragment.getSortType().equals(SortType.ByName)) {
                    Collections.sort(snippetItems, snippetTitleComparator);
                } else {
                    Collections.sort(snippetItems, snippetIdComparator);
                }
                for (SnippetItem item : snippetItems) {
                    final SnippetsAdapter.Item i = new SnippetsAdapter.Item(item);
                    snippets.add(i);
                }
            }
            return snippets;
        }

        /**
         * Always true here, so every non-empty section gets its header.
         */
        protected boolean showHeaders() {
            return true;
        }

        /**
         * Calls onStopLoading() and then drops the cache, so the next onStartLoading() has to load again.
         */
        @Override
        protected void onReset() {
            onStopLoading();
            if (items != null) {
                items = null;
            }
        }

        /**
         * A cached result is delivered first. A new load is requested when nothing is cached or
         * takeContentChanged() holds.
         */
        @Override
        protected void onStartLoading() {
            if (items != null) {
                deliverResult(items);
            }

            if (takeContentChanged() || items == null) {
                forceLoad();
            }
        }

        @Override
        protected void onStopLoading() {
            // Cancels a running background load; any cached result stays.
            cancelLoad();
        }
    }

    private void reportDeletion(int itemsDeleted) {
        try {
            // The total counts the snippets that remain after the deletion. Any exception is sent
            // to the error reporter instead of reaching the delete flow.
            int totalItems = AppServices.getInstance().getSnippetDBAdapter().getItemListWhichNotDeleted().size();
            Analytics.getInstance().reportSnippetsDeleted(totalItems, itemsDeleted);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

}
