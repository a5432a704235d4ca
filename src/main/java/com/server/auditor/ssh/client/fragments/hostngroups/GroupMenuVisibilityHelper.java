package com.server.auditor.ssh.client.fragments.hostngroups;

import android.view.Menu;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.InsensitiveKeyValueRepository;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.Host;

public final class GroupMenuVisibilityHelper {

    private final AppSettings termiusStorage;
    private final InsensitiveKeyValueRepository keyValueRepository;

    public GroupMenuVisibilityHelper(AppSettings termiusStorage,
                                     InsensitiveKeyValueRepository insensitiveKeyValueRepository) {
        this.termiusStorage = termiusStorage;
        this.keyValueRepository = insensitiveKeyValueRepository;
    }

    /**
     * Unshared groups are always accessible. A shared group is accessible only when the user is
     * team owner or team admin.
     */
    public final boolean isGroupAccessible(GroupDBModel group) {
        boolean result;
        if (!group.isShared()) {
            result = true;
        } else {
            result = termiusStorage.isTeamOwner();
            if (!result) {
                result = termiusStorage.isTeamAdmin();
            }
        }
        return result;
    }

    public final void updateGroupMenu(GroupDBModel group, Menu menu) {
        // A group with no parent id counts as a root group. Share and unshare items are only ever
        // made visible for root groups.
        boolean isRootGroup = (group.getParentGroupId() == null);
        boolean isSignedIn = termiusStorage.isLoggedIn();
        boolean isGroupAdminOrOwner = termiusStorage.isTeamOwner();
        boolean isEnterpriseUser = termiusStorage.isEnterpriseUser();
        boolean canShareTeamGroups = isSignedIn && termiusStorage.hasTeam()
                && isGroupAdminOrOwner && !termiusStorage.isSharingRestricted();
        boolean isGroupOwner = isSignedIn && termiusStorage.hasTeam() &&
                termiusStorage.isTeamAdmin() && !termiusStorage.isSharingRestricted();
        boolean isShareActionItem = isSignedIn && termiusStorage.hasTeam()
                && !termiusStorage.isTeamAdmin() && !termiusStorage.isSharingRestricted() &&
                termiusStorage.isTeamMember();
        boolean isSharedGroup = group.isShared();
        // The promo flag defaults to false when the key is absent. It arrives as showShareTipBar.
        updateShareMenuItems(menu, isRootGroup, isSignedIn, canShareTeamGroups, isShareActionItem,
                isGroupOwner, isSharedGroup,
                keyValueRepository.getBoolean("authorized_feature_show_create_team_promo", false),
                isEnterpriseUser);
        // Delete rules run after the share rules, so they can hide unshare_group even after
        // updateShareMenuItems showed it.
        updateDeleteVisibility(menu, isRootGroup, isGroupAdminOrOwner, isGroupOwner, isSharedGroup);

    }

    public final void updateHostMenu(Host host, Menu menu) {
        // Items are only hidden here, never shown, so a shared host the user may edit keeps
        // whatever the menu had.
        if (host.isShared() && !termiusStorage.canEditSharedData()) {
            menu.findItem(R.id.move_to).setVisible(false);
            menu.findItem(R.id.delete).setVisible(false);
            menu.findItem(R.id.duplicate).setVisible(false);
        }
    }

    private boolean isShareEnabled(boolean canShareTeamGroups, boolean isGroupOwner,
                                   boolean isEnterpriseUser) {
        return canShareTeamGroups || (isGroupOwner && isEnterpriseUser);
    }

    private void updateShareMenuItems(Menu menu, boolean isRootGroup,
                                      boolean isSignedIn,
                                      boolean canShareTeamGroups,
                                      boolean isShareActionItem,
                                      boolean isGroupOwner,
                                      boolean isSharedGroup,
                                      boolean showShareTipBar,
                                      boolean isEnterpriseUser) {
        // A root group the user may share shows exactly one of share or unshare, picked by its
        // current shared state.
        if (isRootGroup && isShareEnabled(canShareTeamGroups, isGroupOwner, isEnterpriseUser)) {
            menu.findItem(R.id.share_group).setVisible(!isSharedGroup);
            menu.findItem(R.id.unshare_group).setVisible(isSharedGroup);
        } else {
            if (isShareActionItem || isGroupOwner) {
                menu.findItem(R.id.share_group).setVisible(false);
                menu.findItem(R.id.unshare_group).setVisible(false);
            } else {
                updateShareVisibility(menu, isRootGroup, isSignedIn, showShareTipBar);
            }
        }
    }

    private void updateDeleteVisibility(Menu menu,
                                        boolean isRootGroup,
                                        boolean isGroupAdminOrOwner,
                                        boolean isGroupOwner,
                                        boolean isSharedGroup) {
        // Only shared groups are touched, and only for users who are neither team owner nor team
        // admin. Root groups also lose unshare.
        if (isSharedGroup && !isGroupAdminOrOwner && !isGroupOwner) {
            if (isRootGroup) {
                menu.findItem(R.id.delete).setVisible(false);
                menu.findItem(R.id.unshare_group).setVisible(false);
            } else if (!isGroupOwner) {
                menu.findItem(R.id.delete).setVisible(false);
            }
        }
    }

    /**
     * This only ever shows share_group. When neither branch matches, the item keeps its earlier
     * visibility.
     */
    private void updateShareVisibility(Menu menu, boolean isRootGroup,
                                       boolean isSignedIn, boolean showShareTipBar) {
        if (isRootGroup && (isSignedIn && showShareTipBar)) {
            menu.findItem(R.id.share_group).setVisible(true);
        } else if (isRootGroup && !AppSettings.getInstance().isSharingRestricted()) {
            menu.findItem(R.id.share_group).setVisible(true);
        }
    }
}
