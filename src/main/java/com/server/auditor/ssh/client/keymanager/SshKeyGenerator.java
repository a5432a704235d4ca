/*
 * Generates a new SSH key pair through the native Keygen library, using settings fixed at
 * construction. On success it stores the pair as a key model, posts it through the key API adapter
 * and starts a full sync. generateAndSave builds the generation options, and applyKeySize turns
 * the size into either a bit count or a curve name depending on the key type ordinal. Both key
 * halves must come back non-empty before anything is saved. Any exception during generation is
 * logged and reported, and the method returns false.
 */
package com.server.auditor.ssh.client.keymanager;

import android.text.TextUtils;

import com.crystalnix.terminal.transport.ssh.keys.SshKeyType;
import com.crystalnix.terminal.utils.reporting.ErrorReporter;
import com.crystalnix.termius.libtermius.Keygen;
import com.crystalnix.termius.libtermius.SshKey;
import com.crystalnix.termius.libtermius.wrappers.options.KeygenOptions;
import com.server.auditor.ssh.client.app.AppServices;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

public class SshKeyGenerator {
    private String label;
    private String passphrase;
    private Integer keySize;
    private SshKeyType keyType;
    private int rounds;
    private boolean usePassphrase;

    SshKeyGenerator(String label,
                    String passphrase,
                    Integer keySize,
                    SshKeyType keyType,
                    int rounds,
                    boolean usePassphrase) {
        this.label = label;
        this.passphrase = passphrase;
        this.keySize = keySize;
        this.keyType = keyType;
        this.rounds = rounds;
        this.usePassphrase = usePassphrase;
    }

    public boolean generateAndSave() {
        String label = this.label;
        String passphrase = this.passphrase;
        int keySize = this.keySize;
        SshKeyType keyType = this.keyType;

        // NONE is saved with a null type name; every other type is saved under its enum constant
        // name.
        String keyTypeName = keyType != SshKeyType.NONE ? keyType.name() : null;

        SshKey key;
        boolean isKeyGenerated;
        try {
            KeygenOptions keyGenerationOptions = new KeygenOptions();
            // The native options take the key type by enum ordinal, and applyKeySize switches on
            // that same ordinal, so the enum order decides which size branch runs.
            keyGenerationOptions.setKeyType(keyType.ordinal());
            keyGenerationOptions.setIncludePublicKey(true);

            // Rounds are passed only for ED25519; for other types the rounds field is never
            // applied.
            if (keyType == SshKeyType.ED25519) {
                keyGenerationOptions.setRounds(rounds);
            }

            // Must run after setKeyType, because applyKeySize reads the type back from the options
            // to choose between bits and curve.
            applyKeySize(keyGenerationOptions, keySize);

            if (!TextUtils.isEmpty(passphrase)) {
                // Encrypt the private key with the passphrase
                keyGenerationOptions.setEncoding(2);
                keyGenerationOptions.setPassword(passphrase);
            }
            key = Keygen.generateSshKey(keyGenerationOptions);
            // A key counts as generated only when both the public and the private text are
            // non-empty; otherwise nothing is stored and the method returns false.
            isKeyGenerated = !TextUtils.isEmpty(key.getPublicKey()) && !TextUtils.isEmpty(key.getPrivateKey());
        } catch (Exception e) {
            Timber.e(e);
            ErrorReporter.INSTANCE.report(e);
            return false;
        }

        if (isKeyGenerated) {
            // A fixed English locale keeps the stored timestamp text the same whatever the device
            // language is.
            String createdAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
            // The passphrase is kept in the saved model only when usePassphrase is set, even
            // though a non-empty passphrase has already encrypted the private key either way.
            SshKeyDBModel keyModel = new SshKeyDBModel(label, usePassphrase ? passphrase : null,
                    key.getPrivateKey(), key.getPublicKey(),
                    keyTypeName, createdAt);

            AppServices.getInstance().getSshKeyApiAdapter().postItem(keyModel);

            AppServices.getInstance().getSyncServiceHelper().startFullSync();

            return true;
        }
        return false;
    }

    /**
     * Ordinals 1 and 2 take the size as a bit count and ordinal 3 takes it as a curve name; any
     * other ordinal leaves both unset.
     */
    private void applyKeySize(KeygenOptions keyGenerationOptions, int keySize) {
        switch (keyGenerationOptions.getKeyType()) {
            case 1:
            case 2:
                keyGenerationOptions.setBits(keySize);
                break;
            case 3:
                keyGenerationOptions.setCurve(curveNameForBits(keySize));
                break;
        }
    }

    /**
     * Maps a bit size to a curve name, for example 384 gives nistp384; any size other than 256,
     * 384 or 521 falls to the default branch.
     */
    private String curveNameForBits(int keySize) {
        switch (keySize) {
            case 256:
                return "nistp256";
            case 384:
                return "nistp384";
            case 521:
                return "nistp521";
            default:
                return "";
        }
    }
}
