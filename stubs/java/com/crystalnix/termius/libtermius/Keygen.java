package com.crystalnix.termius.libtermius;

import com.crystalnix.termius.libtermius.wrappers.options.KeygenOptions;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.KeyPair;
import com.jcraft.jsch.jbcrypt.BCrypt;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the native SSH engine's key generator and key checks, on JSch
 * (com.github.mwiede:jsch) and the JDK. Type numbers: 1 RSA, 2 DSA (bits), 3 ECDSA (curve
 * nistp256/384/521), 4 ED25519. RSA, ECDSA and DSA up to 3072 bits are written by JSch as PEM
 * (encrypted when a password is given with encoding 2); ED25519 and larger DSA keys are written in
 * the OpenSSH format (bcrypt with the given rounds and aes256-ctr when encrypted).
 */
public final class Keygen {
    private static final JSch JSCH = new JSch();
    private static final SecureRandom RANDOM = new SecureRandom();

    private Keygen() {
    }

    public static SshKey generateSshKey(KeygenOptions options) throws JSchException, IOException, GeneralSecurityException {
        String password = options.getEncoding() == 2 && options.getPassword() != null
                && !options.getPassword().isEmpty() ? options.getPassword() : null;
        switch (options.getKeyType()) {
            case 1:
                return generateWithJsch(KeyPair.RSA, options.getBits(), password, options.isIncludePublicKey());
            case 2:
                if (options.getBits() <= 3072) {
                    return generateWithJsch(KeyPair.DSA, options.getBits(), password, options.isIncludePublicKey());
                }
                return generateLargeDsa(options.getBits(), password, options.getRounds(), options.isIncludePublicKey());
            case 3:
                int bits = Integer.parseInt(options.getCurve().replace("nistp", ""));
                return generateWithJsch(KeyPair.ECDSA, bits, password, options.isIncludePublicKey());
            case 4:
                return generateEd25519(password, options.getRounds(), options.isIncludePublicKey());
            default:
                throw new IllegalArgumentException("Unknown key type " + options.getKeyType());
        }
    }

    public static boolean checkPrivateKeyEncrypted(String privateKey) {
        try {
            return KeyPair.load(JSCH, privateKey.getBytes(StandardCharsets.UTF_8), null).isEncrypted();
        } catch (JSchException e) {
            return false;
        }
    }

    public static boolean checkPrivateKeyIsPuttyKey(String privateKey) {
        return privateKey.startsWith("PuTTY-User-Key-File-");
    }

    /**
     * The public key line of a private key, "" when an encrypted key does not show it; a text that
     * is no private key throws.
     */
    public static String getPublicKey(String privateKey) throws IOException {
        try {
            KeyPair keyPair = KeyPair.load(JSCH, privateKey.getBytes(StandardCharsets.UTF_8), null);
            byte[] blob = keyPair.getPublicKeyBlob();
            if (blob == null) {
                return "";
            }
            int typeLength = new BigInteger(1, Arrays.copyOf(blob, 4)).intValue();
            String type = new String(blob, 4, typeLength, StandardCharsets.US_ASCII);
            return type + " " + Base64.getEncoder().encodeToString(blob);
        } catch (JSchException e) {
            throw new IOException(e);
        }
    }

