/*
 * Marker contract for VK login that adds nothing to LoginBridge; VKLoginBridgeImpl implements it.
 */
package com.lormebex.sdk.bridge;

public interface VKLoginBridge extends LoginBridge{
}
