package com.lormebex.sdk.bean;

/**
 * The logged-in user handed to the game: account type 1 email, 4 quick play, 5 Facebook, 6 VK.
 */
public class GumpUser {
    private String uid;
    private String sessionKey;
    private int accountType;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }
}
