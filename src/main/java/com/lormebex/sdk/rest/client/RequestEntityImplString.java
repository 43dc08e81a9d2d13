/*
 * Takes the parameter string from the builder's assambleParams, logs it under the tag
 * RequestEntityImplString, and returns it as a UTF-8 text body for POST and PUT.
 */
package com.lormebex.sdk.rest.client;

import com.lormebex.sdk.utils.Logger;

import org.apache.http.HttpEntity;

/**
 * put、post这2种method下作为http entity, 有效数据格式：name1=value1&name2=value2...
 */
public class RequestEntityImplString extends RequestEntity {

    @Override
    public HttpEntity get(UriBuilder uriBuilder,
            MultivaluedMap<String, String> headers) {
        String params = uriBuilder.assambleParams();
        Logger.d("RequestEntityImplString", "params str:" + params);
        return getStringEntity(params);
    }

}
