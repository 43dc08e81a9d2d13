/*
 * Holds the SDK's configuration flags as plain mutable fields with getters and setters. The flags
 * cover logo display, landscape orientation, Facebook and VK login, debug toasts and the payment
 * version. A separate static switch sets the global log level.
 */
package com.lormebex.sdk;

import com.lormebex.sdk.utils.Logger;

public class SDKSettings {
    boolean isShowLogo = false;
    boolean isScreenLandscape = true;
    boolean isDebug = false;
    boolean fbEnable = true;
    boolean vkEnable = false;
    /**
     * Defaults to V3 until setPaymentVersion replaces it; the setter stores whatever it is given.
     */
    PaymentVersion paymentVersion = PaymentVersion.V3;
    boolean debugToast = false;

    /**
     * Static and tied to no instance: it changes the shared Logger.LOG_LEVEL for the whole
     * process, choosing debug when true and info otherwise.
     */
    public static void enableDebugLogging(boolean value) {
        Logger.LOG_LEVEL = value ? Logger.LOG_LEVEL_DEBUG
                : Logger.LOG_LEVEL_INFO;
    }

    public void setLogoShow(boolean show) {
        isShowLogo = show;
    }

    public void setFBEnable(boolean enable) {
        fbEnable = enable;
    }

    public void setVKEnable(boolean enable) {
        vkEnable = enable;
    }

    public void setScreenLandscape(boolean en) {
        isScreenLandscape = en;
    }

    public void setPaymentVersion(PaymentVersion version) {
        paymentVersion = version;
    }

    public boolean isShowLogo() {
        return isShowLogo;
    }

    public boolean isScreenLandscape() {
        return isScreenLandscape;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public boolean isFbEnable() {
        return fbEnable;
    }

    public boolean isVkEnable() {
        return vkEnable;
    }

    public boolean isDebugToast() {
        return debugToast;
    }

    public void setDebugToast(boolean debug) {
        this.debugToast = debug;
    }

    public PaymentVersion getPaymentVersion() {
        return paymentVersion;
    }

}
