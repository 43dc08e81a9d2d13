package com.lormebex.sdk.passport.fb;

/**
 * Holds the current Facebook token, and keeps it in AccessTokenCache.
 */
public final class AccessTokenManager {

    private static AccessTokenManager instance;

    private final AccessTokenCache accessTokenCache = new AccessTokenCache();
    private FBAccessToken currentAccessToken;

    private AccessTokenManager() {
    }

    public static synchronized AccessTokenManager getInstance() {
        if (instance == null) {
            instance = new AccessTokenManager();
        }
        return instance;
    }

    /**
     * Reads the saved token, as GumpSDK.init does at start.
     */
    public void loadCurrentAccessToken() {
        currentAccessToken = accessTokenCache.load();
    }

    public FBAccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /**
     * Saves the token, or with null clears the saved one.
     */
    public void setCurrentAccessToken(FBAccessToken accessToken) {
        currentAccessToken = accessToken;
        if (accessToken != null) {
            accessTokenCache.save(accessToken);
        } else {
            accessTokenCache.clear();
        }
    }
}
