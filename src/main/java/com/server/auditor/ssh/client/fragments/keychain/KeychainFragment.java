/*
 * Lists ssh keys, identities and multi-keys in a single ListView, backed by a parallel items list
 * that maps each row position to its model. reload rebuilds both from the database adapters; it
 * runs on every resume and on each RefreshKeysEvent posted to the bus while the fragment is
 * resumed. The host must install the identity handler, key click listener and key deleter through
 * the setters before the user taps a row. A multi-key's username change runs as a coroutine in the
 * fragment's lifecycle scope and reloads the list afterwards.
 */
package com.server.auditor.ssh.client.fragments.keychain;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwnerKt;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppServices;
import com.server.auditor.ssh.client.database.adapters.MultiKeyDBAdapter;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.MultiKeyDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.fragments.identities.IdentityActions;
import com.server.auditor.ssh.client.fragments.sshkeydelete.SshKeyCallback;
import com.server.auditor.ssh.client.fragments.sshkeydelete.SshKeyDeleter;
import com.server.auditor.ssh.client.interfaces.TitleProvider;
import com.server.auditor.ssh.client.keymanager.SshKeyGenActivity;
import com.server.auditor.ssh.client.keymanager.SshKeyInfo;
import com.server.auditor.ssh.client.keymanager.SshKeyManagerChangeActivity;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.repository.MultiKeyUsernameUpdater;
import com.server.auditor.ssh.client.synchronization.api.adapters.MultiKeyApiAdapter;
import com.server.auditor.ssh.client.utils.EventBusProvider;
import com.server.auditor.ssh.client.utils.analytics.Analytics;
import com.server.auditor.ssh.client.utils.analytics.AvoAnalyticsEvents;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * The keychain section: the stored ssh keys, identities and multi-keys. Keys are generated or
 * pasted from its buttons. A tap on a key goes to the key-click listener, on an identity to the
 * identity handler, on a multi-key to a dialog that changes its username; a long press on a key
 * offers its deletion through the SshKeyDeleter.
 */
public class KeychainFragment extends Fragment implements TitleProvider, IdentityActions {

    /**
     * Asks the keychain to reload its keys.
     */
    public static class RefreshKeysEvent {
    }

    // SshKeyDBModel, IdentityDBModel and MultiKeyDBModel rows, in the list's order.
    private final List<Object> items = new ArrayList<>();
    private IdentityItemHandler identityItemHandler;
    private SshKeyCallback sshKeyClickListener;
    private SshKeyDeleter sshKeyDeleter;
    private MultiKeyDBAdapter multiKeyDbAdapter;
    private MultiKeyUsernameUpdater multiKeyUsernameUpdater;
    private ListView keychainList;

    public KeychainFragment() {
        super(R.layout.keychain_fragment);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This adapter is shared between the list reads in reload and the username updater,
        // together with the updater's API adapter.
        multiKeyDbAdapter = new MultiKeyDBAdapter(AppServices.getInstance().getDbOpenHelper());
        multiKeyUsernameUpdater = new MultiKeyUsernameUpdater(multiKeyDbAdapter, new MultiKeyApiAdapter(multiKeyDbAdapter));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        keychainList = view.findViewById(R.id.keychain_list);
        keychainList.setEmptyView(view.findViewById(R.id.keychain_empty));
        // Positions index straight into items, because reload builds the rows in the same order.
        keychainList.setOnItemClickListener((parent, itemView, position, id) -> onItemClick(items.get(position)));
        // Only ssh keys have a menu; identities and multi-keys return false, so their long press
        // goes unhandled.
        keychainList.setOnItemLongClickListener((parent, itemView, position, id) ->
                items.get(position) instanceof SshKeyDBModel && showKeyMenu(itemView, (SshKeyDBModel) items.get(position)));
        view.findViewById(R.id.keychain_generate_key).setOnClickListener(v ->
                startActivity(new Intent(requireContext(), SshKeyGenActivity.class)));
        // Opens the key editor with action "new" so a key can be pasted in.
        view.findViewById(R.id.keychain_paste_key).setOnClickListener(v ->
                startActivity(new Intent(requireContext(), SshKeyManagerChangeActivity.class).setAction("new")));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with the unregister in onPause, because greenrobot EventBus
        // throws if the same subscriber registers twice.
        EventBusProvider.getInstance().register(this);
        // The list is reloaded on each resume, so keys added in the generate or paste activities
        // show up on return.
        reload();
    }

