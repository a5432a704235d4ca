/*
 * Wires the app's data layer once per process. A single DbOpenHelper is shared by every table
 * adapter, each API adapter wraps its table adapter, and the hosts repository, sync helper and
 * group adapter use the same helper. TermiusApplication.onCreate calls init; after that
 * getInstance returns the one object, and its getters hand the same shared adapters to every
 * caller. Only the snippet package repository and the groups source are built anew on each
 * request.
 */
package com.server.auditor.ssh.client.app;

import android.content.Context;

import com.server.auditor.ssh.client.database.DbOpenHelper;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter;
import com.server.auditor.ssh.client.database.adapters.PortKnockingDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetHostDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetPackageDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.repository.HostsRepository;
import com.server.auditor.ssh.client.repository.SnippetPackageRepository;
import com.server.auditor.ssh.client.repository.team.TeamsRepository;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.api.adapters.IdentityApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.PortKnockingApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.RuleApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.SnippetApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.SnippetHostApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.SnippetPackageApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.SshConfigApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.SshKeyApiAdapter;
import com.server.auditor.ssh.client.utils.groups.GroupsSource;

/**
 * The app's one database with its adapters, the API adapters that mark changes for the sync, and
 * the sync itself.
 */
public class AppServices {

    /**
     * Null until init runs, which TermiusApplication.onCreate does.
     */
    private static AppServices instance;

    /**
     * All fields are final and set once in the constructor, so after init no getter returns null.
     */
    private final SshKeyDBAdapter sshKeyDBAdapter;
    private final IdentityDBAdapter identityDBAdapter;
    private final HostsDBAdapter hostsDBAdapter;
    private final PFRulesDBAdapter pfRulesDBAdapter;
    private final SnippetDBAdapter snippetDBAdapter;
    private final SnippetPackageDBAdapter snippetPackageDBAdapter;
    private final SnippetHostDBAdapter snippetHostDBAdapter;
    private final PortKnockingDBAdapter portKnockingDBAdapter;
    private final SshConfigDBAdapter sshConfigDBAdapter;
    private final SshKeyApiAdapter sshKeyApiAdapter;
    private final IdentityApiAdapter identityApiAdapter;
    private final RuleApiAdapter ruleApiAdapter;
    private final SnippetApiAdapter snippetApiAdapter;
    private final SnippetPackageApiAdapter snippetPackageApiAdapter;
    private final SnippetHostApiAdapter snippetHostApiAdapter;
    private final PortKnockingApiAdapter portKnockingApiAdapter;
    private final SshConfigApiAdapter sshConfigApiAdapter;
    private final HostsRepository hostsRepository;
    private final SyncServiceHelper syncServiceHelper;
    private final DbOpenHelper dbOpenHelper;
    private final GroupDBAdapter groupDBAdapter;

    private final TeamsRepository teamsRepository;

    private AppServices(Context context) {
        // One helper for all adapters, so every adapter reads and writes the same database.
        DbOpenHelper dbHelper = new DbOpenHelper(context);
        sshKeyDBAdapter = new SshKeyDBAdapter(dbHelper);
        identityDBAdapter = new IdentityDBAdapter(dbHelper);
        hostsDBAdapter = new HostsDBAdapter(dbHelper);
        pfRulesDBAdapter = new PFRulesDBAdapter(dbHelper);
        snippetDBAdapter = new SnippetDBAdapter(dbHelper);
        snippetPackageDBAdapter = new SnippetPackageDBAdapter(dbHelper);
        snippetHostDBAdapter = new SnippetHostDBAdapter(dbHelper);
        portKnockingDBAdapter = new PortKnockingDBAdapter(dbHelper);
        sshConfigDBAdapter = new SshConfigDBAdapter(dbHelper);
        // Each API adapter takes its table adapter as its argument, so it has to be built after
        // that adapter.
        sshKeyApiAdapter = new SshKeyApiAdapter(sshKeyDBAdapter);
        identityApiAdapter = new IdentityApiAdapter(identityDBAdapter);
        ruleApiAdapter = new RuleApiAdapter(pfRulesDBAdapter);
        snippetApiAdapter = new SnippetApiAdapter(snippetDBAdapter);
        snippetPackageApiAdapter = new SnippetPackageApiAdapter(snippetPackageDBAdapter);
        snippetHostApiAdapter = new SnippetHostApiAdapter(snippetHostDBAdapter);
        portKnockingApiAdapter = new PortKnockingApiAdapter(portKnockingDBAdapter);
        sshConfigApiAdapter = new SshConfigApiAdapter(sshConfigDBAdapter);
        // Built once; getHostsRepository returns this same object to every caller.
        hostsRepository = new HostsRepository(hostsDBAdapter);
        syncServiceHelper = new SyncServiceHelper(dbHelper);
        // The same helper given to the adapters is the one exposed through getDbOpenHelper.
        dbOpenHelper = dbHelper;
        groupDBAdapter = new GroupDBAdapter(dbHelper);
        // Created without the database. Every TeamInteractor built by AppContext wraps this one
        // repository.
        teamsRepository = new TeamsRepository();
    }

