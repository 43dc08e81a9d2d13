/*
 * Serialises the builder's query values into one JSON object and sends that text as a UTF-8
 * request body.
 */
package com.lormebex.sdk.rest.client;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * 根据参数生成JSON串作为Http的Entity
 */
public class RequestEntityImplJSON extends RequestEntity {

	@Override
	public HttpEntity get(UriBuilder uriBuilder, MultivaluedMap<String, String> headers) {
		String entityStr = new JSONObject(uriBuilder.getQuery()).toString();
		return getStringEntity(entityStr);
	}

}
