package com.lormebex.sdk.rest.client;

/**
 * The type a client's builder calls return; RESTClient narrows each of them to itself.
 */
public interface IClient {
}