    static void init(Context context) {
        // A second call replaces the instance with a new one over a new helper, while adapters
        // fetched earlier keep the old helper.
        instance = new AppServices(context);
    }

    public static AppServices getInstance() {
        // Returns null if called before init.
        return instance;
    }

    public SshKeyDBAdapter getSshKeyDBAdapter() {
        return sshKeyDBAdapter;
    }

    public IdentityDBAdapter getIdentityDBAdapter() {
        return identityDBAdapter;
    }

    public HostsDBAdapter getHostsDBAdapter() {
        return hostsDBAdapter;
    }

    public PFRulesDBAdapter getPFRulesDBAdapter() {
        return pfRulesDBAdapter;
    }

    public SnippetDBAdapter getSnippetDBAdapter() {
        return snippetDBAdapter;
    }

    public SnippetPackageDBAdapter getSnippetPackageDBAdapter() {
        return snippetPackageDBAdapter;
    }

    public SnippetHostDBAdapter getSnippetHostDBAdapter() {
        return snippetHostDBAdapter;
    }

    public PortKnockingDBAdapter getPortKnockingDBAdapter() {
        return portKnockingDBAdapter;
    }

    public SshConfigDBAdapter getSshConfigDBAdapter() {
        return sshConfigDBAdapter;
    }

    public SshKeyApiAdapter getSshKeyApiAdapter() {
        return sshKeyApiAdapter;
    }

    public IdentityApiAdapter getIdentityApiAdapter() {
        return identityApiAdapter;
    }

    public RuleApiAdapter getRuleApiAdapter() {
        return ruleApiAdapter;
    }

    public SnippetApiAdapter getSnippetApiAdapter() {
        return snippetApiAdapter;
    }

    public SnippetPackageApiAdapter getSnippetPackageApiAdapter() {
        return snippetPackageApiAdapter;
    }

    public SnippetHostApiAdapter getSnippetHostApiAdapter() {
        return snippetHostApiAdapter;
    }

    public PortKnockingApiAdapter getPortKnockingApiAdapter() {
        return portKnockingApiAdapter;
    }

    public SshConfigApiAdapter getSshConfigApiAdapter() {
        return sshConfigApiAdapter;
    }

    public SnippetPackageRepository getPackageDBRepository() {
        // Built anew on each call from the shared package, package API and snippet adapters.
        return new SnippetPackageRepository(snippetPackageDBAdapter, snippetPackageApiAdapter, snippetDBAdapter);
    }

    public HostsRepository getHostsRepository() {
        return hostsRepository;
    }

    public SyncServiceHelper getSyncServiceHelper() {
        return syncServiceHelper;
    }

    public DbOpenHelper getDbOpenHelper() {
        return dbOpenHelper;
    }

    public GroupDBAdapter getGroupDBAdapter() {
        return groupDBAdapter;
    }

    public GroupsSource getGroupsSource(SyncServiceHelper syncServiceHelper) {
        // Gives a new GroupsSource on every call.
        return new GroupsSource();
    }

    public TeamsRepository getTeamsRepository() {
        return teamsRepository;
    }
}
