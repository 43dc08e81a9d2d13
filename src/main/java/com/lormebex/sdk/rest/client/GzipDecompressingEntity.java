package com.lormebex.sdk.rest.client;

import org.apache.http.HttpEntity;

/**
 * Unwraps a gzip-encoded body; the work is httpclient's.
 */
public class GzipDecompressingEntity extends org.apache.http.client.entity.GzipDecompressingEntity {

    public GzipDecompressingEntity(HttpEntity entity) {
        super(entity);
    }
}
