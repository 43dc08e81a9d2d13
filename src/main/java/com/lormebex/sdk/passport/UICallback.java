/*
 * Callback through which login code asks its caller to refresh the UI.
 */
package com.lormebex.sdk.passport;

public interface UICallback {

    /**
     * 通知调用方UI状态已经发生了改变，需要及时调用页面的刷新逻辑
     */
    void onNeedUIChange(boolean success, Object... values);
}
