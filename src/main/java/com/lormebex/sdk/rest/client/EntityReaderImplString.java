/*
 * Reads the response body as UTF-8 text, first wrapping it in a gzip-decompressing entity when
 * Content-Encoding contains gzip. The text is also kept for debugging when RESTClient.DEBUG is
 * set. Read failures are printed and give null.
 */
package com.lormebex.sdk.rest.client;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

public class EntityReaderImplString extends EntityReader<String> {
    @Override
    public String read(HttpEntity entity) {
        HttpEntity httpEntity = entity;
        Header encodingHead = httpEntity.getContentEncoding();
        if (encodingHead != null && encodingHead.getValue() != null
                && encodingHead.getValue().contains("gzip")) {
            httpEntity = new GzipDecompressingEntity(httpEntity);
        }
        String result = null;
        try {
            result = EntityUtils.toString(httpEntity, "UTF-8");
            if (RESTClient.DEBUG) {
                debug = result;
            }
            // There is no length check here, unlike the JSON readers: short bodies are returned as
            // read.
            return result;
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

}
