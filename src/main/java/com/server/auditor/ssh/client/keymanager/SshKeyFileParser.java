/*
 * parse reads the file as UTF-8 and derives the public key from the trimmed private key. When the
 * file path + ".pub" exists, its trimmed contents replace that derived key. The model is built
 * with the bare file name as label and no passphrase.
 */
package com.server.auditor.ssh.client.keymanager;

import com.crystalnix.termius.libtermius.Keygen;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads a private key file into a key model: the label is the file name without its extension,
 * the public key comes from the file's ".pub" neighbour or, failing that, from the key itself.
 * A file that holds no key throws.
 */
public class SshKeyFileParser {

    public SshKeyDBModel parse(String path) throws IOException {
        File file = new File(path);
        String privateKey = read(file).trim();
        // The public key is always derived from the private key, even when the ".pub" file exists
        // and its contents then replace it.
        String publicKey = Keygen.getPublicKey(privateKey);
        File publicKeyFile = new File(path + ".pub");
        if (publicKeyFile.isFile()) {
            publicKey = read(publicKeyFile).trim();
        }
        String label = file.getName();
        int dot = label.lastIndexOf('.');
        // The check is dot > 0 rather than dot >= 0, so a leading dot is kept: ".hidden" stays
        // whole. "id_rsa.pem" becomes "id_rsa", and "id_rsa" is left unchanged.
        if (dot > 0) {
            label = label.substring(0, dot);
        }
        return new SshKeyDBModel(label, null, privateKey, publicKey);
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
