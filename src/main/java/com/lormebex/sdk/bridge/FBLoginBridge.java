/*
 * Facebook login contract: the shared LoginBridge calls plus a logout operation.
 */
package com.lormebex.sdk.bridge;

public interface FBLoginBridge extends LoginBridge {

    public void logout();

}
