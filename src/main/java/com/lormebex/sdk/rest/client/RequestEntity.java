/*
 * Base for generators that build an HTTP request body from the URI builder and headers;
 * HttpExecutor calls get for POST and PUT. getStringEntity wraps text as a UTF-8 StringEntity, or
 * returns null if the charset is rejected.
 */
package com.lormebex.sdk.rest.client;

import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

/**
 * 根据参数生成Http请求的Entity的抽象类
 */
public abstract class RequestEntity {

	/**
	 * Returning null means the request is sent without a body.
	 */
	public abstract HttpEntity get(UriBuilder uriBuilder,
			MultivaluedMap<String, String> headers);

	protected StringEntity getStringEntity(String params) {
		try {
			return new StringEntity(params, "UTF-8");
		} catch (UnsupportedCharsetException e) {
			e.printStackTrace();
			return null;
		}
	}

}
