/*
 * Holds the request state that concrete clients share: a URI builder seeded with the base URI, and
 * a header map that the fluent setters fill. Each setter writes into the header map and returns
 * this, so calls can be chained before a subclass sends the request and exposes the result through
 * getResponse. Single-valued headers such as Content-Type go through putSingle. List-valued ones
 * such as Accept are added once per argument through addNoDuplicateValue. The map lives until
 * reset clears it, so headers carry over between requests made with the same instance.
 */
package com.lormebex.sdk.rest.client;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.cookie.Cookie;

/**
 * Represents the abstract client that builds the request URI and headers.
 * 
 */
public abstract class AbstractClient implements IClient {
    /**
     * Package-private so that subclasses in this package can add path and query parts to it
     * directly.
     */
    UriBuilder uriBuilder;
    /**
     * Mutable header store that getHeaders returns as this same instance, so edits made through
     * that reference reach later requests.
     */
    MultivaluedMap<String, String> headers = new MetadataMap<String, String>();

    protected AbstractClient(URI baseUri) {
        uriBuilder = new UriBuilder(baseUri);
    }

    public IClient type(MediaType ct) {
        return type(ct.getTypeName());
    }

    public IClient type(String type) {
        headers.putSingle("Content-Type", type);
        return this;
    }

    public IClient accept(MediaType... types) {
        for (MediaType type : types) {
            headers.addNoDuplicateValue("Accept", type.getTypeName());
        }
        return this;
    }

    public IClient accept(String... types) {
        for (String type : types) {
            headers.addNoDuplicateValue("Accept", type);
        }
        return this;
    }

    public IClient language(String language) {
        headers.putSingle("Content-Language", language);
        return this;
    }

    public IClient acceptLanguage(String... languages) {
        for (String s : languages) {
            headers.addNoDuplicateValue("Accept-Language", s);
        }
        return this;
    }

    public IClient encoding(String encoding) {
        headers.putSingle("Content-Encoding", encoding);
        return this;
    }

    public IClient acceptEncoding(String... encodings) {
        for (String s : encodings) {
            headers.addNoDuplicateValue("Accept-Encoding", s);
        }
        return this;
    }

    public IClient match(String tag, boolean ifNot) {
        // When ifNot is true this picks If-None-Match, otherwise If-Match; for example
        // match("abc", true) sets If-None-Match to abc.
        String hName = ifNot ? "If-None-Match" : "If-Match";
        headers.putSingle(hName, tag);
        return this;
    }

    public IClient modified(Date date, boolean ifNot) {
        SimpleDateFormat dateFormat = Utils.getHttpDateFormat();
        // When ifNot is true this selects If-Unmodified-Since, and when false If-Modified-Since;
        // the date is rendered with the HTTP date format from Utils.
        String hName = ifNot ? "If-Unmodified-Since" : "If-Modified-Since";
        headers.putSingle(hName, dateFormat.format(date));
        return this;
    }

    public IClient cookie(Cookie cookie) {
        // Each cookie becomes one name=value entry under the Cookie header.
        headers.addNoDuplicateValue("Cookie", cookie.getName() + "=" + cookie.getValue());
        return this;
    }

    public IClient header(String name, Object... values) {
        // A null array, as from header(name, (Object[]) null), is rejected before the loop; each
        // element is then added in its toString form.
        if (values == null) {
            throw new IllegalArgumentException();
        }
        for (Object o : values) {
            headers.addNoDuplicateValue(name, o.toString());
        }
        return this;
    }

    public IClient headers(MultivaluedMap<String, String> map) {
        headers.putAll(map);
        return this;
    }

    public IClient reset() {
        // Clears only the headers; path and query parts held in uriBuilder are left as they are.
        headers.clear();
        return this;
    }

    public MultivaluedMap<String, String> getHeaders() {
        return headers;
    }

    public URI getBaseURI() {
        return uriBuilder.getBaseUri();
    }

    public URI getCurrentURI() {
        return uriBuilder.build();
    }

    abstract public Response getResponse();
}
