/*
 * Stand-in for VK's SDK (a sign-in service): a failed login.
 */
package com.vk.sdk.api;

public class VKError {
    public String errorMessage;

    public VKError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
