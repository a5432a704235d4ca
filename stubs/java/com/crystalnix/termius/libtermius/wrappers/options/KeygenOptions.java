package com.crystalnix.termius.libtermius.wrappers.options;

/**
 * Stands in for the native SSH engine's key generation options.
 */
public class KeygenOptions {
    private int keyType;
    private boolean includePublicKey;
    private int rounds;
    private int bits;
    private String curve;
    private int encoding;
    private String password;

    public int getKeyType() { return keyType; }
    public void setKeyType(int keyType) { this.keyType = keyType; }
    public boolean isIncludePublicKey() { return includePublicKey; }
    public void setIncludePublicKey(boolean includePublicKey) { this.includePublicKey = includePublicKey; }
    public int getRounds() { return rounds; }
    public void setRounds(int rounds) { this.rounds = rounds; }
    public int getBits() { return bits; }
    public void setBits(int bits) { this.bits = bits; }
    public String getCurve() { return curve; }
    public void setCurve(String curve) { this.curve = curve; }
    public int getEncoding() { return encoding; }
    public void setEncoding(int encoding) { this.encoding = encoding; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
}
