/*
 * Turns an HTTP response body into a JSONObject. When Content-Encoding mentions gzip it first
 * wraps the body in a decompressing entity, then reads it as UTF-8 text, keeps that text for
 * debugging when RESTClient.DEBUG is on, and parses it. Any read or parse failure is printed and
 * yields null instead of an exception.
 */
package com.lormebex.sdk.rest.client;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class EntityReaderImplJSON extends EntityReader<JSONObject> {

    @Override
    public JSONObject read(HttpEntity httpEntity) {
        HttpEntity entity = httpEntity;
        Header encodingHead = entity.getContentEncoding();
        if (encodingHead != null && encodingHead.getValue() != null
                && encodingHead.getValue().contains("gzip")) {
            entity = new GzipDecompressingEntity(entity);
        }
        String result = null;
        try {
            result = EntityUtils.toString(entity, "UTF-8");
            if (RESTClient.DEBUG) {
                debug = result;
            }
            // Bodies of fewer than three characters give null without parsing; for example an
            // empty body, or "{}", which is two characters, returns null rather than an empty
            // object.
            if (result == null || result.length() < 3)
                return null;
            return new JSONObject(result);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

}