    private static SshKey generateWithJsch(int type, int bits, String password, boolean includePublicKey) throws JSchException {
        KeyPair keyPair = KeyPair.genKeyPair(JSCH, type, bits);
        ByteArrayOutputStream privateKey = new ByteArrayOutputStream();
        if (password != null) {
            keyPair.writePrivateKey(privateKey, password.getBytes(StandardCharsets.UTF_8));
        } else {
            keyPair.writePrivateKey(privateKey);
        }
        String publicKey = null;
        if (includePublicKey) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            keyPair.writePublicKey(out, "");
            publicKey = out.toString().trim();
        }
        keyPair.dispose();
        return new SshKey(privateKey.toString(), publicKey);
    }

    private static SshKey generateEd25519(String password, int rounds, boolean includePublicKey) throws IOException, GeneralSecurityException {
        java.security.KeyPair keyPair = KeyPairGenerator.getInstance("Ed25519").generateKeyPair();
        byte[] encodedPublic = keyPair.getPublic().getEncoded();
        byte[] encodedPrivate = keyPair.getPrivate().getEncoded();
        byte[] publicKey = Arrays.copyOfRange(encodedPublic, encodedPublic.length - 32, encodedPublic.length);
        byte[] seed = Arrays.copyOfRange(encodedPrivate, encodedPrivate.length - 32, encodedPrivate.length);
        SshBuffer blob = new SshBuffer().string("ssh-ed25519").string(publicKey);
        byte[] secret = new byte[64];
        System.arraycopy(seed, 0, secret, 0, 32);
        System.arraycopy(publicKey, 0, secret, 32, 32);
        SshBuffer privatePart = new SshBuffer().string("ssh-ed25519").string(publicKey).string(secret);
        return openSsh("ssh-ed25519", blob.bytes(), privatePart.bytes(), password, rounds, includePublicKey);
    }

    /**
     * DSA beyond the JDK's 3072 bits: a 256-bit q, p = kq + 1 of the asked size, g of order q.
     */
    private static SshKey generateLargeDsa(int bits, String password, int rounds, boolean includePublicKey) throws IOException, GeneralSecurityException {
        BigInteger q = BigInteger.probablePrime(256, RANDOM);
        BigInteger twoQ = q.shiftLeft(1);
        BigInteger smallPrimes = BigInteger.ONE;
        for (int i = 3; i < 2000; i += 2) {
            if (BigInteger.valueOf(i).isProbablePrime(20)) {
                smallPrimes = smallPrimes.multiply(BigInteger.valueOf(i));
            }
        }
        BigInteger p;
        do {
            BigInteger x = new BigInteger(bits, RANDOM).setBit(bits - 1);
            p = x.subtract(x.mod(twoQ)).add(BigInteger.ONE);
        } while (p.bitLength() != bits || !p.gcd(smallPrimes).equals(BigInteger.ONE) || !p.isProbablePrime(40));
        BigInteger exponent = p.subtract(BigInteger.ONE).divide(q);
        BigInteger g;
        BigInteger h = BigInteger.TWO;
        while ((g = h.modPow(exponent, p)).equals(BigInteger.ONE)) {
            h = h.add(BigInteger.ONE);
        }
        BigInteger x;
        do {
            x = new BigInteger(256, RANDOM);
        } while (x.signum() == 0 || x.compareTo(q) >= 0);
        BigInteger y = g.modPow(x, p);
        byte[] blob = new SshBuffer().string("ssh-dss").mpint(p).mpint(q).mpint(g).mpint(y).bytes();
        byte[] privatePart = new SshBuffer().string("ssh-dss").mpint(p).mpint(q).mpint(g).mpint(y).mpint(x).bytes();
        return openSsh("ssh-dss", blob, privatePart, password, rounds, includePublicKey);
    }

    private static SshKey openSsh(String type, byte[] blob, byte[] privatePart, String password, int rounds,
                                  boolean includePublicKey) throws IOException, GeneralSecurityException {
        boolean encrypted = password != null;
        int blockSize = encrypted ? 16 : 8;
        int check = RANDOM.nextInt();
        SshBuffer section = new SshBuffer().uint(check).uint(check).raw(privatePart).string("");
        for (int pad = 1; section.size() % blockSize != 0; pad++) {
            section.raw(new byte[]{(byte) pad});
        }
        byte[] sectionBytes = section.bytes();
        SshBuffer kdfOptions = new SshBuffer();
        if (encrypted) {
            byte[] salt = new byte[16];
            RANDOM.nextBytes(salt);
            int kdfRounds = rounds > 0 ? rounds : 16;
            kdfOptions.string(salt).uint(kdfRounds);
            byte[] keyAndIv = new byte[48];
            new BCrypt().pbkdf(password.getBytes(StandardCharsets.UTF_8), salt, kdfRounds, keyAndIv);
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyAndIv, 0, 32, "AES"),
                    new IvParameterSpec(keyAndIv, 32, 16));
            sectionBytes = cipher.doFinal(sectionBytes);
        }
        SshBuffer file = new SshBuffer().raw("openssh-key-v1\0".getBytes(StandardCharsets.US_ASCII))
                .string(encrypted ? "aes256-ctr" : "none").string(encrypted ? "bcrypt" : "none")
                .string(kdfOptions.bytes()).uint(1).string(blob).string(sectionBytes);
        String body = Base64.getMimeEncoder(70, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(file.bytes());
        String privateKey = "-----BEGIN OPENSSH PRIVATE KEY-----\n" + body + "\n-----END OPENSSH PRIVATE KEY-----\n";
        String publicKey = includePublicKey ? type + " " + Base64.getEncoder().encodeToString(blob) : null;
        return new SshKey(privateKey, publicKey);
    }

    /** SSH wire encoding: uint32, length-prefixed strings and mpints. */
    private static final class SshBuffer {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private final DataOutputStream out = new DataOutputStream(bytes);

        SshBuffer uint(int value) throws IOException {
            out.writeInt(value);
            return this;
        }

        SshBuffer raw(byte[] value) throws IOException {
            out.write(value);
            return this;
        }

        SshBuffer string(byte[] value) throws IOException {
            return uint(value.length).raw(value);
        }

        SshBuffer string(String value) throws IOException {
            return string(value.getBytes(StandardCharsets.UTF_8));
        }

        SshBuffer mpint(BigInteger value) throws IOException {
            return string(value.toByteArray());
        }

        int size() {
            return bytes.size();
        }

        byte[] bytes() {
            return bytes.toByteArray();
        }
    }
}
