package com.lormebex.sdk.rest.client;

import org.apache.http.HttpEntity;

/**
 * Turns a response body into the entity a Response carries. With RESTClient.DEBUG on, a reader
 * keeps the raw body in debug.
 */
public abstract class EntityReader<T> {

    protected String debug;

    public abstract T read(HttpEntity entity);

    public String getDebug() {
        return debug;
    }
}
