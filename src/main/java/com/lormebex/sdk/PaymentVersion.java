package com.lormebex.sdk;

/**
 * Version of the web pay pages. Its text is the URL segment the pages sit under, such as "/v3".
 */
public enum PaymentVersion {
    V3("/v3");

    private final String segment;

    PaymentVersion(String segment) {
        this.segment = segment;
    }

    @Override
    public String toString() {
        return segment;
    }
}
