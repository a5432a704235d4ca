/*
 * Holds one SSH key row: label, passphrase, private and public key text, key type, creation time
 * and biometric alias. Every field is final, so a change is made by building a new object through
 * edited(). The public constructors chain into one private constructor that sets all seven fields,
 * and only that constructor and the cursor and Parcel paths can set a biometric alias. The same
 * seven fields go to ContentValues and to a Parcel, and the Parcel order must match the reading
 * constructor.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class SshKeyDBModel extends SyncableModel implements Parcelable {

    private final String label;
    private final String passphrase;
    private final String privateKey;
    private final String publicKey;
    private final String keyType;
    private final String createdAt;
    private final String biometricAlias;

    public SshKeyDBModel(String label, String passphrase, String privateKey, String publicKey) {
        // Leaves key type and creation time null, and through the next constructor also the
        // biometric alias.
        this(label, passphrase, privateKey, publicKey, null, null);
    }

    public SshKeyDBModel(String label, String passphrase, String privateKey, String publicKey,
                         String keyType, String createdAt) {
        // The biometric alias is fixed to null, because only the private constructor accepts one.
        this(label, passphrase, privateKey, publicKey, keyType, createdAt, null);
    }

    /**
     * This is the only constructor that takes all seven texts, and edited() uses it to carry the
     * alias across.
     */
    private SshKeyDBModel(String label, String passphrase, String privateKey, String publicKey,
                          String keyType, String createdAt, String biometricAlias) {
        this.label = label;
        this.passphrase = passphrase;
        this.privateKey = privateKey;
        this.publicKey = publicKey;
        this.keyType = keyType;
        this.createdAt = createdAt;
        this.biometricAlias = biometricAlias;
    }

    /**
     * This row with new texts; its type, creation time and biometric alias stay.
     */
    public SshKeyDBModel edited(String label, String passphrase, String privateKey, String publicKey) {
        SshKeyDBModel model = new SshKeyDBModel(label, passphrase, privateKey, publicKey, keyType, createdAt, biometricAlias);
        // Only the row id is copied from this object. Status and shared are not passed on, so the
        // new model has status 0 and shared false.
        model.setIdInDatabase(idInDatabase);
        return model;
    }

    /**
     * The cursor must include all seven key columns plus _id, status and is_shared, or
     * getColumnIndexOrThrow raises an exception.
     */
    public SshKeyDBModel(Cursor cursor) {
        super(cursor);
        label = getString(cursor, "label");
        passphrase = getString(cursor, "passphrase");
        privateKey = getString(cursor, "private_key");
        publicKey = getString(cursor, "public_key");
        keyType = getString(cursor, "key_type");
        createdAt = getString(cursor, "created_at");
        biometricAlias = getString(cursor, "biometric_alias");
    }

    /**
     * After super(in) has read the sync fields, the seven strings are read in the same order
     * writeToParcel writes them.
     */
    private SshKeyDBModel(Parcel in) {
        super(in);
        label = in.readString();
        passphrase = in.readString();
        privateKey = in.readString();
        publicKey = in.readString();
        keyType = in.readString();
        createdAt = in.readString();
        biometricAlias = in.readString();
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("label", label);
        values.put("passphrase", passphrase);
        values.put("private_key", privateKey);
        values.put("public_key", publicKey);
        values.put("key_type", keyType);
        values.put("created_at", createdAt);
        // A key built through the public constructors writes NULL for biometric_alias, and also
        // for key_type and created_at when the four-argument form was used.
        values.put("biometric_alias", biometricAlias);
        return values;
    }

    public String getLabel() {
        return label;
    }

    public String getPassphrase() {
        return passphrase;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getBiometricAlias() {
        return biometricAlias;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields go first so the Parcel constructor, which starts with super(in),
        // reads them back in the same positions.
        writeSyncFields(dest);
        dest.writeString(label);
        dest.writeString(passphrase);
        dest.writeString(privateKey);
        dest.writeString(publicKey);
        dest.writeString(keyType);
        dest.writeString(createdAt);
        dest.writeString(biometricAlias);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks this field up by name to rebuild the key from a Parcel, so it must keep this
     * name and stay public and static.
     */
    public static final Creator<SshKeyDBModel> CREATOR = new Creator<SshKeyDBModel>() {
        @Override
        public SshKeyDBModel createFromParcel(Parcel in) {
            return new SshKeyDBModel(in);
        }

        @Override
        public SshKeyDBModel[] newArray(int size) {
            return new SshKeyDBModel[size];
        }
    };
}
