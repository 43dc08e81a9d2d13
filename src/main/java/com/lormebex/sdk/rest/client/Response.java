/*
 * Abstract result of one request. It holds the decoded entity, the HTTP status, a client error
 * code, the response headers, getters for common header values, and the raw body text kept for
 * debugging. HttpExecutor fills a ResponseImpl, so an HTTP status of 0 together with a nonzero
 * error code marks a request that failed before any status arrived.
 */
package com.lormebex.sdk.rest.client;

/**
 * Represents the common part that the success and erroneous responses may have
 * 
 */
public abstract class Response {
    /**
     * Client endpoint response error codes.
     */
    public static final int ERROR_CLIENT_NETWORK = -100;
    /**
     * These codes are negative, unlike any HTTP status code; HttpExecutor sets -200 for I/O
     * failures and -300 for any other exception.
     */
    public static final int ERROR_CLIENT_IO = -200;
    public static final int ERROR_CLIENT_UNKNOWN = -300;

	abstract public Object getEntity();

	abstract public int getHttpStatus();

	abstract public int getErrorCode();

	abstract public MultivaluedMap<String, Object> getHeaderMetadata();

	abstract public String getContentType();

	abstract public String getContentEncoding();

	abstract public String getContentLanguage();

	abstract public String getLocation();

	abstract public String getContentLocation();

	abstract public String getETag();

	abstract public String getLastModified();

	abstract public String getCacheControl();

	abstract public String getExpires();

	abstract public long getExpiresTime();

	abstract public String getCookie();

	// for debug
	abstract public String getDebug();

}
