/*
 * Stand-in for VK's SDK (a sign-in service): how a login ends.
 */
package com.vk.sdk;

import com.vk.sdk.api.VKError;

public interface VKCallback<T> {
    void onResult(T res);

    void onError(VKError error);
}