    @Override
    public void onPause() {
        EventBusProvider.getInstance().unregister(this);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releasing the list makes later reload calls return early.
        keychainList = null;
    }

    @Override
    public int getTitleResId() {
        return R.string.keychain_title;
    }

    public void setIdentityItemHandler(IdentityItemHandler identityItemHandler) {
        this.identityItemHandler = identityItemHandler;
    }

    public void setSshKeyClickListener(SshKeyCallback sshKeyClickListener) {
        this.sshKeyClickListener = sshKeyClickListener;
    }

    public void setSshKeyDeleter(SshKeyDeleter sshKeyDeleter) {
        this.sshKeyDeleter = sshKeyDeleter;
    }

    /**
     * Received only between onResume and onPause, while registered on the bus.
     */
    @Subscribe
    public void onRefreshKeys(RefreshKeysEvent event) {
        reload();
    }

    private void reload() {
        // Without a view, such as a bus event or a coroutine finishing after onDestroyView, there
        // is nothing to fill.
        if (keychainList == null) return;
        AppServices services = AppServices.getInstance();
        // The order is keys, then identities, then multi-keys, and the row strings below follow
        // this order.
        items.clear();
        items.addAll(services.getSshKeyDBAdapter().getItemListWhichNotDeleted());
        items.addAll(services.getIdentityDBAdapter().getVisibleItemListWhichNotDeleted());
        items.addAll(multiKeyDbAdapter.getItemListWhichNotDeleted());
        List<String> rows = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof SshKeyDBModel) {
                rows.add(getString(R.string.keychain_key_row, ((SshKeyDBModel) item).getLabel()));
            } else if (item instanceof IdentityDBModel) {
                rows.add(getString(R.string.keychain_identity_row, ((IdentityDBModel) item).getUsername()));
            } else {
                rows.add(getString(R.string.keychain_multi_key_row, ((MultiKeyDBModel) item).getUsername()));
            }
        }
        keychainList.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, rows));
    }

    private void onItemClick(Object item) {
        if (item instanceof SshKeyDBModel) {
            SshKeyDBModel key = (SshKeyDBModel) item;
            // The database id is narrowed to int, so an id above Integer.MAX_VALUE wraps; for
            // example, 2147483648 becomes −2147483648.
            sshKeyClickListener.onKeySelected(new SshKeyInfo((int) key.getIdInDatabase(), key.getLabel()));
        } else if (item instanceof IdentityDBModel) {
            IdentityDBModel identity = (IdentityDBModel) item;
            // The identity handler gets the row id and an Identity carrying only the username.
            identityItemHandler.onIdentityClick(identity.getIdInDatabase(), new Identity(identity.getUsername()));
        } else {
            changeUsername((MultiKeyDBModel) item);
        }
    }

    private boolean showKeyMenu(View row, SshKeyDBModel key) {
        PopupMenu menu = new PopupMenu(requireContext(), row);
        // The menu holds a single item, so any click on it means delete.
        menu.getMenu().add(R.string.delete);
        menu.setOnMenuItemClickListener(item -> {
            // The key is described the same way as on a tap, with an int-narrowed id and its
            // label.
            sshKeyDeleter.deleteKeyWithConfirmation(new SshKeyInfo((int) key.getIdInDatabase(), key.getLabel()), true, this);
            return true;
        });
        menu.show();
        // Returning true consumes the long press.
        return true;
    }

    private void changeUsername(MultiKeyDBModel multiKey) {
        EditText username = new EditText(requireContext());
        username.setText(multiKey.getUsername());
        // The dialog's edit field starts with the current username, and OK sends the text exactly
        // as typed, untrimmed.
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.keychain_multi_key_username)
                .setView(username)
                .setPositiveButton(R.string.ok, (dialog, which) -> BuildersKt.<Boolean>async(
                        LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                        (scope, continuation) -> {
                            // Runs in the fragment's lifecycle scope, so it is cancelled when the
                            // fragment is destroyed.
                            Object updated = multiKeyUsernameUpdater.updateUsername(multiKey.getIdInDatabase(),
                                    username.getText().toString(), continuation);
                            // After the update call the list is re-read; reload returns early if
                            // the view has gone.
                            reload();
                            return updated;
                        }))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public void onSshKeyDeleted(AvoAnalyticsEvents.StorageType storageType, AvoAnalyticsEvents.KeyType keyType) {
        // Each deletion is tracked under the event name "SshKeyDeleted" with its storage type and
        // key type.
        Analytics.getInstance().track("SshKeyDeleted", storageType, keyType);
    }
}
