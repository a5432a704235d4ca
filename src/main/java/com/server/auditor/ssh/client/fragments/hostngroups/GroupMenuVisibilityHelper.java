/*
 * Shows or hides the items of a group or host context menu according to the signed-in user's team
 * role, sharing restrictions and whether the item is shared. updateGroupMenu derives role flags
 * from AppSettings, first sets share and unshare visibility and then applies delete rules. The
 * delete step can hide unshare_group again after the share step showed it. Items a rule does not
 * touch keep the visibility the menu already had.
 */
package com.server.auditor.ssh.client.fragments.hostngroups;

import android.view.Menu;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.InsensitiveKeyValueRepository;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.Host;

public final class GroupMenuVisibilityHelper {

    private final AppSettings appSettings;
    private final InsensitiveKeyValueRepository keyValueRepository;

    public GroupMenuVisibilityHelper(AppSettings appSettings,
                                     InsensitiveKeyValueRepository insensitiveKeyValueRepository) {
        this.appSettings = appSettings;
        this.keyValueRepository = insensitiveKeyValueRepository;
    }

    /**
     * A group that is not shared is always accessible; a shared one only to a team owner or team
     * admin.
     */
    public final boolean isGroupAccessible(GroupDBModel group) {
        boolean result;
        if (!group.isShared()) {
            result = true;
        } else {
            result = appSettings.isTeamOwner();
            if (!result) {
                result = appSettings.isTeamAdmin();
            }
        }
        return result;
    }

    public final void updateGroupMenu(GroupDBModel group, Menu menu) {
        boolean isRootGroup = (group.getParentGroupId() == null);
        boolean isSignedIn = appSettings.isLoggedIn();
        boolean isTeamOwner = appSettings.isTeamOwner();
        boolean isEnterpriseUser = appSettings.isEnterpriseUser();
        // All three sharing flags need a signed-in user with a team and unrestricted sharing. The
        // member flag also excludes admins, so it and the admin flag are never both true.
        boolean canShareTeamGroups = isSignedIn && appSettings.hasTeam()
                && isTeamOwner && !appSettings.isSharingRestricted();
        boolean canShareAsTeamAdmin = isSignedIn && appSettings.hasTeam() &&
                appSettings.isTeamAdmin() && !appSettings.isSharingRestricted();
        boolean canShareAsTeamMember = isSignedIn && appSettings.hasTeam()
                && !appSettings.isTeamAdmin() && !appSettings.isSharingRestricted() &&
                appSettings.isTeamMember();
        boolean isSharedGroup = group.isShared();
        // The promo flag defaults to false when the key is absent. It arrives as showCreateTeamPromo.
        updateShareMenuItems(menu, isRootGroup, isSignedIn, canShareTeamGroups, canShareAsTeamMember,
                canShareAsTeamAdmin, isSharedGroup,
                keyValueRepository.getBoolean("authorized_feature_show_create_team_promo", false),
                isEnterpriseUser);
        updateDeleteVisibility(menu, isRootGroup, isTeamOwner, canShareAsTeamAdmin, isSharedGroup);

    }

    /**
     * Only hides items, and only for a shared host when shared data cannot be edited. In every
     * other case the menu is left as it is.
     */
    public final void updateHostMenu(Host host, Menu menu) {
        if (host.isShared() && !appSettings.canEditSharedData()) {
            menu.findItem(R.id.move_to).setVisible(false);
            menu.findItem(R.id.delete).setVisible(false);
            menu.findItem(R.id.duplicate).setVisible(false);
        }
    }

    private boolean isShareEnabled(boolean canShareTeamGroups, boolean canShareAsTeamAdmin,
                                   boolean isEnterpriseUser) {
        // An admin may share only as an enterprise user. For example, an admin with unrestricted
        // sharing who is not enterprise gets false here.
        return canShareTeamGroups || (canShareAsTeamAdmin && isEnterpriseUser);
    }

    private void updateShareMenuItems(Menu menu, boolean isRootGroup,
                                      boolean isSignedIn,
                                      boolean canShareTeamGroups,
                                      boolean canShareAsTeamMember,
                                      boolean canShareAsTeamAdmin,
                                      boolean isSharedGroup,
                                      boolean showCreateTeamPromo,
                                      boolean isEnterpriseUser) {
        // Share and unshare are mutually exclusive here: a shared root group shows only unshare,
        // and an unshared one shows only share.
        if (isRootGroup && isShareEnabled(canShareTeamGroups, canShareAsTeamAdmin, isEnterpriseUser)) {
            menu.findItem(R.id.share_group).setVisible(!isSharedGroup);
            menu.findItem(R.id.unshare_group).setVisible(isSharedGroup);
        } else {
            // Continuing the non-enterprise admin example: that user lands here, and both share
            // items are hidden.
            if (canShareAsTeamMember || canShareAsTeamAdmin) {
                menu.findItem(R.id.share_group).setVisible(false);
                menu.findItem(R.id.unshare_group).setVisible(false);
            } else {
                // Reached only when the user cannot share in any team role, for example when
                // signed out or without a team.
                updateShareVisibility(menu, isRootGroup, isSignedIn, showCreateTeamPromo);
            }
        }
    }

    private void updateDeleteVisibility(Menu menu,
                                        boolean isRootGroup,
                                        boolean isTeamOwner,
                                        boolean canShareAsTeamAdmin,
                                        boolean isSharedGroup) {
        // For a shared group, owners and sharing admins keep delete. Other users lose delete, and
        // for a root group they also lose unshare.
        if (isSharedGroup && !isTeamOwner && !canShareAsTeamAdmin) {
            if (isRootGroup) {
                menu.findItem(R.id.delete).setVisible(false);
                menu.findItem(R.id.unshare_group).setVisible(false);
            } else if (!canShareAsTeamAdmin) {
                menu.findItem(R.id.delete).setVisible(false);
            }
        }
    }

    private void updateShareVisibility(Menu menu, boolean isRootGroup,
                                       boolean isSignedIn, boolean showCreateTeamPromo) {
        // This path can only make share_group visible, never hide it. Non-root groups keep their
        // existing visibility. The fallback check reads sharing restriction from
        // AppSettings.getInstance() rather than the injected settings.
        if (isRootGroup && (isSignedIn && showCreateTeamPromo)) {
            menu.findItem(R.id.share_group).setVisible(true);
        } else if (isRootGroup && !AppSettings.getInstance().isSharingRestricted()) {
            menu.findItem(R.id.share_group).setVisible(true);
        }
    }
}
